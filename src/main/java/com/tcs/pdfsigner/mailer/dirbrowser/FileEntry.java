/*
 * Pairs a file name with the path of the directory that holds it; both are fixed at construction.
 */
package com.tcs.pdfsigner.mailer.dirbrowser;

class FileEntry {

	private String directory = null;

	private String name = null;

	public FileEntry(String directory, String file) {
		this.directory = directory;
		this.name = file;
	}

	public String getName() {
		return this.name;
	}

	public String getDirectory() {
		return this.directory;
	}
}
