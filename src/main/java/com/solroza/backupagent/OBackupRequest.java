/*
 * Backup request with a type, a since time and a root folder path; the agent builds one with the
 * no-argument constructor, then sets the type.
 */
package com.solroza.backupagent;

public class OBackupRequest
{
	EBackupType m_BackupType;
	long m_Since;
	String m_FolderRootPath;

	public OBackupRequest(EBackupType type, long since, String folder_rootpath)
	{
		m_BackupType = type;
		m_Since = since;
		m_FolderRootPath = folder_rootpath;
	}

	public OBackupRequest()
	{
	}

	public void setBackupType(EBackupType backuptype)
	{
		m_BackupType = backuptype;
	}

	public String toXML()
	{
		return null;
	}

	public void fromXML(String xml)
	{
	}

	public void send()
	{

	}
}
