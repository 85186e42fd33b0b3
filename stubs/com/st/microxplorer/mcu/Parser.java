// Stand-in for the STM32CubeMX host: tells which named conditions of an IP's configuration hold.
package com.st.microxplorer.mcu;

import java.util.HashSet;
import java.util.Set;

public class Parser
{
	private final Set<String> m_clConditions = new HashSet<String>();

	public void setCondition(String sCondition)
	{
		m_clConditions.add(sCondition);
	}

	public boolean checkCondition(String sCondition)
	{
		return m_clConditions.contains(sCondition);
	}
}
