/*
 * Queues web calls in two directions and moves them through their call states on a worker thread.
 * Outbound calls are posted over HTTP to the target spot's request page. They are resent or polled
 * once each call's recall interval has passed, until they reach an end state. Inbound calls get a
 * session ID and, once in PROCESSING, are handed to an agent class named in the request. Queueing
 * starts an OWebCallCenterWorkerThread whenever the worker ID is 0, and doProcess sets the ID back
 * to 0 once both queues are empty.
 */
package com.welrovex.webcall;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.spot.OSpotConfig;
import com.welrovex.system.WebClient;
import com.welrovex.xml.ODOM;

import java.util.ArrayList;
import java.util.HashMap;

public class OWebCallCenter {
	
	static OWebCallCenter g_ServerInstance;

	/**
	 * Created on first use; newClientInstance instead returns a separate center each time, with
	 * its own queues.
	 */
	public static OWebCallCenter getServerInstance() 
	{
		if (g_ServerInstance == null)
		{
			g_ServerInstance = new OWebCallCenter();
		}
		
		return g_ServerInstance;
	}
	
	public static OWebCallCenter newClientInstance()
	{
		return new OWebCallCenter();
	}
	
	//
	// session queues
	//
	
	long m_CenterStart = 0;
	
	/**
	 * Combined with m_CenterStart to build inbound session IDs; for example, a center started at
	 * 1000 gives "S1000_0" and then "S1000_1".
	 */
	long m_SessionCount = 0;

	ArrayList<OWebCall> m_OutboundCallQueue = new ArrayList<OWebCall>();
	
	ArrayList<OWebCall> m_InboundCallQueue = new ArrayList<OWebCall>();
	
	/**
	 * Filled by the process methods during a pass and drained at its end, so the queues do not
	 * shrink while they are being indexed.
	 */
	ArrayList<OWebCall> m_RemovableOutboundCalls = new ArrayList<OWebCall>();
	
	ArrayList<OWebCall> m_RemovableInboundCalls = new ArrayList<OWebCall>();
	
	/**
	 * A call fails for good only when its failure count goes above this limit, so with 10 the
	 * eleventh failed attempt marks it as an error.
	 */
	int m_MaxRecallCount = 10;
	
	HashMap<String, String> m_SpotURLCache = new HashMap<String, String>();
	
	public OWebCallCenter()
	{
		m_CenterStart = System.currentTimeMillis();
	}
	
	public synchronized void queueOutboundWebCall(OWebCall webcall)
	{
		// Marked as sending before it is queued, so processOutboundWebCall handles it in the
		// SENDING branch.
		webcall.setCallStateSending();
		
		m_OutboundCallQueue.add(webcall);
		
		// A worker ID of 0 means no worker is running; the current time becomes the new ID and is
		// passed to the thread.
		if (getWorkerThreadID() == 0)
		{
			setWorkerThreadID(System.currentTimeMillis());
			
			OWebCallCenterWorkerThread thread = new OWebCallCenterWorkerThread(this, getWorkerThreadID());
			
			thread.start();
		}
	}
	
	public synchronized int getOutboundWebCallCount()
	{
		return m_OutboundCallQueue.size();
	}
	
	public synchronized OWebCall getOutboundWebCall(int i)
	{
		return m_OutboundCallQueue.get(i);
	}
	
	private synchronized void removeOutboundWebCall(OWebCall webcall)
	{
		m_OutboundCallQueue.remove(webcall);
	}

	public synchronized void queueInboundWebCall(OWebCall webcall)
	{		
		// Runs under this center's lock, so two concurrent callers never get the same count.
		webcall.setSessionID("S" + m_CenterStart + "_" + m_SessionCount++);

		m_InboundCallQueue.add(webcall);
		
		if (getWorkerThreadID() == 0)
		{
			setWorkerThreadID(System.currentTimeMillis());
			
			OWebCallCenterWorkerThread thread = new OWebCallCenterWorkerThread(this, getWorkerThreadID());
			
			thread.start();
		}
	}
	
	public synchronized OWebCall findInboundWebCall(String sessionid)
	{
		m_InboundCallQueue.size();
		
		// Linear scan that returns the first call whose session ID matches, or null when none
		// does.
		for (int i=0; i<m_InboundCallQueue.size(); i++)
		{
			OWebCall webcall = getInboundWebCall(i);
			
			if (webcall.getSessionID().equals(sessionid))
			{
				return webcall;
			}
		}
		
		return null;
	}

	public synchronized int getInboundWebCallCount()
	{
		return m_InboundCallQueue.size();
	}
	
	public synchronized OWebCall getInboundWebCall(int i)
	{
		return m_InboundCallQueue.get(i);
	}

	private synchronized void removeInboundWebCall(OWebCall webcall)
	{
		m_InboundCallQueue.remove(webcall);
	}
	
	//
	// processing
	//
	
	public void run()
	{
		doProcess();
	}
	
	long m_WorkerThreadID = 0;
	
	public synchronized long getWorkerThreadID()
	{
		return m_WorkerThreadID;
	}
	
	private synchronized void setWorkerThreadID(long id)
	{
		m_WorkerThreadID = id;
	}
	
	private void doProcess()
	{
		// Both counts are taken before any processing, so calls queued during this pass are left
		// for the next pass.
		int outbound_callcount = getOutboundWebCallCount();
		
		int inbound_callcount = getInboundWebCallCount();
		
		for (int i=0; i<outbound_callcount; i++)
		{
			OWebCall outbound_webcall = getOutboundWebCall(i);
			
			processOutboundWebCall(outbound_webcall);
		}
		
		int removable_outbound_callcount = m_RemovableOutboundCalls.size();
		
		for (int i=0; i<removable_outbound_callcount; i++)
		{
			OWebCall webcall = m_RemovableOutboundCalls.get(i);
			
			removeOutboundWebCall(webcall);
		}
		
		m_RemovableOutboundCalls.clear();
		
		for (int i=0; i<inbound_callcount; i++)
		{
			OWebCall inbound_webcall = getInboundWebCall(i);
			
			processInboundWebCall(inbound_webcall);
		}
		
		int removable_inbound_callcount = m_RemovableInboundCalls.size();
		
		for (int i=0; i<removable_inbound_callcount; i++)
		{
			OWebCall webcall = m_RemovableInboundCalls.get(i);
			
			removeInboundWebCall(webcall);
		}
		
		m_RemovableInboundCalls.clear();
		
		// checked and reset under the lock that queueing takes, so a call queued meanwhile starts a worker
		synchronized (this)
		{
			if ((getOutboundWebCallCount() == 0) && (getInboundWebCallCount() == 0))
			{
				setWorkerThreadID(0);
			}
		}
	}
	
	private void processOutboundWebCall(OWebCall webcall)
	{
		 int callstate = webcall.getCallState();
		 
		 long now = System.currentTimeMillis();
		 
		 switch (callstate)
		 {
		 case OWebCall.CREATING:
			 return;
			 
		 case OWebCall.SENDING:
			 
			 // For example, with an interval of 5000, a last call at 1000 and now at 6500, the gap
			 // of 5500 triggers a send; at exactly 6000 the gap is not greater, so the call waits.
			 if ((webcall.m_LastCallTime == 0) || ((now - webcall.m_LastCallTime) > webcall.m_RecallInterval))
			 {
				 doSendRequest(webcall);
			 }
			 
			 return;
			 
		 case OWebCall.PROCESSING:
		 case OWebCall.REPLY_PENDING:

			 // The same spacing applies while a reply is awaited; each poll goes through
			 // doReceiveReply.
			 if ((webcall.m_LastCallTime == 0) || ((now - webcall.m_LastCallTime) > webcall.m_RecallInterval))
			 {
				 doReceiveReply(webcall);
			 }
			 
			 return;
			 
		 case OWebCall.COMPLETED:
		 case OWebCall.ERROR_REPORTED:
		 case OWebCall.ERROR_WHILE_CREATING:
		 case OWebCall.ERROR_WHILE_SENDING:
		 case OWebCall.ERROR_BEFORE_PROCESSING:
		 case OWebCall.ERROR_WHILE_PROCESSING:
		 case OWebCall.ERROR_BEFORE_REPLYING:
		 case OWebCall.ERROR_WHILE_REPLYING:
		 case OWebCall.ERROR_BEFORE_COMPLETION:
			 
			 // End states are only collected here; doProcess removes them after the loop.
			 m_RemovableOutboundCalls.add(webcall);
			 
			 return;
			 
		 default:
			 return;
		 }
	}
	
	private void processInboundWebCall(OWebCall webcall)
	{
		int callstate = webcall.getCallState();
		
		switch (callstate)
		{
		case OWebCall.CREATING:
			return;
			
		case OWebCall.SENDING:
			return;
			
		case OWebCall.PROCESSING:
			
			// Only PROCESSING calls are serviced; an inbound call stays queued until its state is
			// COMPLETED or ERROR_REPORTED.
			doProcessRequest(webcall);
			
			return;
			
		case OWebCall.REPLY_PENDING:
			return;
			
		case OWebCall.COMPLETED:
		case OWebCall.ERROR_REPORTED:
			
			m_RemovableInboundCalls.add(webcall);
			return;
			
		// These error states are left untouched in the inbound queue.
		case OWebCall.ERROR_WHILE_CREATING:
		case OWebCall.ERROR_WHILE_SENDING:
		case OWebCall.ERROR_BEFORE_PROCESSING:
		case OWebCall.ERROR_WHILE_PROCESSING:
		case OWebCall.ERROR_BEFORE_REPLYING:
		case OWebCall.ERROR_WHILE_REPLYING:
		case OWebCall.ERROR_BEFORE_COMPLETION:
			
			return;
			
		default:
			return;
		}
	}
	
	private void doSendRequest(OWebCall webcall)
	{
		try
		{
			// The time is stamped before the attempt, so a failed post also waits a full recall
			// interval before the next try.
			webcall.m_LastCallTime = System.currentTimeMillis();
			
			String szurl = resolveRequestURL(webcall);
			
			WebClient client = new WebClient();

			byte[] request = webcall.getRequestMessage().toBytes();
			
			byte[] reply = WebClient.postRequest(szurl, request);
			
			webcall.m_ReplyMessage.fromBytes(reply);
			
			webcall.refreshCallStateFromReplyMessage();
			
			// If the reply leaves the call without a session ID, the call goes back to sending and
			// the request is posted again after the next interval.
			if (webcall.getSessionID().equals(""))
				webcall.setCallStateSending();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			webcall.m_RecallCount++;
			
			if (webcall.m_RecallCount > m_MaxRecallCount)
			{
				webcall.setCallStateErrorWhileSending();
			}
		}
	}
	
	private void doReceiveReply(OWebCall webcall)
	{
		try
		{
			System.out.println("doReceiveReply");
			
			webcall.m_LastCallTime = System.currentTimeMillis();
			
			String szurl = resolveRequestURL(webcall);
			
			WebClient client = new WebClient();

			// Polling posts the current reply message back instead of the original request, and
			// the answer replaces it.
			byte[] request = webcall.m_ReplyMessage.toBytes();
			
			byte[] reply = WebClient.postRequest(szurl, request);
			
			webcall.m_ReplyMessage.fromBytes(reply);
			
			webcall.refreshCallStateFromReplyMessage();
			
			if (webcall.getSessionID().equals(""))
				webcall.setCallStateSending();
		}
		catch (Exception e)
		{
			// Failures here are counted without printing a trace, and after the limit they also
			// end in the sending error state.
			webcall.m_RecallCount++;
			
			if (webcall.m_RecallCount > m_MaxRecallCount)
			{
				webcall.setCallStateErrorWhileSending();
			}
		}
	}
	
	private void doProcessRequest(OWebCall webcall)
	{
		try
		{
			// The named class is loaded without running its static initializers, and it is
			// rejected before any instance is made unless it implements IWebCallAgent.
			Class c = Class.forName(webcall.getRequestMessage().getAgent(), false, OWebCallCenter.class.getClassLoader());
			if (!IWebCallAgent.class.isAssignableFrom(c))
				throw new SecurityException("Invalid agent class: " + webcall.getRequestMessage().getAgent());
			
			IWebCallAgent agent = (IWebCallAgent)c.newInstance();
			
			// The request is read and the reply is set while this call's own monitor is held.
			synchronized (webcall)
			{
				OWebCallMessage request_message = webcall.getRequestMessage();
				
				// Content of any other type throws here and ends in the catch below.
				ODefaultWebCallMessageContent request_content = (ODefaultWebCallMessageContent)request_message.getMessageContent();
				
				Object value = agent.service(webcall, request_content.m_Content);
				
				// A null result from the agent sets no reply message.
				if (value != null)
				{
					ODefaultWebCallMessageContent reply = new ODefaultWebCallMessageContent();

					OWebCallMessage replymsg = new OWebCallMessage();
					
					reply.m_Content = value;
					
					replymsg.setMessageContent(reply);
					
					webcall.setReplyMessage(replymsg);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			// Any failure, including a rejected agent class or a failed cast, reaches this call.
			webcall.setCallStateErrorWhileProcessing();
		}
	}
	
	private String resolveRequestURL(OWebCall webcall)
	{
		// A spot of "localhost", or this portal's own spot ID, goes straight to the local portal's
		// request page.
		if (webcall.m_Spot.equals("localhost") || webcall.m_Spot.equals(OPortalXP.getInstance().getSpotID()))
		{
			String spoturl = "http://localhost:" + OPortalXP.getInstance().getPortalPort() + "/~0.0.0/webhost/com.welrovex.webcall.ORequestPage";
			
			return spoturl;
		}
		else
		{
			String domainserver = OPortalXP.getInstance().getDomainServer();
			// as at registration, a "localhost" directory is this portal
			if (domainserver.equals("localhost"))
				domainserver = "localhost:" + OPortalXP.getInstance().getPortalPort();
			
			// Other spots are looked up through the domain server's directory; the ts parameter
			// makes each lookup URL different.
			String url = "http://" + domainserver + "/~0.0.0/webhost/com.welrovex.directory.ODirectoryServerPage?op=locate&spotid=" + webcall.m_Spot + "&ts=" + System.currentTimeMillis();
			
			OSpotConfig spotconfig = new OSpotConfig();
			
			try
			{
				byte[] reply = WebClient.getRequest(url);
				
				String xml = OTypeCoder.toString(reply);
				
				System.out.println("Located spot:");
				System.out.println(xml);

				ODOM dom = new ODOM();
				
				dom.load(xml);
				
				spotconfig.fromXML(dom.newCursor());
			}
			catch (Exception e)
			{
				// If the lookup fails, the trace is printed and the URL below is built from
				// whatever the new OSpotConfig holds.
				e.printStackTrace();
			}
			
			String spoturl = "http://" + spotconfig.m_IPAddress + ":" + spotconfig.m_SpotPort + "/~0.0.0/webhost/com.welrovex.webcall.ORequestPage";
			
			return spoturl;
		}
	}
}
