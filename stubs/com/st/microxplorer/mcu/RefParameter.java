// Stand-in for the STM32CubeMX host: the definition of one IP parameter.
package com.st.microxplorer.mcu;

public class RefParameter
{
	private final String m_sName;
	private String m_sDefaultValue;
	private final boolean m_bHasCheck;
	private double m_dMin = 0;
	private double m_dMax = 0;

	public RefParameter(String sName, String sDefaultValue, boolean bHasCheck)
	{
		m_sName = sName;
		m_sDefaultValue = sDefaultValue;
		m_bHasCheck = bHasCheck;
	}

	public String getName()
	{
		return m_sName;
	}

	public String getDefaultValue()
	{
		return m_sDefaultValue;
	}

	public void setDefaultValue(String sDefaultValue)
	{
		m_sDefaultValue = sDefaultValue;
	}

	public boolean getHasCheck()
	{
		return m_bHasCheck;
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
}
