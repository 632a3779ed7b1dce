/*
 * Carries one forwarded request and is the meeting point between the waiting session thread and
 * whatever sets the reply. The getter, the setter and idle all use this object's monitor.
 */
package com.welrovex.proxy;

public class OHTTPRequest {

	String m_TargetAddress;
	String m_RequestOp;
	String m_RequestObj;
	String m_HTTPVer;
	String[] m_Headers;
	byte[] m_Content;
	OHTTPReply m_Reply;

	public OHTTPRequest(String target_address, String op, String obj,
			String http_ver, String[] headers, byte[] content) {
		m_TargetAddress = target_address;
		m_RequestOp = op;
		m_RequestObj = obj;
		m_HTTPVer = http_ver;
		m_Headers = headers;
		m_Content = content;
		m_Reply = null;
	}

	public synchronized OHTTPReply getReply() {
		return m_Reply;
	}

	public synchronized void setReply(OHTTPReply reply) {
		m_Reply = reply;
	}

	public void idle(long msec) {
		try {
			synchronized (this) {
				// An interrupt is swallowed; the caller's polling loop decides whether to wait
				// again.
				wait(msec);
			}
		} catch (InterruptedException e) {
		}
	}

}
