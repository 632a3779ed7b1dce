/*
 * Holds the documents of one folder as items of an OWebDocument, each put under the single string
 * Document with an empty value. newDocument, deleteDocument and the keyword methods edit those
 * items. onDocumentModified and onDocumentRestored forward notices for a named item to the same
 * document. save writes it under the user home joined with the folder path.
 */
package com.welrovex.webstore;

import java.io.Writer;

public class OFolder implements IFolder 
{
	String m_UserHome;
	String m_Path;
	OWebDocument m_Document;
	
	public OFolder(String userhome, String path, OWebDocument doc) throws Exception
	{
		m_UserHome = userhome;
		m_Path = path;
		m_Document = doc;
	}

	public OFolder(String userhome, String path) throws Exception
	{
		m_UserHome = userhome;
		m_Path = path;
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
	 * Ignores partition and returns the same list as listAllDocuments.
	 */
	public IItem[] listDocuments(String[] partition)
	{
		return listAllDocuments();
	}
	
	public byte[] unparse() throws Exception
	{
		return m_Document.unparse();
	}

	/**
	 * Uses the same comma-joined array format as the catalog writer, but over Document items
	 * instead of Folder items.
	 */
	public void writeJSON(Writer writer) throws Exception
	{
		writer.write("[");
		
		String[] list = new String[1];
		list[0] = "Document";		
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
	
	public OWebDocumentItem[] listAllDocuments()
	{
		String[] list = new String[1];
		list[0] = "Document";
		return m_Document.getModifiedItemsSince(list, 0);
	}
	
	public void save() throws Exception
	{
		// User home bob and path /docs/ give /bob/docs/.folder.
		m_Document.save("/" + m_UserHome + (m_Path.startsWith("/") ? "" : "/") + m_Path + ".folder");
	}

	public void newDocument(String name) throws Exception
	{
		byte[] value = new byte[0];
		
		String[] list = new String[1];
		list[0] = "Document";		
		
		m_Document.putItem(name, value, list);
	}

	public void deleteDocument(String name) throws Exception
	{
		m_Document.removeItem(name);
	}

	public void onDocumentModified(String name) throws Exception
	{
		m_Document.onItemModified(name);
	}

	/**
	 * Unlike onDocumentModified, this passes the caller's last_modified value through to the
	 * document.
	 */
	public void onDocumentRestored(String name, long last_modified) throws Exception
	{
		m_Document.onItemRestored(name, last_modified);		
	}

	public String[] listDocumentKeywords(String name) throws Exception
	{
		return m_Document.listItemKeywords(name);
	}
	
	public void addDocumentKeywords(String name, String[] keywords) throws Exception
	{
		m_Document.addItemKeywords(name, keywords);
	}

	public void removeDocumentKeywords(String name, String[] keywords) throws Exception
	{
		m_Document.removeItemKeywords(name, keywords);	
	}
}
