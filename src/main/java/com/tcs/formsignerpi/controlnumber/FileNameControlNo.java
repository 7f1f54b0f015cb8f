/*
 * Makes the control number from the configured file name by cutting off its last extension;
 * getControlNumber gives null until initialize has succeeded.
 */
package com.tcs.formsignerpi.controlnumber;

import com.tcs.pdfsigner.controlnumber.ControlNumberConfig;
import com.tcs.pdfsigner.controlnumber.ControlNumberGenerator;

/**
 * The default generator: the control number is the file name without its extension.
 */
public class FileNameControlNo implements ControlNumberGenerator {

	private String controlNumber;

	public Boolean initialize(ControlNumberConfig config) {
		String fileName = config.getFileName();
		if (fileName == null || fileName.trim().length() <= 0) {
			return false;
		}
		int dot = fileName.lastIndexOf('.');
		// Requiring dot > 0 keeps a leading-dot name whole, so ".pdf" stays ".pdf" while "a.b.pdf"
		// gives "a.b".
		controlNumber = dot > 0 ? fileName.substring(0, dot) : fileName;
		return true;
	}

	public String getControlNumber() {
		return controlNumber;
	}
}
