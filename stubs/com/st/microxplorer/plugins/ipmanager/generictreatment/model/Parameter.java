// Stand-in for the STM32CubeMX host: the value of one IP parameter in the parameter panel.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.RefParameter;

public class Parameter
{
	private final String m_sName;
	private final boolean m_bHasCheck;
	private String m_sCurrentValue;
	private String m_sPreviousValue;
	private boolean m_bValid = true;
	private double m_dMin;
	private double m_dMax;

	public Parameter(RefParameter clRefParameter)
	{
		m_sName = clRefParameter.getName();
		m_bHasCheck = clRefParameter.getHasCheck();
		m_sCurrentValue = clRefParameter.getDefaultValue();
		m_dMin = clRefParameter.getMin();
		m_dMax = clRefParameter.getMax();
	}

	public String getName()
	{
		return m_sName;
	}

	public String getCurrentValue()
	{
		return m_sCurrentValue;
	}

	public void setCurrentValue(String sValue)
	{
		m_sPreviousValue = m_sCurrentValue;
		m_sCurrentValue = sValue;
	}

	public String getPreviousValue()
	{
		return m_sPreviousValue;
	}

	public boolean getValid()
	{
		return m_bValid;
	}

	public void setValid(boolean bValid)
	{
		m_bValid = bValid;
	}

	public double getMin()
	{
		return m_dMin;
	}

	public double getMax()
	{
		return m_dMax;
	}

	public void setMin(double dMin)
	{
		m_dMin = dMin;
	}

	public void setMax(double dMax)
	{
		m_dMax = dMax;
	}

	public boolean getHasCheck()
	{
		return m_bHasCheck;
	}
}
