package com.tcs.pdfsigner.utils;

/**
 * Checked <code>Exception</code> carrying an error message.
 */
public class PdfSignerException extends Exception  {

	private static final long serialVersionUID = -4982947080568933775L;
	/**
	 * Carries only a message, with no cause attached.
	 */
	public PdfSignerException(String message){
		super(message);
	}
}
