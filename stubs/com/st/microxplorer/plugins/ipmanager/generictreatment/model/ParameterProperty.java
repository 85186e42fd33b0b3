// Stand-in for the STM32CubeMX host: one row of the parameter panel.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

public class ParameterProperty
{
	private final Parameter m_clParameter;
	private boolean m_bChangedDueToDependency = false;

	public ParameterProperty(Parameter clParameter)
	{
		m_clParameter = clParameter;
	}

	public String getName()
	{
		return m_clParameter.getName();
	}

	public Parameter getCorrespondingParameter()
	{
		return m_clParameter;
	}

	public boolean isChangedDueToDependency()
	{
		return m_bChangedDueToDependency;
	}

	public void setChangedDueToDependency(boolean bChangedDueToDependency)
	{
		m_bChangedDueToDependency = bChangedDueToDependency;
	}
}
