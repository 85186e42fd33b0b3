// Stand-in for the STM32CubeMX host: the clock of each IP instance, as set in the clock configuration.
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RCCService
{
	private final Map<String, Double> m_clFrequencies = new HashMap<String, Double>();
	private final Map<String, String> m_clClockNames = new HashMap<String, String>();
	private final Map<String, HashMap<RefParameter, Double>> m_clMaxFrequencies = new HashMap<String, HashMap<RefParameter, Double>>();

	public void setClock(String sInstanceName, String sClockName, double dFrequency)
	{
		m_clClockNames.put(sInstanceName, sClockName);
		m_clFrequencies.put(sInstanceName, dFrequency);
	}

	public void setClockMaxFrequency(String sInstanceName, RefParameter clRefParameter, double dMaxFrequency)
	{
		getClockMaxFrequencies(sInstanceName).put(clRefParameter, dMaxFrequency);
	}

	public double getClockFrequency(String sInstanceName)
	{
		Double dFrequency = m_clFrequencies.get(sInstanceName);
		return (dFrequency == null) ? 0 : dFrequency;
	}

	public String getClockName(String sInstanceName)
	{
		return m_clClockNames.get(sInstanceName);
	}

	public HashMap<RefParameter, Double> getClockMaxFrequencies(String sInstanceName)
	{
		if (!m_clMaxFrequencies.containsKey(sInstanceName))
			m_clMaxFrequencies.put(sInstanceName, new HashMap<RefParameter, Double>());
		return m_clMaxFrequencies.get(sInstanceName);
	}

	public List<RefParameter> getRefParamsByIpOwner(String sInstanceName)
	{
		return new ArrayList<RefParameter>(getClockMaxFrequencies(sInstanceName).keySet());
	}
}
