/*
 * On every session start, creates a fresh proxy session listener and attaches it to that session,
 * ignoring the other arguments, so no listener is shared between sessions.
 */
package com.welrovex.pool;

import com.welrovex.server.IOHTTPServiceListener;
import com.welrovex.server.OHTTPProxySessionListener;
import com.welrovex.server.OHTTPServiceSession;

public class OHTTPProxyServiceBrokerPool implements IOHTTPServiceListener
{

	@Override
	public void onSessionBegin(OHTTPServiceSession session, String op,
			String obj, String http_ver) {
		OHTTPProxySessionListener broker = new OHTTPProxySessionListener();
		session.addListener(broker);
	}

}
