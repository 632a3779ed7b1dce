/*
 * Listener whose service writes nothing and returns 200, so every reply is empty.
 */
package com.welrovex.server;

import java.io.OutputStream;

public class OHTTPProxySessionListener extends ODefaultHTTPServerSessionListener {
	public OHTTPProxySessionListener()
	{
	}
	public int service(OutputStream reply) throws Exception{
		return 200;
	}
}
