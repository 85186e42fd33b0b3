// Stand-in for the STM32CubeMX host: one IP instance of the MCU, its modes, parameter definitions and configuration.
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IP
{
	public final Parser parser = new Parser();
	private final String m_sName;
	private final String m_sInstanceName;
	private final List<Mode> m_clModes;
	private final Map<String, RefParameter> m_clRefParameters = new LinkedHashMap<String, RefParameter>();
	private final Map<String, String> m_clConfiguration = new LinkedHashMap<String, String>();

	public IP(String sName, String sInstanceName, Mode... aclModes)
	{
		m_sName = sName;
		m_sInstanceName = sInstanceName;
		m_clModes = new ArrayList<Mode>(Arrays.asList(aclModes));
	}

	public String getName()
	{
		return m_sName;
	}

	public String getInstanceName()
	{
		return m_sInstanceName;
	}

	public List<Mode> getModesSet()
	{
		return m_clModes;
	}

	public void addRefParameter(RefParameter clRefParameter)
	{
		m_clRefParameters.put(clRefParameter.getName(), clRefParameter);
	}

	public Collection<RefParameter> getRefParameters()
	{
		return m_clRefParameters.values();
	}

	public RefParameter getRefParameter(String sName)
	{
		return m_clRefParameters.get(sName);
	}

	public Map<String, String> getConfiguration()
	{
		return m_clConfiguration;
	}
}
