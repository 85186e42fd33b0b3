// Stand-in for the STM32CubeMX host: the parameter values of one IP instance and their commit to its configuration.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RefParameter;

import java.util.ArrayList;
import java.util.List;

public class ParamManager
{
	private final IP m_clIp;
	private final List<Parameter> m_clParameters = new ArrayList<Parameter>();

	public ParamManager(IP clIp)
	{
		m_clIp = clIp;
	}

	public List<Parameter> getIpParameters()
	{
		return m_clParameters;
	}

	public void updateIpParameters()
	{
		List<Parameter> clParameters = new ArrayList<Parameter>();
		for (RefParameter clRefParameter : m_clIp.getRefParameters())
		{
			Parameter clParameter = null;
			for (Parameter clKnown : m_clParameters)
			{
				if (clKnown.getName().equals(clRefParameter.getName()))
					clParameter = clKnown;
			}
			clParameters.add((clParameter == null) ? new Parameter(clRefParameter) : clParameter);
		}
		m_clParameters.clear();
		m_clParameters.addAll(clParameters);
	}

	public void setParameter(Parameter clParameter)
	{
		m_clIp.getConfiguration().put(clParameter.getName(), clParameter.getCurrentValue());
	}

	public void restoreDefaultValuesParameters()
	{
		for (Parameter clParameter : m_clParameters)
		{
			clParameter.setCurrentValue(m_clIp.getRefParameter(clParameter.getName()).getDefaultValue());
			clParameter.setValid(true);
		}
	}

	public boolean hasOnlyValidValues()
	{
		for (Parameter clParameter : m_clParameters)
		{
			if (!clParameter.getValid())
				return false;
		}
		return true;
	}
}
