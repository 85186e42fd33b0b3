/*
 * Works out valid baud-rate limits and checks baud-rate and smart-card prescaler settings of a
 * USART-type IP against the clock frequency that the RCC service reports for its instance. The
 * constructor refreshes the parameters and runs clockChange, which narrows the BaudRate limits
 * first, then checks the Prescaler, then checks BaudRate, and gathers the changed parameters. The
 * verify methods share a list of parameter names found out of range; isErrorDetected reads that
 * list, and clockChange uses it to mark each listed parameter invalid. Changed parameters are
 * pushed back through the ParamManager, either by clockChange itself or by its caller.
 */
package com.st.microxplorer.plugins.ip.usart.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The RCC service, the instance name and the invalid-name list are all set in the same constructor
 * branch, so they stay null together when the IP has no parameters.
 */
public class UsartManager implements UsartConstants
{
	/** Ip Object controlled by the Manager */
	private IP m_clIp = null;

	/** RCC Service Object */
	private RCCService m_clRccService = null;

	/**
	 * Parameter Manager from the Ip Panel
	 */
	private ParamManager m_clParameterManager = null;

	/**
	 * Current IP instance Name
	 */
	private String m_clIpInstanceName = null;

	

	
	
	/**
	 * List of invalid Parameter to block update in the table
	 */
	private List<String> m_clParamInvalidNameList = null;

	/**
	 * UsartManager Constructor
	 * 
	 * @param clIp
	 *            : Current watched IP
	 * @param clParameterManager
	 *            : Parameter Manager to change Dependencies
	 */
	public UsartManager(IP clIp, ParamManager clParameterManager)
	{

		// Set IP to current watched IP
		m_clIp = clIp;
		// Set Parameter Manager
		m_clParameterManager = clParameterManager;
		// Runs before getIpParameters is read, so the emptiness test and all later getParameter
		// lookups see the refreshed list.
		m_clParameterManager.updateIpParameters();

		// With no parameters, the service and the list stay null; the verify methods then see a
		// zero clock and change nothing, and isErrorDetected returns false.
		if (m_clParameterManager.getIpParameters().size() != 0)
		{
			// Creation of the RCCService
			if (m_clRccService == null)
			{
				m_clRccService = MxSystem.getMxMcu().getRCCService();
			}
			if (m_clIpInstanceName == null)
				m_clIpInstanceName = m_clIp.getInstanceName();
			// Created here, before clockChange runs, because clockChange and the verify methods
			// add names to this list and remove them again.
			m_clParamInvalidNameList = new ArrayList<String>();
			// Force to refresh BaudRate
			clockChange(false);

		}
	}

	

	

	

	/**
	 * Call when clock changing to update Frame value with new configuration
	 */
	public List<Parameter> clockChange(boolean bUpdateAfter)
	{
		// Order matters: limits first, so the range fallback below compares against the new min
		// and max; Prescaler next; BaudRate last.
		List<Parameter> clFullUpdateParamList = null;
		Parameter clParamLoop = null;
		clFullUpdateParamList = new ArrayList<Parameter>();
		// to avoid error is not possible to change baudrate = baudrate max

		Parameter clParameter = getParameter("BaudRate");
		if (clParameter != null)
		{
			// Recomputes the BaudRate min and max on both the reference parameter and this
			// Parameter from the current clock and mode.
			verifyMinMaxBaudRate(clParameter);
		}

		// get current Parameter to be modified

		clParameter = getParameter("Prescaler");
		if (clParameter != null)
		{

			// Null first argument: no parent component for dialogs; true marks a first
			// verification, so verificationBaudRate gets bDisplay false.
			List<Parameter> clUpdateParamList = verifyValuePrescaler(null, clParameter, true);
			if (clUpdateParamList != null)
			{
				clFullUpdateParamList.addAll(clUpdateParamList);
			}

		}
		else
		// no Prescaler parameter: drop any stale Prescaler entry from the
		// invalid list
		{
			// The list is null when the IP had no parameters at construction.
			if (m_clParamInvalidNameList != null)
			{
				int iIndex = m_clParamInvalidNameList.indexOf("Prescaler");
				if (iIndex != -1)
					m_clParamInvalidNameList.remove(iIndex);
			}
		}

		clParameter = getParameter("BaudRate");
		if (clParameter != null)
		{

			List<Parameter> clUpdateParamList = verifyValueBaudRate(null, clParameter, true);
			if (clUpdateParamList != null)
			{
				clFullUpdateParamList.addAll(clUpdateParamList);
			} // if Baudrate verified
			  // but out of bound
			else
			{
				// Unreadable text decodes to 0, which falls below any positive minimum. For
				// example, "115200" checked against a maximum of 5250000 stays in range and is not
				// added.
				double dBaudRate = decodeString(clParameter.getCurrentValue());
				// A value outside the range is marked invalid but not added to the invalid-name
				// list, so isErrorDetected is not affected by this case.
				if( (dBaudRate < clParameter.getMin()) || (dBaudRate > clParameter.getMax()))
				{
					clFullUpdateParamList.add(clParameter);
					// Lock Parameter
					clParameter.setValid(false);
				}
			}
		}
		// Need to be updated at the end of modification
		// to avoid rampage update in the param table
		if ((bUpdateAfter == false) && (!clFullUpdateParamList.isEmpty()))
		{
			// With bUpdateAfter true nothing is pushed here; the caller must push the returned
			// list itself.
			for (Iterator<Parameter> iterator = clFullUpdateParamList.iterator(); iterator.hasNext();)
			{
				clParamLoop = iterator.next();
				m_clParameterManager.setParameter(clParamLoop);

			}
		}

		// if it is an invalid value, all fields are in invalid Position
		if (isErrorDetected() == true)
		{
			// Every name still in the list is re-marked invalid, including names left over from
			// earlier checks of parameters that are absent now.
			for (Iterator<String> iterator = m_clParamInvalidNameList.iterator(); iterator.hasNext();)
			{
				Parameter clParam = getParameter(iterator.next());
				if (clParam != null)
				{
					clParam.setValid(false);
				}
			}
		}

		m_clParameterManager.hasOnlyValidValues();

		// Never null; the list is empty when nothing changed.
		return clFullUpdateParamList;
	}

	/**
	 * Get List Name of Param where value is not in the range
	 * 
	 * @return
	 */
	public List<String> getParamInvalidList()
	{
		// Returns the live list, not a copy; it is null if the constructor found no parameters.
		return m_clParamInvalidNameList;
	}

	/**
	 * Clear the List Name of Param where value is not in the range
	 */
	public void clearParamInvalidList()
	{
		// Only the names are cleared; parameters already marked invalid keep that flag until a
		// verify method sets it back.
		if (m_clParamInvalidNameList != null)
			m_clParamInvalidNameList.clear();
	}

	/**
	 * return True if there is an Error detected in Parameter Value
	 * 
	 * @return
	 */
	public boolean isErrorDetected()
	{
		boolean bReturn = false;
		// False both for a null list and for an empty one.
		if (m_clParamInvalidNameList != null)
			bReturn = !m_clParamInvalidNameList.isEmpty();

		return bReturn;
	}

	/**
	 * CheckValue is in the possible range
	 * 
	 * @param clSourceParameter
	 *            Parameter to be verified (BaudRate or OverSampling)
	 */
	public List<Parameter> verifyValueBaudRate(Component clParent, Parameter clSourceParameter,
						boolean bFirstVerify)
	{
		Parameter clParameter = null;
		List<Parameter> clUpdateParam = null;
		double dClockFrequency = 0;
		double dOverSample = 16;
		boolean bOverSample = false;
		double dBaudRate = 0;

		String sErrorSentence = "";
		// A null service leaves the clock at 0, and the whole check is skipped.
		if (m_clRccService != null)
		{
			dClockFrequency = m_clRccService.getClockFrequency(m_clIp.getInstanceName());
		}

		if (dClockFrequency > 0)
		{

			// Clears any earlier invalid state before checking again, so a value that passes is no
			// longer listed; only the first matching name is removed.
			if (clSourceParameter.getValid() == false)
			{
				clSourceParameter.setValid(true);

				int iIndex = m_clParamInvalidNameList.indexOf(clSourceParameter.getName());
				if (iIndex != -1)
				{
					m_clParamInvalidNameList.remove(iIndex);
				}
			}

			// The source is either BaudRate itself or, in any other case, the oversampling
			// parameter; in the second case the rate is read from BaudRate instead.
			if (clSourceParameter.getName().equals("BaudRate"))
			{
				dBaudRate = decodeString(clSourceParameter.getCurrentValue());
				clParameter = getParameter("OverSampling");
				if (clParameter != null)
				{
					// Any value containing "8" selects oversampling by 8; otherwise the default of
					// 16 is kept.
					if (clParameter.getCurrentValue().contains("8"))
						dOverSample = 8;
				}
			}
			else
			{
				bOverSample = true;
				if (clSourceParameter.getCurrentValue().contains("8"))
					dOverSample = 8;
				clParameter = getParameter("BaudRate");
				if (clParameter != null)
				{
					dBaudRate = decodeString(clParameter.getCurrentValue());
				}
			}
			// The popup warning is allowed only on later checks, never during the first check run
			// from clockChange.
			sErrorSentence = verificationBaudRate(clParent, dClockFrequency, dBaudRate, dOverSample,
							bOverSample, !bFirstVerify);

		}

		if (!sErrorSentence.isEmpty())
		{
			// this is not the first verification
			if (!bFirstVerify)
			{
				// show Error
				JOptionPane.showMessageDialog(clParent, sErrorSentence, "Parameter Error",
								JOptionPane.ERROR_MESSAGE);

				// to see if this is possible with the previous value, if yes
				// just reput the value.
				dBaudRate = decodeString(clSourceParameter.getPreviousValue());
				sErrorSentence = verificationBaudRate(clParent, dClockFrequency, dBaudRate, dOverSample,
								bOverSample, false);

				if (sErrorSentence.isEmpty())
				{
					clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());
					clUpdateParam = new ArrayList<Parameter>();
					clUpdateParam.add(clSourceParameter);
				}
			}

			if (!sErrorSentence.isEmpty())
			{
				clSourceParameter.setValid(false);
				m_clParamInvalidNameList.add(clSourceParameter.getName());

				clUpdateParam = new ArrayList<Parameter>();
				clUpdateParam.add(clSourceParameter);
			}

		}

		return clUpdateParam;
	}

	/**
	 * CheckValue is in the possible range
	 * 
	 * @param clSourceParameter
	 *            Prescaler Parameter to be verified
	 */
	public List<Parameter> verifyValuePrescaler(Component clParent, Parameter clSourceParameter,
					                            boolean bFirstVerify)
	{
		List<Parameter> clUpdateParam = null;
		double dIpClockFrequency = 0;
		double dBaudRate = 0;
		Parameter clParameter;

		String sModeName = "";

		String sErrorSentence = "";
		String sPrescaler = "";
		int iMaxPrescaler, iPrescaler;

		// Only the first mode in the IP's mode set is looked at; with no modes the name stays
		// empty and nothing is checked.
		if (!m_clIp.getModesSet().isEmpty())
		{
			sModeName = ((Mode) m_clIp.getModesSet().get(0)).getInternalName();
		}

		// The prescaler matters only in this clocked smart-card mode; in any other mode the method
		// returns null.
		if (sModeName.equals("SmartCard_With_Clock"))
		{

			if (m_clRccService != null)
			{
				dIpClockFrequency = m_clRccService.getClockFrequency(m_clIp.getInstanceName());
			}

			if (dIpClockFrequency > 0)
			{

				// Resets the parameter when it is flagged invalid or still listed, so the check
				// below decides its state afresh.
				if ((clSourceParameter.getValid() == false) || m_clParamInvalidNameList.contains(clSourceParameter.getName()))
				{
					clSourceParameter.setValid(true);

					int iIndex = m_clParamInvalidNameList.indexOf(clSourceParameter.getName());
					if (iIndex != -1)
					{
						m_clParamInvalidNameList.remove(iIndex);
					}
				}

				// Integer.decode also accepts "0x" or "#" hex prefixes and treats a leading 0 as
				// octal, so "010" yields 8.
				iPrescaler = decodeString(clSourceParameter.getCurrentValue());
				sPrescaler = clSourceParameter.getCurrentValue();
				iMaxPrescaler = (int) clSourceParameter.getMax();
				sErrorSentence = verificationPrescaler(dIpClockFrequency, iPrescaler, iMaxPrescaler);

				// No error Detected
				if (sErrorSentence.isEmpty())
				{
					clUpdateParam = new ArrayList<Parameter>();
					clUpdateParam.add(clSourceParameter);
				}

				// An error marks the parameter invalid only when getHasCheck is true; otherwise,
				// with an error, it is left out of the result.
				if (!sErrorSentence.isEmpty() && (clSourceParameter.getHasCheck()))
				{
					clSourceParameter.setValid(false);
					m_clParamInvalidNameList.add(clSourceParameter.getName());

					clUpdateParam = new ArrayList<Parameter>();
					clUpdateParam.add(clSourceParameter);
				}

				String value;

				// A prescaler of 0 would divide by zero, so the speed is shown as a formula string
				// instead of a number.
				if (iPrescaler == 0)
					value = dIpClockFrequency + "/ (" + sPrescaler + " * 2) Hz";
				else
				{
					// For example, a 48 MHz clock with prescaler 6 gives 48000000 / 12 = 4000000,
					// shown as "4.0 MHz".
					dBaudRate = dIpClockFrequency / (iPrescaler * 2);
					value = valueHelpString((int) dBaudRate, "Hz");
				}

				// to see if we need to updating the Calculated Speed
				clParameter = getParameter("CalculateSpeed");
				// Assumes a CalculateSpeed parameter exists in this mode; the result is returned
				// and not null-checked.
				if (!clParameter.getCurrentValue().equals(value))
				{
					clParameter.setCurrentValue(value);

					// The reference parameter's default is kept equal to the displayed speed.
					RefParameter clRefParameter = m_clIp.getRefParameter(clParameter.getName());
					clRefParameter.setDefaultValue(value);

					if (clUpdateParam == null)
						clUpdateParam = new ArrayList<Parameter>();

					clUpdateParam.add(clParameter);
				}
			}// ClockFrequency is OK
		}

		return clUpdateParam;
	}

	/**
	 * Update Minimum and Maximum value of Baudrate by the way
	 * 
	 * @param baudRate
	 */
	public void verifyMinMaxBaudRate(Parameter baudRate)
	{
		double dClockFrequency = 0;
		double dOverSample = 16;
		double dCoefficient = 1.0;
		Parameter clParameter;

		double dMaxBaudRate;
		double dMinBaudRate;

		String sModeName = "";

		// Without a BaudRate reference parameter, both the reference limits and the Parameter's
		// limits are left unchanged.
		RefParameter clRefParameter = m_clIp.getRefParameter("BaudRate");

		if (clRefParameter != null)
		{
			if (!m_clIp.getModesSet().isEmpty())
			{
				sModeName = ((Mode) m_clIp.getModesSet().get(0)).getInternalName();
			}
			// Branches are tried in order: the IP named LPUART, then matches on family name, then
			// matches on device name, then a general fallback.
			if (m_clIp.getName().equalsIgnoreCase("LPUART"))
			{
				if (m_clRccService != null)
				{
					dClockFrequency = m_clRccService.getClockFrequency(m_clIpInstanceName);
					// Divisor range 3 to 4096. For example, at 16 MHz the max is 5333333 and the
					// min is 3906.25.
					dMaxBaudRate = dClockFrequency / 3.0;// oversample *
															// LPUART_BRR_MIN)
					dMinBaudRate = dClockFrequency / 4096.0;// oversampling *
															// LPUART_BRR_MAX

					IP clRccIp = MxSystem.getMxMcu().getIP("RCC");

					// When either RCC condition holds, the limits are only tightened to 9600 and
					// 300; a limit already inside that range keeps its earlier value.
					if ((clRccIp.parser.checkCondition("LPUART1SourceLSE")
									|| clRccIp.parser.checkCondition("LPUART1CLKSOURCE_LSE")))
					{
						// For example, a 32768 Hz clock gives a max of 10922, clamped to 9600, and
						// a min of 8, raised to 300.
						if (dMaxBaudRate > 9600)
							clRefParameter.setMax(9600);
						if (dMinBaudRate < 300)
							clRefParameter.setMin(300);
					}
					else
					{
						clRefParameter.setMax((int) dMaxBaudRate);

						// Rounds the minimum up: a 16000000 Hz clock leaves a remainder of 1024,
						// so 3906.25 becomes 3907.
						if ((dClockFrequency % 4096) == 0)
							clRefParameter.setMin(dMinBaudRate);
						else
							clRefParameter.setMin(((int) dMinBaudRate) + 1);
					}
				}
			}
			else if (MxSystem.getMxMcu().getFamily().contains("STM32F3")
							|| MxSystem.getMxMcu().getFamily().contains("STM32H7")
							|| MxSystem.getMxMcu().getFamily().contains("STM32F0")
							|| MxSystem.getMxMcu().getFamily().contains("STM32G0")
							|| MxSystem.getMxMcu().getFamily().contains("STM32F7")
							|| MxSystem.getMxMcu().getFamily().contains("STM32L0")
							|| MxSystem.getMxMcu().getFamily().contains("STM32WB"))
			{
				if (m_clRccService != null)
				{
					dClockFrequency = m_clRccService.getClockFrequency(m_clIpInstanceName);
		
					// oversampling by 8 doubles the reachable baud rate
					if ((sModeName.equals("Asynchronous") == true) || (sModeName.equals("Half_duplex(single_wire_mode)") == true) || (sModeName.equals("Multiprocessor_communication") == true))
					{
						// Oversampling by 8 is read only in these three modes; coefficient 2
						// doubles both the max and the min.
						clParameter = getParameter("OverSampling");
						if (clParameter != null)
						{
							if (clParameter.getCurrentValue().contains("8"))
							{
								dCoefficient = 2.0;
							}
						}
					}
					// For example, a 48 MHz clock with oversampling 16 gives a max of 3000000 and
					// a min of 48000000 / 65535 = 732.4, rounded up to 733.
					dMaxBaudRate = dCoefficient * dClockFrequency / 16.0;

					if (dCoefficient == 1.0)
					{
						dMinBaudRate = dCoefficient * dClockFrequency / 65535.0;
						if (((dCoefficient * dClockFrequency) % 65535.0) == 0)
							clRefParameter.setMin(dMinBaudRate);
						else
							clRefParameter.setMin(((int) dMinBaudRate) + 1);
					}
					else
					{
						dMinBaudRate = dCoefficient * dClockFrequency / 65527.0;
						if (((dCoefficient * dClockFrequency) % 65527.0) == 0)
							clRefParameter.setMin(dMinBaudRate);
						else
							clRefParameter.setMin(((int) dMinBaudRate) + 1);
					}
		
					if (sModeName.equals("IrDA") == true)
					{
						clRefParameter.setMax(115200);
					}
					else
					{
						clRefParameter.setMax((int) dMaxBaudRate);
					}
				}
			}
			else if (MxSystem.getMxMcu().getFamily().contains("STM32F1"))
			{
				if (m_clRccService != null)
				{
					// OverSampling not accessible
					dClockFrequency = m_clRccService.getClockFrequency(m_clIpInstanceName);
					// Fixed divisor of 16. For example, at 72 MHz the max is 4500000 and the min
					// is 1098.9, rounded up to 1099.
					dMaxBaudRate = dClockFrequency / 16.0;
					dMinBaudRate = dClockFrequency / 65520.0;

					clRefParameter.setMax((int) dMaxBaudRate);
					if ((dClockFrequency % 65520) == 0)
						clRefParameter.setMin(dMinBaudRate);
					else
						clRefParameter.setMin(((int) dMinBaudRate) + 1);
				}
			}
			else if ((MxSystem.getMxMcu().getName().contains("STM32F413")) 
					 || (MxSystem.getMxMcu().getName().contains("STM32F423")))
			{ 
					if (m_clRccService != null)
					{
						// Reached only when the family matched none of the earlier branches. The
						// coefficient is 0 or 1, so the divisor is 16 or 8.
						dClockFrequency = m_clRccService.getClockFrequency(m_clIpInstanceName);
						// divider is 8 * (2 - OVER8)
						dCoefficient = 0.0;
	
						if ((sModeName.equals("Asynchronous") == true) || (sModeName.equals("Half_duplex(single_wire_mode)") == true) || (sModeName.equals("Multiprocessor_communication") == true))
						{
							clParameter = getParameter("OverSampling");
							if (clParameter != null)
							{
								if (clParameter.getCurrentValue().contains("8"))
								{
									dCoefficient = 1.0;
								}
							}
						}
						// For example, at 100 MHz with a coefficient of 0: max 6250000, min
						// 100000000 / 65520 = 1526.2, rounded up to 1527.
						dMaxBaudRate = dClockFrequency / (8.0 * (2.0 - dCoefficient));
						dMinBaudRate = dClockFrequency / (8.0 * (2.0 - dCoefficient) * 4095.0);

						if ((dClockFrequency % (8.0 * (2.0 - dCoefficient) * 4095.0)) == 0)
							clRefParameter.setMin(dMinBaudRate);
						else
							clRefParameter.setMin(((int) dMinBaudRate) + 1);
			
			
						if (sModeName.equals("IrDA") == true)
						{
							clRefParameter.setMax(115200);
						}
						else
						{
							clRefParameter.setMax((int) dMaxBaudRate);
						}
					}	
			}
			else
			{

				if (m_clRccService != null)
				{
					// In this branch the OverSampling parameter is not read, so dOverSample stays
					// 16 throughout.
					if ((sModeName.equals("LIN") | sModeName.equals("IrDA")))
					{
						dClockFrequency = m_clRccService.getClockFrequency(m_clIpInstanceName);

						if (MxSystem.getMxMcu().getFamily().contains("STM32L4")
										| MxSystem.getMxMcu().getFamily().contains("STM32F46")
										| MxSystem.getMxMcu().getFamily().contains("STM32F47"))

						{
							// The floor comparison rounds up as the modulo tests above do: 1282.05
							// becomes 1283, while a whole 1000.0 stays as it is.
							dMinBaudRate = dClockFrequency / 65535.0;
							if (dMinBaudRate > Math.floor(dMinBaudRate))
							{
								clRefParameter.setMin((int) (Math.floor(dMinBaudRate) + 1));
							}
							else
							{
								clRefParameter.setMin(dMinBaudRate);
							}

						}
						else if (MxSystem.getMxMcu().getFamily().contains("STM32F4"))
						{
							dMinBaudRate = dClockFrequency / (dOverSample * 4095.0);
							if (dMinBaudRate > Math.floor(dMinBaudRate))
							{
								clRefParameter.setMin((int) (Math.floor(dMinBaudRate) + 1));
							}
							else
							{
								clRefParameter.setMin(dMinBaudRate);
							}
						}
						else
						{
							// Families not matched here get a fixed minimum of 9600.
							clRefParameter.setMin(9600);
						}

						if (sModeName.equals("LIN"))
						{
							// LIN gets a max of clock/16; IrDA is capped at 115200.
							dMaxBaudRate = dClockFrequency / dOverSample;
							clRefParameter.setMax((int) dMaxBaudRate);
						}
						else
						{
							clRefParameter.setMax(115200);
						}
					}
					else
					{
						if ((sModeName.equals("Asynchronous") == true)
										|| (sModeName.equals("Half_duplex(single_wire_mode)") == true)
										|| (sModeName.equals("Multiprocessor_communication") == true))
						{
							// Oversampling by 8 is read only in the three asynchronous-style
							// modes; every other mode keeps 16.
							clParameter = getParameter("OverSampling");
							if (clParameter != null)
							{
								if (clParameter.getCurrentValue().contains("8"))
								{
									dOverSample = 8;
								}
							}
						}
						dClockFrequency = m_clRccService.getClockFrequency(m_clIpInstanceName);
						// For example, at 42 MHz with oversampling 8: max 5250000, min 42000000 /
						// 32760 = 1282.05, rounded up to 1283.
						dMaxBaudRate = dClockFrequency / dOverSample;
						dMinBaudRate = dClockFrequency / (dOverSample * 4095.0);
						clRefParameter.setMax((int) dMaxBaudRate);

						if (dMinBaudRate > Math.floor(dMinBaudRate))
						{
							clRefParameter.setMin((int) (Math.floor(dMinBaudRate) + 1));
						}
						else
						{
							clRefParameter.setMin(dMinBaudRate);
						}
					}
				}
			}
			// Copied even when a null RCC service left the reference limits unchanged, so the
			// Parameter always mirrors the reference.
			baudRate.setMin(clRefParameter.getMin());
			baudRate.setMax(clRefParameter.getMax());
		}

	}

	/**
	 * check Baud rate
	 * 
	 * @param dBaudRate
	 */
	private String verificationBaudRate(Component clParent, double dClockFrequency, double dBaudRate,
					                   double dOverSample, boolean bOverSample, boolean bDisplay)
	{
		double dRealDiv;
		int iUsartMantissa;
		int iUsartFraction;
		double dUsartDiv = 0;
		double dRealBaudRate = 0;
		double dErrorPercent;

		String sValue = "";

		String sErrorSentence = "";

		// These families derive the divider straight from clock/baud; all other families use a
		// mantissa plus a fraction in steps of 1/oversample.
		if (MxSystem.getMxMcu().getFamily().contains("STM32F3")
						|| MxSystem.getMxMcu().getFamily().contains("STM32F0")
						|| MxSystem.getMxMcu().getFamily().contains("STM32L0"))
		{
			if (dOverSample > 8.0)
			{
				// For example, at 48 MHz and 115200: 416.67 rounds to 417, giving a real rate of
				// 115107.9 and an error of -0.08%.
				dRealDiv = (int) Math.round((dClockFrequency / dBaudRate));
				dRealBaudRate = dClockFrequency / dRealDiv;
			}

			else
			{
				// The low four bits are shifted right one place and rebuilt, which drops divisor
				// bit 0. For example, at 48 MHz and 115200: 833 becomes 832, giving a real rate of
				// 115384.6.
				dRealDiv = (int) Math.round((2.0 * dClockFrequency) / dBaudRate);
				int iBrr0_3 = ((int) dRealDiv & 0xF) >> 1;
				int iBrr4_15 = (((int) dRealDiv & 0xFFF0) + iBrr0_3);
				dRealDiv = (iBrr4_15 & 0xFFF0) + ((iBrr4_15 & 0x7) << 1);
				dRealBaudRate = (2.0 * dClockFrequency) / dRealDiv;
			}

		}
		else
		{
			// For example, at 84 MHz, oversampling 16 and 115200: the divider is 45.573, the
			// mantissa 45 and the fraction round(9.17) = 9, so the real divider is 45.5625 and the
			// real rate 115226.3.
			dUsartDiv = dClockFrequency / (dOverSample * dBaudRate);
			iUsartMantissa = (int) dUsartDiv;
			iUsartFraction = (int) Math.round(dOverSample * (dUsartDiv - iUsartMantissa));
			dRealDiv = iUsartMantissa + (iUsartFraction / dOverSample);
			dRealBaudRate = dClockFrequency / (dOverSample * dRealDiv);
		}

		// max error
		dErrorPercent = ((dRealBaudRate - dBaudRate) / dBaudRate) * 100;
		// Only deviations of more than 1% in either direction lead to the warning.
		if ((dErrorPercent > 1) || (dErrorPercent < -1))
		{

			sValue = valueHelpString((int) dRealBaudRate, "Bits/s");

			// to help the end user to debug the error
			// case where the BaudRate is setted by the Peripheral Mode, the
			// value returned is 0
			if ((bDisplay) && (dBaudRate > 0))
			{
				sErrorSentence = "Real BaudRate setted in the BRR register is : " + sValue + ". This Error is "
								+ String.format("%+2.2f", dErrorPercent) + "%.";
				JOptionPane.showMessageDialog(clParent, sErrorSentence, "Parameter Warning",
								JOptionPane.WARNING_MESSAGE);
				// The sentence is emptied after the dialog, so this method returns an empty string
				// on every path.
				sErrorSentence = "";
			}
		}// max error >1%
		return sErrorSentence;
	}

	/**
	 * check Frequency of the Smart Card Clock
	 * 
	 * @param dIpClockFrequency
	 * @return
	 */
	public String verificationPrescaler(
					double dIpClockFrequency,
					int iPrescaler,
					int iMax)
	{
		String sErrorSentence = "";
		double dRealDiv = 0;
		int iMinPrescaler;
		double dOutClockFreq = 0;

		// The int product is promoted to double, so a prescaler of 0 gives Infinity, which exceeds
		// the limit and produces the error.
		dOutClockFreq = dIpClockFrequency / (iPrescaler * 2);

		if (dOutClockFreq > 4000000)
		{
			// The smallest allowed prescaler is clock/(4 MHz × 2), rounded up. For example, 80 MHz
			// gives 10 and 50 MHz gives 6.25, rounded up to 7.
			dRealDiv = dIpClockFrequency / 4000000.0 / 2.0;
			iMinPrescaler = (int) dRealDiv;
			if (iMinPrescaler != dRealDiv)
			{
				iMinPrescaler++;
			}

			// Uses the RCC service without a null check; it is reached from verifyValuePrescaler
			// only after a positive clock was read from that service.
			sErrorSentence = "With this Presaler value and "
							+ m_clRccService.getClockName(m_clIpInstanceName) + " Clock Frequency ("
							+ valueHelpString((int) dIpClockFrequency, "Hz") + "), SmartCard Clock Frequency is at "
							+ valueHelpString((int) dOutClockFreq, "Hz") + ".\n"
							+ "The Maximum Frequency for this Clock is " + valueHelpString(4000000, "Hz") + ". "
							+ "Please set Prescaler between " + iMinPrescaler + " and " + valueHelpString(iMax, "")
							+ ".";

		}

		return sErrorSentence;
	}



	/**
	 * return the parameter corresponding to the name passed in the Parameter
	 * 
	 * @param stParameter
	 *            : Name of the parameter to seek
	 * @return Parameter corresponding to param name
	 */
	public Parameter getParameter(String stParameter)
	{
		Parameter clParam = null;
		List<Parameter> clParamList = m_clParameterManager.getIpParameters();
		int iIndex = 0;

		// Linear search for an exact, case-sensitive name; the first match wins, and null is
		// returned when no name matches.
		while ((iIndex < clParamList.size()) && (clParam == null))
		{
			if (clParamList.get(iIndex).getName().equals(stParameter))
			{
				clParam = clParamList.get(iIndex);
			}
			iIndex++;

		}

		return clParam;
	}

	private Integer decodeString(String value)
	{

		Integer iValue = null;
		// Null or unparseable text both give 0, so callers never receive null.
		if (value == null)
			return 0;
		try
		{
			iValue = Integer.decode(value);
		}
		catch (NumberFormatException e)
		{
			iValue = 0;
		}

		return iValue;
	}

	private String valueHelpString(int iValue, String sUnit)
	{

		String sFinalText = "";
		float fValue = iValue;
		// The plain integer is kept when no unit is given, so valueHelpString(iMax, "") shows
		// digits alone.
		sFinalText = String.valueOf(iValue);

		if (sUnit == null)
		{
			sUnit = "";
		}

		if (!sUnit.isEmpty())
		{
			sFinalText += (" " + sUnit);

			// Scaled through a float. For example, 115200 with "Bits/s" gives "115.2 KBits/s",
			// 4000000 with "Hz" gives "4.0 MHz", and 300 gives "300 Hz".
			if (fValue >= 1e6)
			{
				fValue = (float) (fValue / 1e6);
				sFinalText = fValue + " M" + sUnit;
			}
			else if (fValue >= 1e3)
			{
				fValue = (float) (fValue / 1e3);
				sFinalText = (fValue) + " K" + sUnit;
			}
		}

		return sFinalText;

	}

	/**
	 * Get Maximum Clock Choose in RCC
	 * 
	 * @return
	 */
	protected double getClockValue()
	{
		boolean bFound = false;
		int iIndex = 0;
		// The map is keyed by RefParameter objects, which is why the matching reference parameter
		// is used as the lookup key below.
		HashMap ipClockFrequencies = m_clRccService.getClockMaxFrequencies(m_clIp
						.getInstanceName());

		String sClockName = "USATRClocksFreq_Value";
		double dValue = 0;
		RefParameter clRefParam;

		List<RefParameter> clRefParamList = m_clRccService.getRefParamsByIpOwner(m_clIp.getInstanceName());

		// Stops at the first reference parameter whose name contains the clock-name text; 0 is
		// returned if there is none.
		while ((!bFound) && (iIndex < clRefParamList.size()))
		{
			clRefParam = clRefParamList.get(iIndex++);

			if (clRefParam.getName().contains(sClockName))
			{
				dValue = ((Double) ipClockFrequencies.get(clRefParam)).doubleValue();
				bFound = true;
			}
		}

		return dValue;
	}

	/**
	 * Get Current Ip watched
	 * 
	 * @return
	 */
	public IP getIp()
	{
		return m_clIp;
	}


}
