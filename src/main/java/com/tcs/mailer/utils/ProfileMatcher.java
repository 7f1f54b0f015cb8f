package com.tcs.mailer.utils;

import com.tcs.pdfsigner.signer.ProfileFilter;
import com.tcs.pdfsignerapi.ApiSettings;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Finds the profile a file belongs to from the prefix of its name, for
 * example "payslip_1002.pdf" belongs to the profile "payslip".
 *
 */
public class ProfileMatcher {

	static Logger logger = Logger.getLogger(ProfileMatcher.class);

	/**
	 * Name of the profile found by the last call of matches, null when none matched.
	 */
	String subfolder = null;

	/**
	 * This method checks whether the name begins with the name of a profile
	 * in the profile directory followed by '_', ignoring case. When several
	 * profiles match, the longest name wins.
	 * 
	 * @param name - file name
	 * @return true when a profile matches
	 */
	public boolean matches(String name) {
		subfolder = null;
		if (name == null || ApiSettings.profileDirectory == null) {
			logger.error("Profile directory or file name is not available.");
			return false;
		}
		List profiles = new ProfileFilter().listProfiles(new File(ApiSettings.profileDirectory));
		if (profiles == null) {
			logger.error("Profile directory " + ApiSettings.profileDirectory + " is not available.");
			return false;
		}
		String lowerName = name.toLowerCase();
		for (Iterator it = profiles.iterator(); it.hasNext();) {
			String profile = (String) it.next();
			if (lowerName.startsWith(profile.toLowerCase() + "_")
					&& (subfolder == null || profile.length() > subfolder.length())) {
				subfolder = profile;
			}
		}
		return subfolder != null;
	}

	/**
	 * This method returns the name of the matched profile
	 * 
	 * @return profile name, null when nothing matched
	 */
	public String getSubfolder() {
		return subfolder;
	}
}
