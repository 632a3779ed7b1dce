/*
 * Carries one spot configuration back from the get-config web call agent.
 */
package com.welrovex.directory;

import com.welrovex.spot.OSpotConfig;

public class OGetSpotConfigWebCallReply 
{
	OSpotConfig m_SpotConfig;
	
	public OGetSpotConfigWebCallReply()
	{
		
	}
}
