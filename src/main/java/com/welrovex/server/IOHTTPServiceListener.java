/*
 * Callback used to hand a new HTTP request session to a handler.
 */
package com.welrovex.server;

public interface IOHTTPServiceListener 
{
	void onSessionBegin(OHTTPServiceSession session, String op, String obj, String http_ver);
}
