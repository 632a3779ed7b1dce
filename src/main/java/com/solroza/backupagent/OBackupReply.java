/*
 * Reply to a backup request: status, archive path and description fields.
 */
package com.solroza.backupagent;

public class OBackupReply
{

	EBackupStatus m_Status;
	String m_ArchivePath;
	String m_Description;

	public String toXML()
	{
		return null;
	}

	public void fromXML(String xml)
	{

	}
}
