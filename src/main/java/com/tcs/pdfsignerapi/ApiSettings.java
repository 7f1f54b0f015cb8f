package com.tcs.pdfsignerapi;

/**
 * Settings of the API that a caller may change.
 */
public class ApiSettings {

	/**
	 * Folder of the <name>.profile files; starts as Config.PROFILE_DIR.
	 */
	public static String profileDirectory = Config.PROFILE_DIR;
}
