/*
 * Tracks one request/reply exchange and its numeric state, on both the client and the server side.
 * A client builds it with a target host ("spot"), queues it with a client call center and waits
 * until its state reaches REPLY_PENDING. The server builds it from a decoded request, queues it as
 * inbound and later stores the agent's reply. State and session ID are mirrored into the reply
 * message, so serializing the reply tells the peer where the call stands.
 */
package com.welrovex.webcall;

public class OWebCall {

	/**
	 * The codes rise with progress; waitForReply treats any value at or above REPLY_PENDING as
	 * finished, and that includes all the error codes.
	 */
	public static final int CREATING = 0;
	public static final int SENDING = 1;
	public static final int PROCESSING = 3;
	public static final int REPLY_PENDING = 4;
	public static final int COMPLETED = 7;
	public static final int ERROR_WHILE_CREATING = 8;
	public static final int ERROR_WHILE_SENDING = 9;
	public static final int ERROR_BEFORE_PROCESSING = 10;
	public static final int ERROR_WHILE_PROCESSING = 11;
	public static final int ERROR_BEFORE_REPLYING = 12;
	public static final int ERROR_WHILE_REPLYING = 13;
	public static final int ERROR_BEFORE_COMPLETION = 14;
	public static final int ERROR_REPORTED = 15;
	
	/**
	 * Initial value of each call's recall interval.
	 */
	public static final long DEFAULT_RECALL_INTERVAL = 5000;

	//
	// static methods
	//
	
	public static Object invoke(String agent, Object request)
	{
		return invoke("localhost", agent, request);
	}
	
	/**
	 * Blocks the caller for up to ten minutes (600000 ms); on timeout the call is marked
	 * ERROR_BEFORE_COMPLETION and the exception is rethrown unchecked.
	 */
	public static Object invoke(String host, String agent, Object request)
	{
		ODefaultWebCallMessageContent request_content = new ODefaultWebCallMessageContent();
		
		request_content.m_Content = request;
		
		OWebCallMessage message = new OWebCallMessage();

		message.setMessageContent(request_content);
		
		message.setAgent(agent);
		
		OWebCallCenter center = OWebCallCenter.newClientInstance();
		
		OWebCall webcall = new OWebCall(host, message);
		
		center.queueOutboundWebCall(webcall);
		
		try
		{
			webcall.waitForReply(600000);
		}
		catch (OWebCallTimeoutException e)
		{
			webcall.setCallState(ERROR_BEFORE_COMPLETION);
			
			throw new RuntimeException(e);
		}
		
		// Extracting marks the call completed; the reply content must be an
		// ODefaultWebCallMessageContent, or the cast below throws.
		OWebCallMessage replymsg = webcall.extractReplyMessage();
		
		ODefaultWebCallMessageContent reply_content = (ODefaultWebCallMessageContent)replymsg.getMessageContent();
		
		return reply_content.m_Content;
	}

	//
	// instance data
	//
	
	String m_Spot;
	
	int m_CallState;
	
	String m_SessionID = "";
	
	long m_LastCallTime;
	
	long m_RecallInterval = DEFAULT_RECALL_INTERVAL;
	
	int m_RecallCount;

	OWebCallMessage m_RequestMessage;
	
	OWebCallMessage m_ReplyMessage;
	
	public OWebCall(String spot, OWebCallMessage request_message)
	{
		m_Spot = spot;
		
		m_RequestMessage = request_message;
		
		m_ReplyMessage = new OWebCallMessage();
		
		setCallState(CREATING);
	}
	
	/**
	 * Server-side constructor: session ID and state come from the decoded request, and the host
	 * stays null. The reply message's state is not set here.
	 */
	OWebCall(OWebCallMessage request_message)
	{
		m_RequestMessage = request_message;
		
		m_ReplyMessage = new OWebCallMessage();
		
		m_SessionID = m_RequestMessage.getSessionID();
		
		m_CallState = m_RequestMessage.getCallState();
	}
	
	public synchronized void process()
	{
		setCallState(PROCESSING);
		
		OWebCallCenter.getServerInstance().queueInboundWebCall(this);
	}
	
	public synchronized byte[] toBytes()
	{
		return m_ReplyMessage.toBytes();
	}
	
	//
	// managing call state
	//
	
	public synchronized int getCallState()
	{
		return m_CallState;
	}
	
	/**
	 * Every state change on a call goes through here, so the reply message carries the same state
	 * as the call.
	 */
	private synchronized void setCallState(int callstate)
	{
		m_CallState = callstate;
		
		if (m_ReplyMessage != null)
			m_ReplyMessage.setCallState(callstate);
	}
	
	/**
	 * Adopts the state and session ID that the peer placed in the reply message.
	 */
	public synchronized void refreshCallStateFromReplyMessage()
	{
		m_CallState = m_ReplyMessage.getCallState();
		
		m_SessionID = m_ReplyMessage.getSessionID();
	}
	
	public void setCallStateSending()
	{
		synchronized (this)
		{
			setCallState(SENDING);			
		}
	}
	
	public void setCallStateCompleted()
	{
		synchronized (this)
		{
			setCallState(COMPLETED);
		}
	}
	
	public void setCallStateErrorWhileSending()
	{
		synchronized (this)
		{
			setCallState(ERROR_WHILE_SENDING);			
		}
	}
	
	public synchronized void setCallStateErrorWhileProcessing()
	{
		setCallState(ERROR_WHILE_PROCESSING);
	}
	
	public synchronized String getSessionID()
	{
		return m_SessionID;
	}
	
	public OWebCallMessage getRequestMessage()
	{
		return m_RequestMessage;
	}
	
	public synchronized OWebCallMessage extractReplyMessage()
	{
		setCallState(COMPLETED);
		
		return m_ReplyMessage;
	}
	
	/**
	 * The new reply takes this call's session ID before the state becomes REPLY_PENDING. Both
	 * happen under the call's lock.
	 */
	public synchronized void setReplyMessage(OWebCallMessage msg)
	{
		m_ReplyMessage = msg;
		
		m_ReplyMessage.setSessionID(m_SessionID);
		
		setCallState(REPLY_PENDING);
	}
	
	public synchronized void setSessionID(String sessionid)
	{
		m_SessionID = sessionid;
		
		m_RequestMessage.setSessionID(sessionid);
		
		if (m_ReplyMessage != null)
			m_ReplyMessage.setSessionID(sessionid);
	}
	
	/**
	 * Polls every 100 ms, or sooner if notified, until the state is REPLY_PENDING or higher, and
	 * returns that state. A timeout of zero or less waits without limit, and interrupts are
	 * swallowed. For example, with timeout 250 it checks at about 0, 100 and 200 ms, then sees
	 * about 300 ms elapsed and throws.
	 */
	public int waitForReply(long timeout) throws OWebCallTimeoutException
	{
        long start_time = System.currentTimeMillis();
        
        long time_elapsed = 0;
        
        for (;;)
        {
        	if ((timeout > 0) && (time_elapsed >= timeout))
        	{
        		break;
        	}
        	else
        	{          	
        		int callstate = getCallState();
        		
        		if (callstate >= OWebCall.REPLY_PENDING)
        		{
        			return getCallState();
        		} 
        		else
        		{
	        		try
	        		{
	        			// wait needs this call's monitor; holding it only for the wait lets other
	        			// threads change state between checks.
	        			synchronized (this)
	        			{
	        				wait(100);
	        			}
	        		}
	        		catch (InterruptedException e)
	        		{
	        			
	        		}
        		}
        	}
        	
            time_elapsed = System.currentTimeMillis() - start_time;
        }
        
        throw new OWebCallTimeoutException(this);
	}
}
