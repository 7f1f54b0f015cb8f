/*
 * Holds a directory's path and name with two growable lists, one of FileEntry objects and one of
 * child DirectoryEntry objects, filled through the add methods.
 */
package com.tcs.pdfsigner.mailer.dirbrowser;

import java.util.Vector;

class DirectoryEntry {

	private Vector files = null;

	private Vector directories = null;

	private String name = null;

	private String path = null;

	public DirectoryEntry(String pathName, String dirName) {
		files = new Vector();
		directories = new Vector();
		this.path = pathName;
		this.name = dirName;
	}

	public String getName() {
		return this.name;
	}

	public String getPath() {
		return this.path;
	}

	public void addFile(FileEntry file) {
		files.addElement(file);
	}

	public void addDirectory(DirectoryEntry dir) {
		directories.addElement(dir);
	}

	/**
	 * Returns the field itself, so callers see any later additions.
	 */
	public Vector getFiles() {
		return files;
	}

	public Vector getDirectories() {
		return directories;
	}
}
