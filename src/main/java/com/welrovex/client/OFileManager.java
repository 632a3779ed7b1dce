/*
 * Sends file requests to the file-manager host at ORequestBroker.HOSTID_FILEMANAGER: listing
 * drives and folder contents, loading, copying and deleting files, and naming temporary files.
 * Listings come back as a run of strings ended by an empty one. getParentFolder and getFilename
 * only split a path locally and send no request.
 */
package com.welrovex.client;

import java.util.ArrayList;

public class OFileManager extends OClient
{
	public final static int OP_LIST_DRIVES = 1;
	public final static int OP_LIST_FOLDERS = 2;
	public final static int OP_LIST_FILES = 3;
	public final static int OP_LIST_FOLDERS_AND_FILES= 4;
	public final static int OP_LOAD_FILE = 5;
	public final static int OP_GET_TEMP_FILENAME = 6;
	public final static int OP_CAN_WRITE_FILE = 7;
	public final static int OP_DELETE_FILE = 8;
	public final static int OP_COPY_FILE = 9;

	public String[] listDrives() throws Exception
	{
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, OP_LIST_DRIVES);
		ArrayList list = new ArrayList();
		while (true)
		{
			// Reads names until the empty string that ends the list.
			String s = readString();
			if (s.equals(""))
				break;
			list.add(s);
		}
		String drives[] = new String[list.size()];
		list.toArray(drives);
		return drives;
	}

	public String[] listFolders(String folder) throws Exception
	{
		return listItems(folder, OP_LIST_FOLDERS);
	}

	public String[] listFiles(String folder) throws Exception
	{
		return listItems(folder, OP_LIST_FILES);
	}

	public String[] listFoldersAndFiles(String folder) throws Exception
	{
		return listItems(folder, OP_LIST_FOLDERS_AND_FILES);
	}

	private String[] listItems(String folder, int opcode) throws Exception
	{
		String prefix;
		// With folder C:\data the search path becomes C:\data\*.*, and each returned name is
		// joined to C:\data\. Names ending in a dot, such as "." and "..", are skipped, and the
		// empty string ends the loop.
		if (folder.endsWith("\\"))
			prefix = folder;
		else
			prefix = folder + "\\";
		String search_path = prefix + "*.*";
		writeString(search_path);
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, opcode);
		ArrayList list = new ArrayList();
		while (true)
		{
			String s = readString();
			if ( s.endsWith("." ))
				continue;
			if (s.equals(""))
				break;
			list.add(prefix + s);
		}
		String folders[] = new String[list.size()];
		list.toArray(folders);
		return folders;
	}

	public byte[] loadFile(String file) throws Exception
	{
		writeString(file);
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, OP_LOAD_FILE);
		return readBinaryFile();
	}

	public String getTempFilename(String ext) throws Exception
	{
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, OP_GET_TEMP_FILENAME);
		// The host returns a base name and ".ext" is added here, so deleteTempFile can get the
		// base back by cutting at the last dot.
		return readString()+"."+ext;
	}

	public String getParentFolder(String src) throws Exception
	{
		// A backslash takes precedence, and '/' is searched only when there is none; for example
		// "a\b.txt" gives "a", and a path with neither separator gives "".
		int i = src.lastIndexOf('\\');
		if (i == -1)
		{
		   i = src.lastIndexOf('/');
		   if (i == -1)
		      return "";
		}
		return src.substring(0,i);
	}

	public String getFilename(String src) throws Exception
	{
		// Same separator rule as getParentFolder; a path with neither separator is returned whole.
		int i = src.lastIndexOf('\\');
		if (i == -1)
		{
		   i = src.lastIndexOf('/');
		   if (i == -1)
		      return src;
		}
		return src.substring(i+1);
	}

	public boolean canWriteFile(String src) throws Exception
	{		
		writeString(src);
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, OP_CAN_WRITE_FILE);
		int i = readInt();
		// Only a reply of exactly 1 means the file can be written.
		return (i == 1);
	}

	public void deleteFile(String src) throws Exception
	{
		writeString(src);
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, OP_DELETE_FILE);		
	}

	public void deleteTempFile(String src) throws Exception
	{
		writeString(src);
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, OP_DELETE_FILE);		
		// Next deletes the same path without its last extension, which is the base name
		// getTempFilename got from the host; src must contain a dot, or substring throws.
		int i = src.lastIndexOf(".");
		writeString(src.substring(0,i));
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, OP_DELETE_FILE);
	}

	public void copyFile(String src, String target) throws Exception
	{
		writeString(src);
		writeString(target);
		submitRequest(ORequestBroker.HOSTID_FILEMANAGER, OP_COPY_FILE);		
	}
}
