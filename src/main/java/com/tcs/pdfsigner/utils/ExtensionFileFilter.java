/*
 * A Swing file-chooser filter that accepts directories and files whose extension, taken after the
 * last dot, is registered. Extensions are stored as lower-cased Hashtable keys and looked up
 * lower-cased, so matching ignores case. getDescription builds a label from the description and
 * the registered extensions and caches it; each setter that changes those inputs clears the cache.
 */
package com.tcs.pdfsigner.utils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

	private Hashtable extensions = null;
	private String description = null;
	private String cachedDescription = null;
	private boolean showExtensions = true;

	public ExtensionFileFilter() {
		
		this.extensions = new Hashtable();
		
	}

	public ExtensionFileFilter(String extension) {
		
		this(extension, null);
	}

	public ExtensionFileFilter(String extension, String description) {
		
		this();
		if (extension != null)
			addExtension(extension);
		if (description != null)
			setDescription(description);
	}

	public ExtensionFileFilter(String[] filterExtension) {
		this(filterExtension, null);
	}

	public ExtensionFileFilter(String[] filterExtension, String description) {
		this();
		for (int loopCounter = 0; loopCounter < filterExtension.length; loopCounter++) {
			addExtension(filterExtension[loopCounter]);
		}
		if (description != null)
			setDescription(description);
	}

	@Override
	public boolean accept(File file) {
		if (file != null) {
			if (file.isDirectory())
				return true;
			if (extensionOf(file) != null
					&& extensions.get(extensionOf(file)) != null)
				return true;
		}
		return false;
	}

	public String extensionOf(File file) {
		if (file != null) {
			String filePath = file.getName();
			int dotPosition = filePath.lastIndexOf('.');
			// A dot at the start or at the end yields no extension: '.profile' and 'file.' are
			// rejected, while 'a.PDF' gives pdf.
			if (dotPosition > 0 && dotPosition < filePath.length() - 1)
				return filePath.substring(dotPosition + 1).toLowerCase();
		}
		return null;
	}

	public void addExtension(String extension) {
		if (extensions == null)
			extensions = new Hashtable(5);
		extensions.put(extension.toLowerCase(), this);
		cachedDescription = null;
	}

	@Override
	public String getDescription() {
		if (cachedDescription == null) {
			if (description != null && !isShowExtensions())
				cachedDescription = description;
			else {
				// Without a description the label is only the list, e.g. '(.pdf, .txt)'; with
				// showExtensions off it is the description alone, and the list order follows
				// Hashtable key enumeration rather than insertion order.
				cachedDescription = (description == null) ? "(" : description
						+ " (";
				Enumeration extensionsDescription = extensions.keys();
				if (extensionsDescription.hasMoreElements()) {
					cachedDescription += "."
							+ extensionsDescription.nextElement();
					while (extensionsDescription.hasMoreElements())
						cachedDescription += ", "
								+ extensionsDescription.nextElement();
				}
				cachedDescription += ")";
			}
		}
		return cachedDescription;
	}

	public void setDescription(String description) {
		this.description = description;
		cachedDescription = null;
	}

	public void setShowExtensions(boolean showExtensions) {
		this.showExtensions = showExtensions;
		cachedDescription = null;
	}

	public boolean isShowExtensions() {
		return showExtensions;
	}
}
