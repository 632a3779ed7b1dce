/*
 * Holds a proxied reply's status line, header lines and body bytes.
 */
package com.welrovex.proxy;

public class OHTTPReply {

	String m_ReplyStatus;
	String[] m_Headers;
	byte[] m_Content;

	public OHTTPReply(String status, String[] headers, byte[] content) {
		m_ReplyStatus = status;
		m_Headers = headers;
		m_Content = content;
	}

}
