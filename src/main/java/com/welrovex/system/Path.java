/*
 * Resolves two base directories from system properties once each, caching the result in static
 * fields and falling back to fixed paths when the candidate does not exist; getValidSmartPath
 * probes drive letters for an existing path.
 */
package com.welrovex.system;

import java.io.File;

public class Path 
{
	private static String g_WelrovexDir = null;
	private static String g_CalvanexJ2meDir = null;
	
	public static String getWelrovexDirectory() 
	{
		if (g_WelrovexDir == null) 
		{
			String strDir = System.getProperty("welrovex.dir");
			if (strDir == null || strDir.length() == 0)
			{
        strDir = System.getProperty("user.dir");
        // Strips the four-character "\bin" suffix, so "d:\welrovex\bin" becomes "d:\welrovex".
        if (strDir.endsWith("\\bin"))
        	strDir = strDir.substring(0, strDir.length() - 4);
			}
			boolean tExists = (new File(strDir)).exists();
			g_WelrovexDir = (tExists ? strDir : "c:/welrovex");
		}
		return g_WelrovexDir;
	}
  
	public static String getCalvanexJ2meDirectory() 
	{
		if (g_CalvanexJ2meDir == null) 
		{
			String strDir = System.getProperty("calvanex.j2me.dir");
			if (strDir == null || strDir.length() == 0)
        strDir = System.getProperty("user.j2me.dir");
			// Both properties may be unset, so null is checked before building the File.
			boolean tExists = strDir != null && (new File(strDir)).exists();
			g_CalvanexJ2meDir = (tExists ? strDir : "c:/calvanex_j2me");
		}
		return g_CalvanexJ2meDir;
	}
	
	public static String getValidSmartPath(String strPostfix)
	{
		// try drives c: and d: in turn
		for (char chDrive = 'c'; chDrive < 'e'; chDrive++)
		{
			// Tries "c:" then "d:" plus the postfix, returning the first that exists, else null.
			String strPath = chDrive + ":" + strPostfix;
			File f = new File(strPath);
			if (f.exists())
				return strPath;
		}
		return null;
	}
  
}
