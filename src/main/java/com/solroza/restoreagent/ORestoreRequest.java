/*
 * Restore request fields: restore type, a since time and a root folder path.
 */
package com.solroza.restoreagent;

public class ORestoreRequest
{
	
	ERestoreType m_Type;
	long m_Since;
	String m_FolderRootPath;

	public String toXML()
	{
		return null;
	}

	public void fromXML(String xml)
	{
	}
}
