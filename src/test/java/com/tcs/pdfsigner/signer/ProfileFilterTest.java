/*
 * Checks that ProfileFilter.selectProfile offers the .profile files of Config.PROFILE_DIR and
 * returns the one whose option number is read from standard input. The test builds its own list of
 * the names in folder.list() order, types 2 and expects the second of them. It swaps System.in and
 * System.out and restores both in finally.
 */
package com.tcs.pdfsigner.signer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.tcs.pdfsignerapi.Config;

/**
 * Config.PROFILE_DIR is relative to the working directory, so the profiles are made there and
 * removed afterwards, with the folder itself if the test made it.
 */
class ProfileFilterTest {

	@Test
	void selectsProfileByOptionNumber() throws Exception {
		File folder = new File(Config.PROFILE_DIR);
		// mkdirs returns true only when it made the folder, so cleanup removes the folder only in
		// that case.
		boolean madeFolder = folder.mkdirs();
		File first = new File(folder, "alpha.profile");
		File second = new File(folder, "Beta.profile");
		// Lacks the .profile suffix, so it must not be offered as an option.
		File other = new File(folder, "notes.txt");
		InputStream savedIn = System.in;
		PrintStream savedOut = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			assertTrue(first.createNewFile() && second.createNewFile() && other.createNewFile());
			List<String> listed = new ArrayList<String>();
			for (String name : folder.list()) {
				if (name.endsWith(".profile"))
					listed.add(name.substring(0, name.length() - ".profile".length()));
			}

			System.setIn(new ByteArrayInputStream("2\n".getBytes()));
			System.setOut(new PrintStream(printed, true));
			String selected = new ProfileFilter().selectProfile();
			System.setOut(savedOut);

			assertEquals(listed.get(1), selected);
			// The printed menu shows the number, a tab and the name in lower case, so Beta.profile
			// appears as beta.
			assertTrue(printed.toString().contains("2\t" + selected.toLowerCase()));
		} finally {
			System.setIn(savedIn);
			System.setOut(savedOut);
			first.delete();
			second.delete();
			other.delete();
			if (madeFolder)
				folder.delete();
		}
	}
}
