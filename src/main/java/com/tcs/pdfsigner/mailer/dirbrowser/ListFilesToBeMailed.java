/*
 * Browses an output folder and returns the full paths of files whose directory path ends in
 * "Signed", such as c:/output/abc/Signed/x.pdf.
 */
package com.tcs.pdfsigner.mailer.dirbrowser;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ListFilesToBeMailed {

	public ListFilesToBeMailed() {

	}

	public List listSignedFiles(String outputDir) {
		List list = new Vector();

		FileEntry fileEntry = null;
		String directory = null;
		String fileName = null;

		DirectoryBrowser browser = new DirectoryBrowser();
		browser.setPath(outputDir);
		browser.browse();
		DirectoryEntry root = browser.getRoot();

		// A missing or non-directory path leaves root null, so the result is an empty list.
		if (root != null) {
			Vector files = root.getFiles();

			for (Iterator it = files.iterator(); it.hasNext();) {
				fileEntry = (FileEntry) it.next();
				directory = fileEntry.getDirectory();
				fileName = fileEntry.getName();
				// The case-sensitive suffix test applies to directories at any depth below
				// outputDir.
				if (directory.endsWith("Signed")) {
					list.add(directory + File.separator + fileName);
				}
			}
		}
		return list;
	}

	public static void main(String[] args) {
		ListFilesToBeMailed l = new ListFilesToBeMailed();
		l.listSignedFiles("c:/output");
	}

}
