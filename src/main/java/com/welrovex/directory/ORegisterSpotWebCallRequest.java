/*
 * Holds the six values passed unchanged to the directory server's registerSpot.
 */
package com.welrovex.directory;

public class ORegisterSpotWebCallRequest
{
	String m_Domain;
	String m_SpotId;
	String m_IPAddress;
	int m_Port;
	int m_SpotMode;
	String m_PubKey;
	
	public ORegisterSpotWebCallRequest()
	{
		
	}
}
