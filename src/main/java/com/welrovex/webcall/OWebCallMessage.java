/*
 * Wraps one message payload and converts it to and from bytes. The payload is rendered to XML by
 * the shared XStream manager, and the XML string is encoded by OTypeCoder. Header accessors
 * delegate to whichever payload setMessageContent or fromBytes last installed.
 */
package com.welrovex.webcall;

import com.welrovex.client.OTypeCoder;
import com.welrovex.xstream.XStreamManager;

public class OWebCallMessage {

	private IWebCallMessageContent m_MessageContent = new ODefaultWebCallMessageContent();
	
	/**
	 * The XML is refreshed on each set and again in toBytes, so header changes made after a set
	 * are still sent.
	 */
	private String m_MessageXML = XStreamManager.getInstance().toXML(m_MessageContent);
	
	public OWebCallMessage()
	{
		
	}
	
	public synchronized void setMessageContent(IWebCallMessageContent msgcontent)
	{
		m_MessageContent = msgcontent;
		
		m_MessageXML = XStreamManager.getInstance().toXML(m_MessageContent);
	}
	
	public synchronized IWebCallMessageContent getMessageContent()
	{
		return m_MessageContent;
	}
	
	public synchronized byte[] toBytes()
	{
		m_MessageXML = XStreamManager.getInstance().toXML(m_MessageContent);
		
		return OTypeCoder.toBytes(m_MessageXML); 
	}
	
	public synchronized void fromBytes(byte[] content)
	{
		m_MessageXML = OTypeCoder.toString(content);
		
		// The XML must decode to an IWebCallMessageContent implementation, or the cast throws
		// ClassCastException.
		m_MessageContent = (IWebCallMessageContent)XStreamManager.getInstance().fromXML(m_MessageXML);
	}
	
	public synchronized String getAgent()
	{
		return m_MessageContent.getAgent();
	}
	
	public synchronized void setAgent(String agent)
	{
		m_MessageContent.setAgent(agent);
	}
	
	public synchronized String getSessionID()
	{
		return m_MessageContent.getSessionID();
	}
	
	public synchronized void setSessionID(String sessionid)
	{
		m_MessageContent.setSessionID(sessionid);
	}
	
	public synchronized int getCallState()
	{
		return m_MessageContent.getCallState();
	}
	
	public synchronized void setCallState(int callstate)
	{
		m_MessageContent.setCallState(callstate);
	}
}
