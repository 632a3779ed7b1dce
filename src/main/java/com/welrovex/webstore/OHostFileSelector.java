/*
 * FileFilter for File.listFiles that keeps only directories or only regular files, depending on
 * the type constant passed in. m_Type is public and can be changed later.
 */
package com.welrovex.webstore;

import java.io.File;
import java.io.FileFilter;

public class OHostFileSelector implements FileFilter
{
	public static final int TYPE_DIR_SELECTOR = 1;
	public static final int TYPE_FILE_SELECTOR = 2;
	
	
	public int m_Type = 0;
	
	public OHostFileSelector(int type)
	{
		m_Type = type;
	}
	
	public boolean accept(File file)
	{
		// Any other type, including the default 0, rejects every file.
		switch (m_Type)
		{
			case TYPE_DIR_SELECTOR: return (file.isDirectory());
				
			case TYPE_FILE_SELECTOR: return (file.isFile());
			
			default: return false;
		}					
	}
}
