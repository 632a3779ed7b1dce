/*
 * Web call agent that reads the spot id from a get-config request and returns a reply holding that
 * spot's parsed configuration from the directory server.
 */
package com.welrovex.directory;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class OGetSpotConfigWebCallAgent implements IWebCallAgent
{
	public OGetSpotConfigWebCallAgent()
	{
		
	}

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception 
	{
		OGetSpotConfigWebCallRequest wcrequest = (OGetSpotConfigWebCallRequest)request;
		OGetSpotConfigWebCallReply reply = new OGetSpotConfigWebCallReply();
		reply.m_SpotConfig = ODirectoryServer.getInstance().getSpotConfig(wcrequest.m_SpotId);
		return reply;
	}
}
