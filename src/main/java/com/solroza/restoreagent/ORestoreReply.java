/*
 * Restore reply: a status and a description, with toXML and fromXML methods.
 */
package com.solroza.restoreagent;

public class ORestoreReply
{

	ERestoreStatus m_Status;
	String m_Description;

	public String toXML()
	{
		return null;
	}

	public void fromXML(String xml)
	{
	}

}
