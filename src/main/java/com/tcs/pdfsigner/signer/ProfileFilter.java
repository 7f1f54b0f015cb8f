/*
 * Finds the .profile files in the profile folder, prints them as numbered console options and
 * returns the name the user picks. accept() both filters and collects: each match adds its base
 * name to the shared profileNames list, which listProfiles returns.
 */
package com.tcs.pdfsigner.signer;

import com.tcs.pdfsignerapi.Config;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public class ProfileFilter implements FilenameFilter {

	List profileNames = new ArrayList();

	public boolean accept(File dir, String file) {

		String lowerName = file.trim().toLowerCase();
		// The suffix check ignores case, so "Bank.PROFILE" yields "Bank".
		boolean accepted = lowerName.endsWith(".profile");

		if (accepted) {
			String profileName = file.substring(0, lowerName.indexOf(".profile"));
			profileNames.add(profileName);
		}

		return accepted;
	}

	public List listProfiles(File folder) {

		if (!folder.isDirectory())
			return null;

		String[] files = folder.list();

		for (String filename : files) {
			accept(folder, filename);
		}

		// The same list is returned on every call, so a second call on one instance appends the
		// names again.
		return profileNames;
	}

	public static void main(String[] args) {
		String s = new ProfileFilter().selectProfile();
		System.out.println(s);
	}

	public String selectProfile() {
		String profiles = Config.PROFILE_DIR;

		List profileNames = listProfiles(new File(profiles));
		int optionNumber = 1;
		System.out.println();
		System.out.println("Select a Profile : ");
		System.out.println("Option\tProfile Name");
		for (Iterator it = profileNames.iterator(); it.hasNext();) {

			System.out.println(optionNumber + "\t" + ((String) it.next()).toLowerCase());
			optionNumber++;
		}
		Scanner scanner = new Scanner(System.in);
		System.out.print("Enter the option number : ");
		String inString = scanner.next();
		// Options start at 1. Non-numeric input throws NumberFormatException, and an out-of-range
		// number throws IndexOutOfBoundsException. The returned name keeps its original case,
		// although the menu shows it in lowercase.
		int option = Integer.parseInt(inString);
		String selection = (String) profileNames.get(option - 1);

		return selection;
	}

}
