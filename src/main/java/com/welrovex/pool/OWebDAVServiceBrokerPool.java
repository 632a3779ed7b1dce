/*
 * On every session start, creates a new WebDAV session listener and attaches it to that session,
 * ignoring the other arguments, so each session handles requests with its own instance.
 */
package com.welrovex.pool;

import com.welrovex.server.IOHTTPServiceListener;
import com.welrovex.server.OHTTPServiceSession;
import com.welrovex.server.OWebDAVServerSessionListener;

public class OWebDAVServiceBrokerPool implements IOHTTPServiceListener
{

	@Override
	public void onSessionBegin(OHTTPServiceSession session, String op,
			String obj, String http_ver) {
		OWebDAVServerSessionListener broker = new OWebDAVServerSessionListener();
		session.addListener(broker);
	}

}
