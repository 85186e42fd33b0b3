// Does the STM32CubeMX host's part for the plug-in, on the stand-in host in stubs/: it lays out the MCU,
// its RCC and one USART/LPUART instance, opens the plug-in's panel and changes the clock when asked.
package com.st.microxplorer.plugins.ip.usart.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.MxMcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Example start: arguments MCU name, family, IP name, instance, mode, clock in Hz, and an optional RCC condition.
 */
public class UsartExample
{
	/** Panel of the plug-in shown in the window */
	private static UsartParametersView s_clView = null;

	/**
	 * Lay out the MCU with its RCC and the USART/LPUART instance with its parameters, as the host does.
	 * 
	 * @param asArgs
	 *            : MCU name, family, IP name, instance, mode, clock in Hz, RCC condition (defaults for those missing)
	 * @return the USART/LPUART instance
	 */
	static IP layOut(String... asArgs)
	{
		String[] asValues = { "STM32F407VGTx", "STM32F4", "USART", "USART1", "Asynchronous", "84000000", null };
		System.arraycopy(asArgs, 0, asValues, 0, Math.min(asArgs.length, asValues.length));
		String sInstanceName = asValues[3];
		String sModeName = asValues[4];
		double dClockFrequency = Double.parseDouble(asValues[5]);

		RCCService clRccService = new RCCService();
		clRccService.setClock(sInstanceName, sInstanceName, dClockFrequency);
		clRccService.setClockMaxFrequency(sInstanceName, new RefParameter("USATRClocksFreq_Value", asValues[5], false),
						dClockFrequency);
		IP clRcc = new IP("RCC", "RCC");
		if (asValues[6] != null)
			clRcc.parser.setCondition(asValues[6]);

		IP clIp = new IP(asValues[2], sInstanceName, new Mode(sModeName));
		clIp.addRefParameter(new RefParameter("BaudRate", "115200", true));
		if (!clIp.getName().equals("LPUART") && !sModeName.equals("SmartCard_With_Clock"))
			clIp.addRefParameter(new RefParameter("OverSampling", "UART_OVERSAMPLING_16", false));
		if (sModeName.equals("SmartCard_With_Clock"))
		{
			RefParameter clPrescaler = new RefParameter("Prescaler", "16", true);
			clPrescaler.setMin(1);
			clPrescaler.setMax(31);
			clIp.addRefParameter(clPrescaler);
			clIp.addRefParameter(new RefParameter("CalculateSpeed", "", false));
		}
		MxSystem.setMxMcu(new MxMcu(asValues[0], asValues[1], clRccService, clRcc, clIp));
		return clIp;
	}

	/**
	 * Create the plug-in for the instance laid out and show its panel in a window.
	 * 
	 * @param asArgs
	 *            : MCU name, family, IP name, instance, mode, clock in Hz, RCC condition
	 */
	public static void main(String[] asArgs)
	{
		final IP clIp = layOut(asArgs);
		final String sInstanceName = clIp.getInstanceName();
		final RCCService clRccService = MxSystem.getMxMcu().getRCCService();
		ParamManager clParamManager = new ParamManager(clIp);
		final UsartManager clUsartManager = new UsartManager(clIp, clParamManager);
		s_clView = new UsartParametersView(clParamManager, clUsartManager);
		System.out.println("Maximum " + sInstanceName + " clock: " + clUsartManager.getClockValue() + " Hz");

		SwingUtilities.invokeLater(() -> {
			final JFrame clFrame = new JFrame(MxSystem.getMxMcu().getName() + " - " + sInstanceName);
			final JTextField clClockField = new JTextField(String.valueOf((long) clRccService.getClockFrequency(sInstanceName)), 12);
			// Clock change in the clock configuration, then the panel is reopened
			clClockField.addActionListener(e -> {
				clRccService.setClock(sInstanceName, sInstanceName, Double.parseDouble(clClockField.getText()));
				clUsartManager.clockChange(false);
				clFrame.remove(s_clView);
				s_clView = (UsartParametersView) s_clView.clone();
				clFrame.add(s_clView, BorderLayout.CENTER);
				clFrame.revalidate();
			});
			JButton clApply = new JButton("Apply");
			clApply.addActionListener(e -> System.out.println(s_clView.save() ? "Saved: " + clIp.getConfiguration()
							: "Not saved: invalid parameters"));
			JButton clRestore = new JButton("Restore default values");
			clRestore.addActionListener(e -> s_clView.restoreDefaultValues());
			JPanel clBar = new JPanel();
			clBar.add(new JLabel("RCC clock (Hz)"));
			clBar.add(clClockField);
			clBar.add(clApply);
			clBar.add(clRestore);
			clFrame.add(s_clView, BorderLayout.CENTER);
			clFrame.add(clBar, BorderLayout.SOUTH);
			clFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			clFrame.pack();
			clFrame.setVisible(true);
		});
	}
}
