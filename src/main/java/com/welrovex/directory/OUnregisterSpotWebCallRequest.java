/*
 * Holds the id of the spot that the unregister agent removes.
 */
package com.welrovex.directory;

public class OUnregisterSpotWebCallRequest
{
	String m_SpotId;
	
	public OUnregisterSpotWebCallRequest()
	{
		
	}

}
