package com.st.microxplorer.plugins.ip.usart.gui;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters view of the USART IP.
 */
public class UsartParametersView extends IpParametersView implements UsartConstants {
	/** Generated serial number */
	private static final long serialVersionUID = -8484660612570181859L;

	/** USART manager */
	private UsartManager m_clUsartManager = null;
	/** Parameter Manager */
	private ParamManager m_clParameterManager = null;
	/** List of parameter's name for property change */
	private List<String> m_clParamPropertyNameList = new ArrayList<>();
	/** Flag to lock graphical view */
	private boolean m_bLock = false;
	
	
	/**
	 * Constructor.
	 * @param clParameterManager IP parameter manager
	 * @param clUsartManager USART manager
	 */
	public UsartParametersView(ParamManager clParameterManager, UsartManager clUsartManager) {
		super(clParameterManager);
		
		m_clParameterManager = clParameterManager;
		// With no IP parameters the USART manager stays null, which skips every manager step below
		// and in restoreDefaultValues, verifyFieldAction and the invalid marking.
		if (m_clParameterManager.getIpParameters().size() != 0) {
			m_clUsartManager = clUsartManager;

			// Update the parameters according to the default values
			Parameter clParameter = getParameter("Prescaler");
			// Prescaler is preferred as the source; BaudRate is used only when it is absent, and
			// with neither the initial clockChange is skipped.
			if (clParameter == null) {
				clParameter = getParameter("BaudRate");
			}
			if (clParameter != null) {
				List<Parameter> clUpdateParamList = m_clUsartManager.clockChange(true);
				updateParameters(true, clParameter, clUpdateParamList);
			}
		}
	}
	
	public boolean restoreDefaultValues() { // Select default values from parameters and update manager
		// Set default values to parameters
		paramManager.restoreDefaultValuesParameters();
		paramManager.updateIpParameters();
		// Update manager
		if (m_clUsartManager != null) {
			m_clUsartManager.clockChange(false);
		}
		// Rebuild panel
		rebuild();
		return true;
	}
	
	@Override
	public IpParametersView clone() {
		return new UsartParametersView(m_clParameterManager, m_clUsartManager);
	}

	@Override
	public void verifyFieldAction(ParameterProperty clParameterProperty) {
		
		List<Parameter> clUpdateParamList = null;
		
		super.verifyFieldAction(clParameterProperty);
		
		// While the lock is set, apply() does nothing and save() returns false, so neither acts on
		// values this method is still updating.
		m_bLock = true;
		
		if (m_clUsartManager != null) {
			// Parameter source management
			Parameter clSourceParameter = clParameterProperty.getCorrespondingParameter();
			if (clSourceParameter != null) {
				switch (clSourceParameter.getName()) {
					case "BaudRate":
						m_clUsartManager.verifyMinMaxBaudRate(clSourceParameter);
						break;
						
					case "OverSampling":
						m_clUsartManager.verifyMinMaxBaudRate(getParameter("BaudRate"));
						RefParameter clRefParameter = m_clUsartManager.getIp().getRefParameter("BaudRate");
						savedParametersBeforePropertyChange.remove(clRefParameter);
						clUpdateParamList = m_clUsartManager.verifyValueBaudRate(this,clSourceParameter, false);
						break;
						
					case "Prescaler":
						clUpdateParamList = m_clUsartManager.verifyValuePrescaler(this, clSourceParameter, false);
						break;
						
					default: 
						break;
				}
				// Runs for every named source parameter; for names other than OverSampling and
				// Prescaler the list is null, so this only clears the dependency flags and
				// rebuilds.
				updateParameters(false, clSourceParameter, clUpdateParamList);
			}
		}				

		// Set Lock flag to false
		m_bLock = false;
	}
	
	@Override
	public void apply() {
		// Apply parameters 
		if (!m_bLock) {
			// Clearing here means dependency flags do not carry over to the next rebuild after
			// applying.
			m_clParamPropertyNameList.clear();
			super.apply();			
		}
	}
	
	@Override
	public boolean save() {
		if(!m_bLock) {
			return super.save();
		}
		return false;
	}

	protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> clParamPropertyList) {
		// Flag the properties changed due to a dependency
		if (m_clParamPropertyNameList != null) {
			for (String clParamPropertyName : m_clParamPropertyNameList) {
				ParameterProperty clParamProperty = getParamProperty(clParamPropertyList, clParamPropertyName);
				if (clParamProperty != null) {
					clParamProperty.setChangedDueToDependency(true);
				}
			}
		}
					
		// Invalidate the parameters reported by the manager
		if ((m_clUsartManager != null) && (m_clUsartManager.isErrorDetected())) {
			for (String clParamName:  m_clUsartManager.getParamInvalidList()) {
				Parameter clParam = getParameter(clParamName);
				if (clParam != null) {
					clParam.setValid(false);
				}
			}
		}
	}
	
	/**
	 * Update the list of parameters.
	 * @param bFirst Indicates if it's the first time that the method is called
	 * @param clSourceParameter Source parameter
	 * @param clUpdateParamList List of parameters to be updated
	 */
	private void updateParameters(boolean bFirst, Parameter clSourceParameter, List<Parameter> clUpdateParamList) {
		ParameterProperty clParameterProperty = null;

		// Cleared on each update, so only parameters changed by the latest update get the
		// dependency flag.
		m_clParamPropertyNameList.clear();
		if (clUpdateParamList != null) {
			for (Parameter clParam : clUpdateParamList) {
				paramManager.setParameter(clParam);
				// The source parameter itself and the initial constructor update are never flagged
				// as changed by a dependency.
				if ((!bFirst) &&	(clParam != clSourceParameter)){
					clParameterProperty = getProperty(clParam);
					if (clParameterProperty != null) {
						m_clParamPropertyNameList.add(clParameterProperty.getName());
					}
				}
			}
		}
				
		// Rebuild panel
		rebuild();
	}

	
	/**
	 * Get the parameter property that matches the specified name.
	 * @param clParamPropertyList List of property parameters
	 * @param sName Parameter name
	 * @return Parameter property that has the specified name
	 */
	private ParameterProperty getParamProperty(List<ParameterProperty> clParamPropertyList, String sName) {
		ParameterProperty clParamProperty = null;
		boolean bFound = false;
		// Returns the first property with that name, or null when none matches.
		for (int iIndex=0; ((iIndex < clParamPropertyList.size()) && (!bFound)); iIndex++) {
			if (sName.equals(clParamPropertyList.get(iIndex).getName())) {
				clParamProperty = clParamPropertyList.get(iIndex);
				bFound = true;
			}
		}
		return clParamProperty;
	}
}
