// Stand-in for the STM32CubeMX host: gives the plug-ins the MCU of the open project.
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.MxMcu;

public class MxSystem
{
	private static MxMcu s_clMxMcu = null;

	public static MxMcu getMxMcu()
	{
		return s_clMxMcu;
	}

	public static void setMxMcu(MxMcu clMxMcu)
	{
		s_clMxMcu = clMxMcu;
	}
}
