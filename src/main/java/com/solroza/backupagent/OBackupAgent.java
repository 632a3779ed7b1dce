package com.solroza.backupagent;

import java.util.List;

/* 
 * A simple version of a Backup agent
 * It checks on a continuous loop whether a backup is due
 */
public class OBackupAgent
{
	/**
	 * Loop flag; it starts false, so run returns at once unless setLive(true) was called first.
	 */
	volatile boolean m_IsLive;

	public void run()
	{
		while(m_IsLive)
		{
			//see if it is time to do a backup by checking it every so often
			if(shouldDoBackup())
			{
				doBackup();
			}
		}
	}
	
	public void stop()
	{
		//clearing the live flag makes the run loop quit
		setLive(false);
	}
	
	/**
	 * Synchronized setter used by stop to clear the flag.
	 */
	public synchronized void setLive(boolean islive)
	{
		m_IsLive = islive;
	}	
	
	protected boolean shouldDoBackup()
	{
		return false;
	}
	
	protected void doBackup()
	{
	}
	
	/**
	 * Only the type is set; since and folder root stay at 0 and null.
	 */
	protected OBackupRequest createBackupRequest(EBackupType type)
	{
		OBackupRequest backup_request = new OBackupRequest();
		backup_request.setBackupType(type);		
		return backup_request;
	}
	
	protected List listWebCallURLsForApplicationBackupServices()
	{
		return null;
	}
	
}
