/*
 * Holds the status text that the unregister agent sets to OK.
 */
package com.welrovex.directory;

public class OUnregisterSpotWebCallReply 
{
	String m_Status;
	
	public OUnregisterSpotWebCallReply()
	{
		
	}
	
}
