/*
 * Accepts file names ending in .pdf in any letter case, ignoring surrounding spaces, and adds each
 * accepted name's full path to files on every call.
 */
package com.tcs.pdfsigner.signer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

class PdfFileFilter implements FilenameFilter
{	
	
	List files = null;
	
	PdfFileFilter()
	{
		files = new ArrayList();
	}

	public boolean accept( File dir , String filename )
	{
		boolean retval = false;
		retval = filename.trim().toUpperCase().endsWith( ".PDF" );

		if(retval)
		{
			files.add(dir+File.separator+filename); 
		} 
		return retval;
	}
	
	public List getFiles()
	{
		return files;
	}
}
