/*
 * Checked exception that carries the web call whose wait for a reply timed out.
 */
package com.welrovex.webcall;

public class OWebCallTimeoutException extends Exception {

	OWebCall m_WebCall;
	
	public OWebCallTimeoutException(OWebCall webcall)
	{
		m_WebCall = webcall;
	}
	
	public OWebCall getWebCall()
	{
		return m_WebCall;
	}
}
