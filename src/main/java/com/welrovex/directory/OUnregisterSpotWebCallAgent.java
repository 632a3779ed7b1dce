/*
 * Web call agent that removes a spot's entry from the directory server and replies with status OK;
 * a failure throws before the reply is built.
 */
package com.welrovex.directory;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class OUnregisterSpotWebCallAgent implements IWebCallAgent
{
	
	public OUnregisterSpotWebCallAgent()
	{
		
	}

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception 
	{
		OUnregisterSpotWebCallRequest wcrequest = (OUnregisterSpotWebCallRequest)request;
		ODirectoryServer.getInstance().unregisterSpot(wcrequest.m_SpotId);
		OUnregisterSpotWebCallReply reply = new OUnregisterSpotWebCallReply();
		reply.m_Status = "OK";
		return reply;
	}
}
