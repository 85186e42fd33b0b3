/*
 * Drives the USART plug-in the way the host panel does. Each test lays out an MCU with
 * UsartExample.layOut, builds a ParamManager, a UsartManager and a UsartParametersView on it, then
 * types values, changes the clock, restores defaults or saves, and checks bounds, validity, values
 * and the committed configuration. Typing goes through the view's verifyFieldAction, as Enter in a
 * field does, so the plug-in's own checks decide validity. Warnings shown in a modal dialog are
 * caught and closed by closingDialog. Every layout replaces the MCU held by MxSystem, so a later
 * open discards the earlier one.
 */
package com.st.microxplorer.plugins.ip.usart.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Test;

/**
 * What the plug-in does for the user, driven as the host drives it, on the host laid out as the example does.
 */
public class UsartPluginTest
{
	/**
	 * Reassigned by every open, so a test may reopen with other arguments and keep checking
	 * through the same helpers.
	 */
	private IP m_clIp;
	private UsartManager m_clManager;
	private UsartParametersView m_clView;

	/** Lay out the instance as the example does, then create the manager and the view as the host does. */
	private void open(String... asArgs)
	{
		// With no arguments the defaults apply: STM32F407VGTx, STM32F4, USART, USART1,
		// Asynchronous mode, 84000000 Hz and no RCC condition.
		m_clIp = UsartExample.layOut(asArgs);
		ParamManager clParamManager = new ParamManager(m_clIp);
		m_clManager = new UsartManager(m_clIp, clParamManager);
		m_clView = new UsartParametersView(clParamManager, m_clManager);
	}

	/** The user types a value in a parameter's field and presses Enter. */
	private void type(String sName, String sValue)
	{
		Parameter clParameter = m_clView.getParameter(sName);
		clParameter.setCurrentValue(sValue);
		// Same two steps as the field's Enter listener in the parameter panel, so the view's
		// checks run just as they would for the user.
		m_clView.verifyFieldAction(m_clView.getProperty(clParameter));
	}

	/** The clock of the instance changes in the RCC and the host tells the manager. */
	private void changeClock(double dFrequency)
	{
		// The instance name is fixed because every test lays out USART1; without the clockChange
		// call the manager would not learn of the new clock.
		MxSystem.getMxMcu().getRCCService().setClock("USART1", "USART1", dFrequency);
		m_clManager.clockChange(false);
	}

	private String bounds(String sName)
	{
		Parameter clParameter = m_clView.getParameter(sName);
		// Casting to long truncates, so a computed bound such as 1283.0 reads "1283" and the
		// strings compare exactly.
		return (long) clParameter.getMin() + ".." + (long) clParameter.getMax();
	}

	private String value(String sName)
	{
		return m_clView.getParameter(sName).getCurrentValue();
	}

	private boolean valid(String sName)
	{
		return m_clView.getParameter(sName).getValid();
	}

	/**
	 * Runs clAction; when it opens a dialog, runs clWhileOpen meanwhile, then closes it.
	 * 
	 * @return "title: message" of the dialog, or null when none opened
	 */
	private static String closingDialog(Runnable clAction, Runnable clWhileOpen)
	{
		// A one-element array because the timer's lambda can only capture effectively final
		// variables.
		final String[] asMessage = { null };
		// The timer fires on the Swing event thread every 50 ms, while clAction blocks the test
		// thread inside the modal dialog; that lets the dialog be read and disposed.
		Timer clTimer = new Timer(50, e -> {
			for (Window clWindow : Window.getWindows())
			{
				if ((clWindow instanceof JDialog) && clWindow.isShowing())
				{
					JDialog clDialog = (JDialog) clWindow;
					// Assumes the dialog's first content component is a JOptionPane, which holds
					// for dialogs built by JOptionPane's show methods.
					asMessage[0] = clDialog.getTitle() + ": "
									+ ((JOptionPane) clDialog.getContentPane().getComponent(0)).getMessage();
					// Runs on the event thread while the action is still waiting on the dialog, so
					// clWhileOpen sees the plug-in mid-verification.
					clWhileOpen.run();
					clDialog.dispose();
				}
			}
		});
		clTimer.start();
		try
		{
			clAction.run();
		}
		finally
		{
			// Stopping in finally keeps a leftover timer from closing dialogs of a later step or
			// test, even when clAction throws.
			clTimer.stop();
		}
		// Null when no dialog was seen; with several, the message of the last one wins.
		return asMessage[0];
	}

	private static String closingDialog(Runnable clAction)
	{
		return closingDialog(clAction, () -> {});
	}

	@Test
	public void openConfigurationComputesBoundsAndShowsOutOfBoundBaudRateInvalid()
	{
		// At 32768 Hz with the LSE condition the expected range tops out at 9600, so the default
		// 115200 is invalid from the start and save refuses to commit.
		open("STM32L476RGTx", "STM32L4", "LPUART", "USART1", "Asynchronous", "32768", "LPUART1SourceLSE");
		assertEquals("300..9600", bounds("BaudRate"));
		assertFalse(valid("BaudRate"));
		assertFalse(m_clView.save());
	}

	@Test
	public void overSamplingChangeMovesBaudRateBoundsAndWarnsOfBrrError()
	{
		open();
		type("BaudRate", "5000000");
		String sMessage = closingDialog(() -> type("OverSampling", "UART_OVERSAMPLING_8"));
		// 84000000 / 17 = 4941176.47 bit/s, and (4941176 - 5000000) / 5000000 = -1.18%, which
		// matches the expected text.
		assertEquals("Parameter Warning: Real BaudRate setted in the BRR register is : 4.941176 MBits/s. "
						+ "This Error is -1.18%.", sMessage);
		// The expected maximum 10500000 is 84000000 / 8, twice the 84000000 / 16 = 5250000 seen
		// with 16-times oversampling.
		assertEquals("2565..10500000", bounds("BaudRate"));
		type("BaudRate", "8000000");
		assertTrue(valid("BaudRate"));
	}

	@Test
	public void typedBaudRateIsCheckedAgainstBounds()
	{
		open();
		// 6000000 is above the 5250000 maximum for 84 MHz with 16-times oversampling.
		type("BaudRate", "6000000");
		assertFalse(valid("BaudRate"));
		type("BaudRate", "9600");
		assertTrue(valid("BaudRate"));
		assertEquals("1283..5250000", bounds("BaudRate"));
	}

	@Test
	public void smartCardPrescalerGivesClockSpeedMarkedAsDependency()
	{
		open("STM32F407VGTx", "STM32F4", "USART", "USART1", "SmartCard_With_Clock");
		// The speed follows clock / (prescaler * 2), as the raw formula at 390 shows: 84000000 /
		// (16 * 2) = 2.625 MHz, and with 12, 84000000 / 24 = 3.5 MHz.
		assertEquals("2.625 MHz", value("CalculateSpeed"));
		type("Prescaler", "12");
		assertTrue(valid("Prescaler"));
		assertEquals("3.5 MHz", value("CalculateSpeed"));
		assertTrue(m_clView.getProperty(m_clView.getParameter("CalculateSpeed")).isChangedDueToDependency());
		assertFalse(m_clView.getProperty(m_clView.getParameter("Prescaler")).isChangedDueToDependency());
	}

	@Test
	public void clockChangeUpdatesBoundsSpeedAndValidity()
	{
		open("STM32F407VGTx", "STM32F4", "USART", "USART1", "SmartCard_With_Clock");
		type("BaudRate", "5000000");
		changeClock(42000000);
		// Halving the clock halves both bounds: 42000000 / 16 = 2625000, so the earlier 5000000
		// turns invalid, and 42000000 / 32 = 1.3125 MHz is also committed to the configuration.
		assertEquals("642..2625000", bounds("BaudRate"));
		assertFalse(valid("BaudRate"));
		assertEquals("1.3125 MHz", value("CalculateSpeed"));
		assertEquals("1.3125 MHz", m_clIp.getConfiguration().get("CalculateSpeed"));
	}

	@Test
	public void restoreDefaultValuesClearsInvalidValues()
	{
		open("STM32F407VGTx", "STM32F4", "USART", "USART1", "SmartCard_With_Clock");
		type("BaudRate", "6000000");
		type("Prescaler", "5");
		assertTrue(m_clView.restoreDefaultValues());
		assertEquals("115200", value("BaudRate"));
		assertEquals("16", value("Prescaler"));
		assertFalse(m_clManager.isErrorDetected());
		assertTrue(m_clView.save());
		// A second instance with no parameter definitions and no modes: restore and save must
		// still succeed on an empty parameter list.
		IP clIp = new IP("USART", "USART2");
		ParamManager clParamManager = new ParamManager(clIp);
		m_clView = new UsartParametersView(clParamManager, new UsartManager(clIp, clParamManager));
		assertTrue(m_clView.restoreDefaultValues());
		assertTrue(m_clView.save());
	}

	@Test
	public void applyAndSaveCommitOnlyOutsideVerification()
	{
		open();
		type("BaudRate", "6000000");
		assertFalse(m_clView.save());
		// Nothing reaches the configuration until a save passes, because only apply writes values
		// into it.
		assertNull(m_clIp.getConfiguration().get("BaudRate"));
		type("BaudRate", "5000000");
		assertTrue(m_clView.save());
		// Starts true, so the assertion fails both when save succeeded and when no dialog opened
		// to run the check.
		final boolean[] abSavedDuringVerification = { true };
		closingDialog(() -> type("OverSampling", "UART_OVERSAMPLING_8"), () -> {
			m_clView.apply();
			abSavedDuringVerification[0] = m_clView.save();
		});
		assertFalse(abSavedDuringVerification[0]);
		// Still the value from the save at 316, since apply during the open warning did not commit
		// the 8-times setting.
		assertEquals("UART_OVERSAMPLING_16", m_clIp.getConfiguration().get("OverSampling"));
		m_clView.apply();
		assertEquals("UART_OVERSAMPLING_8", m_clIp.getConfiguration().get("OverSampling"));
	}

	@Test
	public void reopenedPanelRefreshesFromCurrentClock()
	{
		open("STM32F407VGTx", "STM32F4", "USART", "USART1", "SmartCard_With_Clock");
		// The clock changes without clockChange, so only the clone's fresh read of the RCC can
		// produce the 42 MHz bounds and speed.
		MxSystem.getMxMcu().getRCCService().setClock("USART1", "USART1", 42000000);
		m_clView = (UsartParametersView) m_clView.clone();
		assertEquals("642..2625000", bounds("BaudRate"));
		assertEquals("1.3125 MHz", value("CalculateSpeed"));
	}

	@Test
	public void clockValueIsTheMaximumUsartClockOfTheRcc()
	{
		open();
		// layOut sets both the instance clock and its maximum-frequency entry to 84000000, so this
		// value does not tell the two apart.
		assertEquals(84000000, m_clManager.getClockValue(), 0);
	}

	@Test
	public void baudRateBoundsFollowFamilyIpAndMode()
	{
		open("STM32L476RGTx", "STM32L4", "LPUART", "USART1", "Asynchronous", "80000000");
		// Each expected maximum is the clock over a divisor: 80000000 / 3 = 26666666 (truncated),
		// 108000000 / 8, 72000000 / 16, 100000000 / 16 and 80000000 / 16; in IrDA mode the maximum
		// is 115200 on every family tried.
		assertEquals("19532..26666666", bounds("BaudRate"));
		open("STM32F746ZGTx", "STM32F7", "USART", "USART1", "IrDA", "108000000");
		assertEquals("1648..115200", bounds("BaudRate"));
		open("STM32F746ZGTx", "STM32F7", "USART", "USART1", "Asynchronous", "108000000");
		type("OverSampling", "UART_OVERSAMPLING_8");
		assertEquals("3297..13500000", bounds("BaudRate"));
		open("STM32F103C8Tx", "STM32F1", "USART", "USART1", "Asynchronous", "72000000");
		assertEquals("1099..4500000", bounds("BaudRate"));
		open("STM32F413VGTx", "STM32F4", "USART", "USART1", "Asynchronous", "100000000");
		assertEquals("1527..6250000", bounds("BaudRate"));
		open("STM32L476RGTx", "STM32L4", "USART", "USART1", "LIN", "80000000");
		assertEquals("1221..5000000", bounds("BaudRate"));
		open("STM32F407VGTx", "STM32F4", "USART", "USART1", "IrDA", "84000000");
		assertEquals("1283..115200", bounds("BaudRate"));
		open("STM32L152RETx", "STM32L1", "USART", "USART1", "IrDA", "32000000");
		assertEquals("9600..115200", bounds("BaudRate"));
	}

	@Test
	public void brrErrorWarnsAboveOnePercentInBothFormulas()
	{
		open("STM32F030R8Tx", "STM32F0", "USART", "USART1", "Asynchronous", "48000000");
		type("BaudRate", "2900000");
		// 48000000 / 17 = 2823529 bit/s against 2900000 asked: -2.64%, above the one percent
		// threshold.
		assertEquals("Parameter Warning: Real BaudRate setted in the BRR register is : 2.823529 MBits/s. "
						+ "This Error is -2.64%.", closingDialog(() -> type("OverSampling", "UART_OVERSAMPLING_16")));
		open("STM32F030R8Tx", "STM32F0", "USART", "USART1", "Asynchronous", "8000000");
		// At 8 MHz with 8-times oversampling, 115200 gives 8000000 / 69 = 115942, an error of
		// about 0.64%, so no dialog is expected; at 84 MHz the error is smaller still.
		assertNull(closingDialog(() -> type("OverSampling", "UART_OVERSAMPLING_8")));
		open();
		assertNull(closingDialog(() -> type("OverSampling", "UART_OVERSAMPLING_8")));
	}

	@Test
	public void prescalerOverFourMegahertzOrZeroIsInvalidUntilRetyped()
	{
		open("STM32F407VGTx", "STM32F4", "USART", "USART1", "SmartCard_With_Clock");
		type("Prescaler", "5");
		assertFalse(valid("Prescaler"));
		assertTrue(m_clManager.isErrorDetected());
		assertEquals("Prescaler", m_clManager.getParamInvalidList().get(0));
		// 84000000 / (11 * 2) is about 3.82 MHz, while 10 gives 4.2 MHz, so 11 is the lowest
		// prescaler the message allows.
		assertTrue(m_clManager.verificationPrescaler(84000000, 5, 31).endsWith("Please set Prescaler between 11 and 31."));
		type("Prescaler", "0");
		// With a zero or empty prescaler the speed shows the unevaluated formula text instead of a
		// division result.
		assertEquals("8.4E7/ (0 * 2) Hz", value("CalculateSpeed"));
		type("Prescaler", "");
		assertEquals("8.4E7/ ( * 2) Hz", value("CalculateSpeed"));
		assertFalse(valid("Prescaler"));
		type("Prescaler", "16");
		assertTrue(valid("Prescaler"));
		assertFalse(m_clManager.isErrorDetected());
	}
}
