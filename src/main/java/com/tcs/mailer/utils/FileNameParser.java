package com.tcs.mailer.utils;

/**
 * Retrieves the user Id from a file name of the form
 * "&lt;prefix&gt;_&lt;Id&gt;.&lt;extension&gt;".
 *
 */
public class FileNameParser {

	String userId = null;

	/**
	 * This method takes the Id as the text after the last '_' up to the
	 * extension.
	 * 
	 * @param fileName - file name without directories
	 * @return true when a non-blank Id is found
	 */
	public boolean parse(String fileName) {
		userId = null;
		if (fileName == null)
			return false;
		int start = fileName.lastIndexOf('_');
		if (start < 0)
			return false;
		int end = fileName.lastIndexOf('.');
		if (end <= start)
			end = fileName.length();
		String id = fileName.substring(start + 1, end).trim();
		if (id.length() <= 0)
			return false;
		userId = id;
		return true;
	}

	public String getUserId() {
		return userId;
	}
}
