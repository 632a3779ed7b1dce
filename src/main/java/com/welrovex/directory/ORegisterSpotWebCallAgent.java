/*
 * Web call agent that registers a spot with the directory server from the request's six fields and
 * returns a reply holding the stored configuration.
 */
package com.welrovex.directory;

import com.welrovex.spot.OSpotConfig;
import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class ORegisterSpotWebCallAgent implements IWebCallAgent 
{
	@Override
	public Object service(OWebCall webcall, Object request) throws Exception 
	{
		ORegisterSpotWebCallRequest wcrequest = (ORegisterSpotWebCallRequest)request;
		OSpotConfig spotConfig = ODirectoryServer.getInstance().registerSpot(wcrequest.m_Domain, wcrequest.m_SpotId, wcrequest.m_IPAddress, wcrequest.m_Port, wcrequest.m_SpotMode, wcrequest.m_PubKey);
		ORegisterSpotWebCallReply reply = new ORegisterSpotWebCallReply();
		reply.m_SpotConfig = spotConfig;
		return reply;
	}
}
