/*
 * Default message payload with the same synchronized header fields, where agent and session ID
 * both start empty, plus a public untyped content slot.
 */
package com.welrovex.webcall;

public class ODefaultWebCallMessageContent implements IWebCallMessageContent {

	public String m_Agent = "";
	
	public String m_SessionID = "";
	
	public int m_CallState;
	
	/**
	 * Holds the caller's request or the agent's reply object; no accessor or lock guards it.
	 */
	public Object m_Content;

	public synchronized String getAgent() {
		return m_Agent;
	}

	public synchronized void setAgent(String agent) {
		m_Agent = agent;
	}

	public synchronized String getSessionID() {
		return m_SessionID;
	}

	public synchronized void setSessionID(String sessionid) {
		m_SessionID = sessionid;
	}
	
	public synchronized int getCallState() {
		return m_CallState;
	}

	public synchronized void setCallState(int callstate) {
		m_CallState = callstate;
	}
}
