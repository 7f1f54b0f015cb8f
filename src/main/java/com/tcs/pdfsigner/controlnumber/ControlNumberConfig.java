package com.tcs.pdfsigner.controlnumber;

/**
 * What a control number generator is given: the name of the file being signed.
 */
public class ControlNumberConfig {

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
