/*
 * Header fields that every web call message payload carries: target agent name, session ID and
 * numeric call state.
 */
package com.welrovex.webcall;

public interface IWebCallMessageContent {

	public String getAgent();

	public void setAgent(String agent);
	
	public String getSessionID();
	
	public void setSessionID(String sessionid);

	public int getCallState();

	public void setCallState(int callstate);
}
