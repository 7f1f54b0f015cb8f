package com.tcs.pdfsignerapi;

/**
 * Fixed locations of the API.
 */
public class Config {

	/**
	 * Folder of the <name>.profile files, under the working directory.
	 */
	public static final String PROFILE_DIR = "profiles";
}
