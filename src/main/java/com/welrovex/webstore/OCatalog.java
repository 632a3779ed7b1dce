/*
 * Keeps a user's folder list inside one OWebDocument, where each folder is an item put with an
 * empty value under the single string Folder. newFolder, deleteFolder and the keyword methods edit
 * these items. listFolders, writeJSON and listSubFolders query them with 0 as the since value.
 * save writes the whole document to /<userhome>/.catalog.
 */
package com.welrovex.webstore;

import java.io.Writer;
import java.util.ArrayList;

public class OCatalog implements ICatalog 
{
	String m_UserHome;
	OWebDocument m_Document;
	
	public OCatalog(String userhome, OWebDocument doc) throws Exception
	{
		m_UserHome = userhome;
		m_Document = doc;
	}

	/**
	 * Starts from a freshly constructed OWebDocument instead of one passed in by the caller.
	 */
	public OCatalog(String userhome) throws Exception
	{
		m_UserHome = userhome;
		m_Document = new OWebDocument();
	}

	public String getName()
	{
		return m_Document.m_Name;
	}

	public long getLastModified()
	{
		return m_Document.m_LastModified;
	}
	
	/**
	 * The partition argument is not consulted; the result is the same Folder query that writeJSON
	 * emits.
	 */
	public IItem[] listFolders(String[] partition)
	{
		String[] list = new String[1];
		list[0] = "Folder";		
		return m_Document.getModifiedItemsSince(list, 0);
	}
	
	public byte[] unparse() throws Exception
	{
		return m_Document.unparse();
	}

	/**
	 * Commas go only between entries, so three folders produce [a,b,c] and a null query result
	 * produces [].
	 */
	public void writeJSON(Writer writer) throws Exception
	{
		writer.write("[");
		
		String[] list = new String[1];
		list[0] = "Folder";		
		OWebDocumentItem[] items = m_Document.getModifiedItemsSince(list, 0);
		
		if (items != null)
		{		
			for (int i=0;i<items.length;i++)
			{
				items[i].writePropsValueToJSON(writer);
				
				if (i<(items.length-1))
				{
					writer.write(",");
				}
			}
		}
		
		writer.write("]");
	}
	
	public void save() throws Exception
	{
		m_Document.save("/" + m_UserHome + "/.catalog");
	}

	public void newFolder(String path) throws Exception
	{
		byte[] value = new byte[0];
		
		String[] list = new String[1];
		list[0] = "Folder";		
		
		m_Document.putItem(path, value, list);
	}

	public OWebDocumentItem[] listSubFolders(String path) 
	{
		// Appending the slash makes /a match /a/b/ but not /ab/.
		if (!path.endsWith("/"))
		{
			path += "/";
		}
		
		String[] list = new String[1];
		list[0] = "Folder";
		
		OWebDocumentItem[] allfolders = m_Document.getModifiedItemsSince(list, 0);
		
		ArrayList subfolders = new ArrayList();
		
		for (int i=0;i<allfolders.length;i++)
		{
			OWebDocumentItem item = allfolders[i];
			
			if (item.m_Name.startsWith(path))
			{
				String subpath = item.m_Name.substring(path.length());
				
				// direct children only: the remaining path holds exactly one slash
				int firstslash = subpath.indexOf("/");
				
				// With path /a/, item /a/b/ leaves b/ and is kept. Item /a/b/c/ leaves b/c/ and is
				// dropped. Item /a/b leaves b, which has no slash, and is dropped.
				if (firstslash != -1)
				{
					int secondslash = subpath.indexOf("/", firstslash + 1);
					
					if (secondslash == -1)
					{
						subfolders.add(item);
					}
				}
			}
		}
		
		OWebDocumentItem[] items = new OWebDocumentItem[subfolders.size()];
		subfolders.toArray(items);
		
		return items;
	}
	
	public void deleteFolder(String path) throws Exception
	{
		m_Document.removeItem(path);
	}
	
	public String[] listFolderKeywords(String name) throws Exception
	{
		return m_Document.listItemKeywords(name);
	}
	
	public void addFolderKeywords(String name, String[] keywords) throws Exception
	{
		m_Document.addItemKeywords(name, keywords);
	}

	public void removeFolderKeywords(String name, String[] keywords) throws Exception
	{
		m_Document.removeItemKeywords(name, keywords);
	}
	
}
