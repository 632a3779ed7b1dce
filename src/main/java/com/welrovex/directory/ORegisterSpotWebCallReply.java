/*
 * Carries the spot configuration stored by the register web call agent.
 */
package com.welrovex.directory;

import com.welrovex.spot.OSpotConfig;

public class ORegisterSpotWebCallReply 
{
	OSpotConfig m_SpotConfig;
	
	public ORegisterSpotWebCallReply()
	{
		
	}

}
