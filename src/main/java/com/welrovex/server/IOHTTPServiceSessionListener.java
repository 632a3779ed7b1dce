/*
 * Callbacks through which a session passes a parsed HTTP request to a handler: the command line,
 * each header, body content, then completion.
 */
package com.welrovex.server;

public interface IOHTTPServiceSessionListener 
{
	void onRequestCommand(OHTTPServiceSession session, String op, String obj, String http_ver) throws Exception;

	void onRequestHeader(OHTTPServiceSession session, String name, String value) throws Exception;

	void onRequestContent(OHTTPServiceSession session, byte[] content, int begin, int len) throws Exception;

	void onRequestComplete(OHTTPServiceSession session) throws Exception;

}
