package com.tcs.pdfsigner.controlnumber;

/**
 * Makes the control number printed on a signed page. The class is named in the profile
 * (Control_No_Class) and created by reflection, so it needs a public no-argument constructor.
 */
public interface ControlNumberGenerator {

	/**
	 * @return true when a number can be made for this configuration
	 */
	Boolean initialize(ControlNumberConfig config);

	String getControlNumber();
}
