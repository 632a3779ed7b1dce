package com.welrovex.server;

import com.welrovex.system.OMessageAddress;

/**
 * The portal's HTTP service: each request whose object is a portal address ("/~P.H.S/..." or a
 * full "http:" URL) gets its message address, which the web host's broker reads.
 */
public class OCalvaNexService extends OHTTPService
{
	public OCalvaNexService(int port, OServiceContext context)
	{
		super(port, context);
	}

	void onRequestCommand(OHTTPServiceSession session, String op, String obj, String http_ver) throws Exception
	{
		int pathbegin = obj.startsWith("http:") ? obj.indexOf('/', 7) : 0;
		if(pathbegin >= 0 && obj.startsWith("/~", pathbegin))
		{
			session.setMessageAddress(new OMessageAddress(obj));
		}
		super.onRequestCommand(session, op, obj, http_ver);
	}
}
