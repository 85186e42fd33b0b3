// Stand-in for the STM32CubeMX host: its generic panel of IP parameters, one row a parameter.
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IpParametersView extends JPanel
{
	protected ParamManager paramManager;
	protected List<RefParameter> savedParametersBeforePropertyChange = new ArrayList<RefParameter>();
	private final List<ParameterProperty> m_clProperties = new ArrayList<ParameterProperty>();

	public IpParametersView(ParamManager clParamManager)
	{
		super(new GridLayout(0, 2));
		paramManager = clParamManager;
		rebuild();
	}

	public Parameter getParameter(String sName)
	{
		for (Parameter clParameter : paramManager.getIpParameters())
		{
			if (clParameter.getName().equals(sName))
				return clParameter;
		}
		return null;
	}

	public ParameterProperty getProperty(Parameter clParameter)
	{
		for (ParameterProperty clProperty : m_clProperties)
		{
			if (clProperty.getCorrespondingParameter() == clParameter)
				return clProperty;
		}
		return null;
	}

	public void rebuild()
	{
		m_clProperties.clear();
		for (Parameter clParameter : paramManager.getIpParameters())
			m_clProperties.add(new ParameterProperty(clParameter));
		doSpecificStaffOnPropertiesBeforePopulating(m_clProperties);
		removeAll();
		for (final ParameterProperty clProperty : m_clProperties)
		{
			Parameter clParameter = clProperty.getCorrespondingParameter();
			JLabel clLabel = new JLabel(clParameter.getHasCheck() ? String.format("%s (%.0f..%.0f)",
							clProperty.getName(), clParameter.getMin(), clParameter.getMax()) : clProperty.getName());
			if (clProperty.isChangedDueToDependency())
				clLabel.setForeground(Color.BLUE);
			final JTextField clField = new JTextField(clParameter.getCurrentValue());
			if (!clParameter.getValid())
				clField.setBackground(Color.PINK);
			clField.addActionListener(e -> {
				clParameter.setCurrentValue(clField.getText());
				verifyFieldAction(clProperty);
			});
			add(clLabel);
			add(clField);
		}
		revalidate();
		repaint();
	}

	protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> clParamPropertyList)
	{
	}

	public void verifyFieldAction(ParameterProperty clParameterProperty)
	{
		Parameter clParameter = clParameterProperty.getCorrespondingParameter();
		if (clParameter.getHasCheck())
		{
			try
			{
				double dValue = Double.parseDouble(clParameter.getCurrentValue());
				clParameter.setValid((dValue >= clParameter.getMin()) && (dValue <= clParameter.getMax()));
			}
			catch (NumberFormatException e)
			{
				clParameter.setValid(false);
			}
		}
	}

	public void apply()
	{
		for (Parameter clParameter : paramManager.getIpParameters())
			paramManager.setParameter(clParameter);
	}

	public boolean save()
	{
		if (!paramManager.hasOnlyValidValues())
			return false;
		apply();
		return true;
	}

	@Override
	public IpParametersView clone()
	{
		return new IpParametersView(paramManager);
	}
}
