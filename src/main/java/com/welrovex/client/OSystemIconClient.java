/*
 * Resolves the icon path for a file and looks up shortcut targets through the system-icon host
 * (host id 3). Icons are cached as PNG files named after the extension in a temp folder under
 * ResourceManager.g_RsrcDir, and the constructor empties that folder. getFileIcon tries the cache
 * first, then conversion, then a copy of the generic icon. Shortcuts are loaded lazily on the
 * first lookup.
 */
package com.welrovex.client;

import com.welrovex.system.ResourceManager;

import java.io.File;
import java.util.ArrayList;

public class OSystemIconClient extends OClient {
	public static final String DIR_FILETYPE_ICON = "/temp";
	public static final String DIR_SHORTCUT_ICON = "/temp";

	public static final String ICON_GENERIC_FILE = "/com/welrovex/icons/ODocument16.png";

	public static final int HOSTID_SYSTEMICON = 3;

	public static final int OP_CONVERT_SHORTCUT_ICON = 1;
	public static final int OP_CONVERT_FILETYPE_ICON = 2;
	public static final int OP_EXTRACT_ALL_ICONS = 3;
	public static final int OP_EXTRACT_ICON = 4;

	private ArrayList m_Shortcuts;
	public int m_IconBackgroundColor;
	public int m_IconSize = 16;

	public OSystemIconClient()
	{
		deleteAllTempFiles();
	}

	/**
	 * File.listFiles returns null when the folder is missing or is not a directory; in that case
	 * nothing is deleted. Files that fail to delete are skipped without notice.
	 */
	public void deleteAllTempFiles() {
		File folder = new File(ResourceManager.g_RsrcDir+DIR_FILETYPE_ICON);
		File[] file = folder.listFiles();
		if(file==null) { return; }
		for(int i = 0; i < file.length; i++) {
			file[i].delete();
		}
	}

	public String getFileIcon(String path)
		throws Exception
	{
		// The extension is whatever follows the last dot, lowercased, so "Report.PDF" maps to
		// "/temp/ospdf.png". A path with no dot, or one ending in a dot, gets the generic icon.
		int i = path.lastIndexOf('.');
		if(i==-1) {
			return ICON_GENERIC_FILE;
		}
		String filetype = path.substring(i+1).toLowerCase();
		if(filetype.length()==0) { return ICON_GENERIC_FILE; }
		String iconpath = DIR_FILETYPE_ICON+"/os"+filetype+".png";
		if(ResourceManager.getSystemInstance().isAvailable(iconpath)) {
			return iconpath;
		}
		// Conversion gets the absolute file path under g_RsrcDir, while availability is checked
		// with the path relative to that directory.
		convertFiletypeIcon(filetype,ResourceManager.g_RsrcDir+iconpath);
		if(ResourceManager.getSystemInstance().isAvailable(iconpath)) {
			return iconpath;
		}
		// When no converted icon appears, the generic icon is copied under the extension's name,
		// so the next call for that extension is served by the first check.
		ResourceManager.getSystemInstance().copyFile(ICON_GENERIC_FILE,iconpath);
		return iconpath;
	}

	public String getShortcutTargetPath(String path)
		throws Exception
	{
		// The list is filled on the first call only. The lookup is a linear search with an exact,
		// case-sensitive match, and it returns null when no shortcut has that path.
		if(m_Shortcuts==null) { loadShortcuts(); }
		int n = m_Shortcuts.size();
		for(int i = 0; i < n; i++) {
			OShortcut shortcut = (OShortcut)m_Shortcuts.get(i);
			if(shortcut.m_Path.equals(path)) {
				return shortcut.m_TargetPath;
			}
		}
		return null;
	}

	private void loadShortcuts() throws Exception {
		m_Shortcuts = new ArrayList();
	}

	public void convertFiletypeIcon(String ext, String pngfile)
		throws Exception
	{
	}
}
