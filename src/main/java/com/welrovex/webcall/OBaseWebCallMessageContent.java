/*
 * Synchronized holder for the agent, session ID and call state of a message; the session ID starts
 * as an empty string, while the agent starts null.
 */
package com.welrovex.webcall;

public class OBaseWebCallMessageContent implements IWebCallMessageContent {

	String m_Agent;

	public synchronized String getAgent() {
		return m_Agent;
	}

	public synchronized void setAgent(String agent) {
		m_Agent = agent;
	}

	int m_CallState;

	public synchronized int getCallState() {
		return m_CallState;
	}

	public synchronized void setCallState(int callstate) {
		m_CallState = callstate;
	}

	String m_SessionID = "";
	
	public synchronized String getSessionID() {
		return m_SessionID;
	}
	
	public synchronized void setSessionID(String sessionid) {
		m_SessionID = sessionid;
	}
}
