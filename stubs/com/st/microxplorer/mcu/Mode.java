// Stand-in for the STM32CubeMX host: a mode of an IP.
package com.st.microxplorer.mcu;

public class Mode
{
	private final String m_sInternalName;

	public Mode(String sInternalName)
	{
		m_sInternalName = sInternalName;
	}

	public String getInternalName()
	{
		return m_sInternalName;
	}
}
