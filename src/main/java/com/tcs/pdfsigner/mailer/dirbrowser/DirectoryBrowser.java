/*
 * Walks a directory tree from the path set before browse() and stores the result as a root
 * DirectoryEntry. Recursive calls share the root field, so every file at any depth is added to
 * that one entry, and each file is tagged with the path of its own directory.
 */
package com.tcs.pdfsigner.mailer.dirbrowser;

import java.io.File;

class DirectoryBrowser {

	private DirectoryEntry root = null;

	private String path;
	
	public void setPath(String path) {
		this.path = path;
	}

	public DirectoryBrowser() {		
	}

	public DirectoryEntry getRoot() {
		return root;
	}
	
	public void browse()
	{
		File f = new File(path);
		root = buildTree(f);
	}

	private DirectoryEntry buildTree(File pathFile) {
		if (!pathFile.exists()) {
			return null;
		}
		if (!pathFile.isDirectory()) {
			return null;
		}

		String pathName = pathFile.getPath();
		String dirName = pathFile.getName();

		if (root == null) {
			root = new DirectoryEntry(pathName, dirName);
		}

		String[] list = pathFile.list();

		for (int i = 0; i < list.length; i++) {
			File child = new File(pathName, list[i]);
			if (child.isFile()) {
				root.addFile(new FileEntry(pathName, list[i]));
			} else if (child.isDirectory()) {
				DirectoryEntry childEntry = buildTree(new File(pathName, list[i]));

				// Nested calls reuse the existing root and return it, so this check skips them and
				// no child directories are added.
				if (childEntry != null && childEntry != root) {
					root.addDirectory(childEntry);
				}
			}
		}
		return root;
	}
}
