// Stand-in for the STM32CubeMX host: the MCU of the project, with its IPs and its clock service.
package com.st.microxplorer.mcu;

public class MxMcu
{
	private final String m_sName;
	private final String m_sFamily;
	private final RCCService m_clRCCService;
	private final IP[] m_aclIps;

	public MxMcu(String sName, String sFamily, RCCService clRCCService, IP... aclIps)
	{
		m_sName = sName;
		m_sFamily = sFamily;
		m_clRCCService = clRCCService;
		m_aclIps = aclIps;
	}

	public String getName()
	{
		return m_sName;
	}

	public String getFamily()
	{
		return m_sFamily;
	}

	public RCCService getRCCService()
	{
		return m_clRCCService;
	}

	public IP getIP(String sInstanceName)
	{
		for (IP clIp : m_aclIps)
		{
			if (clIp.getInstanceName().equals(sInstanceName))
				return clIp;
		}
		return null;
	}
}
