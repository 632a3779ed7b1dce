/*
 * Holds the spot id that the get-config web call agent looks up.
 */
package com.welrovex.directory;

public class OGetSpotConfigWebCallRequest
{
	String m_SpotId;
	
	public OGetSpotConfigWebCallRequest()
	{
		
	}
}
