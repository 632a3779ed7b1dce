package com.welrovex.system;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WelroVexMessenger
	implements IMessageTransportListener
{
	// internal singleton instance
	private static WelroVexMessenger g_Messenger;
	private int m_SessionID;
	// available transports for sending messages, some are preexisting,
	// others can be created on demand
	private Vector m_Transports = new Vector();
	private Vector m_TransportFactories = new Vector();
	// registered message targets
	private Hashtable m_Targets = new Hashtable();
	// keyed by session id, value is
	// [supports_replies,response_bytes,reply_target,receiver_adr,sender_adr,success_reply] 
	private Hashtable m_ClientSessions = new Hashtable();
	// keyed by response token
	//TODO: delete obsolete host sessions (after a timeout)
	private Hashtable m_HostSessions = new Hashtable();
	// cleared by shutDown(), after which cleanup() closes all transports
	private boolean m_Live = true;
	// transports are periodically closed if they are idle for a long time
	private long m_TransportIdleTimeout = 60000;
	
	public static WelroVexMessenger getInstance()
	{
		if (g_Messenger == null)
		{
			g_Messenger = new WelroVexMessenger();
		}
		return g_Messenger;
	}
	
	WelroVexMessenger()
	{
		
	}
	
	public synchronized int nextSessionID()
	{
		m_SessionID += 1;
		return m_SessionID;
	}
	
	public synchronized boolean isLive()
	{
		return m_Live;
	}
	
	public synchronized void	shutDown()
	{
		m_Live = false;
	}
	
	public void cleanup()
		throws Exception
	{
		ArrayList	transports_to_close = new ArrayList();
		// first, find all obsolete transports
		synchronized(this)
		{
			int n = m_Transports.size();
			// iterate in an inverse order so trasnports can be
			// removed/closed without adjusting indices
			for (int i=n-1; i>=0; i--)
			{
				// TODO: need to update the last activity timestamp
				// when the transport busy times
				IMessageTransport transport = (IMessageTransport)
					m_Transports.get(i);
				// a transport might have detected a lost connection
				// so need to close it and remove from the list
				boolean transport_is_live = transport.isLive();
				long last_activity = transport.getLastActivity();
				long now = System.currentTimeMillis();
				if (!isLive() ||
						// expired idle period
						(now - last_activity > m_TransportIdleTimeout) ||
						// transport is lost
						!transport_is_live)
				{
					transports_to_close.add(m_Transports.remove(i));
				}
			}
		}
		// close all obsolete transports without holding a lock
		int n = transports_to_close.size();
		for (int i=0; i<n; i++)
		{
			IMessageTransport transport = (IMessageTransport)
				transports_to_close.get(i);
			transport.close();
		}
	}
	
	public void send(String to_uri, String from_uri, byte[] msg)
		throws Exception
	{
		OMessageAddress to_adr = new OMessageAddress(to_uri);
		IMessageTransport transport = findBestTransport(to_adr);
		
		//no transport, don't send
		if(to_uri == null || transport == null)
			return;
		
		OMessageAddress from_adr = new OMessageAddress(from_uri);
		transport.sendMessage(to_adr,from_adr,msg,0,false);
	}
	
	public void send(OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg)
		throws Exception
	{
		IMessageTransport transport = findBestTransport(to_adr);
		//no transport, don't send
		if(transport == null)
			return;
			
		transport.sendMessage(to_adr,from_adr,msg,0,false);
	}
	
	// blocks until a reply or an exception is received
	public byte[] 	request(String to_uri, String from_uri, byte[] msg, boolean terminate)
		throws Exception
	{									
		return request(new OMessageAddress(to_uri), new OMessageAddress(from_uri),
			msg, terminate);
	}
	
	// blocks until a reply or an exception is received
	public byte[]	request(OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg, boolean terminate)
		throws Exception
	{			
		int sessionid = sendRequest(to_adr, from_adr, msg, terminate, null);
		if (sessionid == 0)
		{
			return null;
		}
			
		// wait for response
		Object[] reply = (Object[]) m_ClientSessions.get(new Integer(sessionid));
		do
		{
			synchronized(this)
			{
				if(reply[1] != null)
				{
					// if success, return the bytes
					if ((Boolean)reply[5])
					{
						return (byte[]) reply[1];
					}
					else
					// fail, throw a generic exception
					{
						StatusManager.throwException(6,
							"Remote host caught exception.");
					}
				}
				idle();
			}
		}
		while (true);
	}
	
	public int 		sendRequest(String to_uri, String from_uri, byte[] msg, boolean terminate, IMessageTarget reply_target)
		throws Exception
	{									
		return sendRequest(new OMessageAddress(to_uri), new OMessageAddress(from_uri),
			msg, terminate, reply_target);
	}
	
	// TODO: When the callback target is gone, the client session entry
	// should be removed
	public int 		sendRequest(OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg, boolean terminate, IMessageTarget reply_target)
		throws Exception
	{			
		IMessageTransport transport = findBestTransport(to_adr);
		//no transport, don't send
		if(transport == null)
			return 0;

		// generate new entry in client sessions before sending the request, so an early reply finds it
		int sessionid = nextSessionID();

		Integer isession = new Integer(sessionid);
		Object[] client_session = new Object[6];
		client_session[0] = terminate ? Boolean.TRUE : Boolean.FALSE;
		client_session[1] = null;
		client_session[2] = reply_target;
		client_session[3] = to_adr;
		client_session[4] = from_adr;
		// unless set otherwise, it is success reply
		client_session[5] = Boolean.TRUE;
		m_ClientSessions.put(isession, client_session);
		transport.sendMessage(to_adr,from_adr,msg,sessionid,terminate);
		return sessionid;
	}

	public void deliverAsyncReplies()
	{
		Enumeration sessions = m_ClientSessions.keys();
		while (sessions.hasMoreElements())
		{
			Integer isession = (Integer) sessions.nextElement();
			// value is
			// [supports_replies,response_bytes,reply_target,receiver_adr,sender_adr,success_reply] 
			Object[] reply = (Object[]) m_ClientSessions.get(isession);

			// check if resposne is available
			boolean has_replied = false;
			synchronized (this)
			{
				if (reply[1] != null)
				{
					has_replied = true;
				}
			}
			
			if (has_replied)
			{
				// remove the session so it is not delivered again
				m_ClientSessions.remove(isession);
				// call the IMessageTarget interface of the target object
				try
				{
					((IMessageTarget)reply[2]).onMessage(
						(OMessageAddress)reply[4],
						(OMessageAddress)reply[3], (byte[])reply[1]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	//TODO: Notify the sender about delivery failure (no target)
	@Override
	public boolean	deliverRequest(IMessageTransport transport, OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg, int sessionid)
		throws Exception
	{
		// find out the target that understands the message
		IMessageTarget target = (IMessageTarget)m_Targets.get(to_adr.m_ServiceBroker);
		if(target == null)//no valid target, just discard
			return true;
		
		// try delivering the message to the target
		Object reply = null;
		try
		{
			reply = target.onMessage(to_adr, from_adr, msg);
		}
		// if exception, notify the sender by delivering an artificial
		// error response
		catch (Exception e)
		{
			e.printStackTrace();
			byte[] exception_reply = new byte[1];
			exception_reply[0] = TARGET_EXCEPTION;
			transport.sendMessage(from_adr, to_adr, exception_reply, -sessionid, true);
			System.out.println("[" +
				DateFormat.getInstance().format(new Date()) +
				"] WelroVexMessenger.deliverRequest(): notified client about exception.");
			return true;
		}

		// if reply is null, no response is required
		if(reply == null)
			return true;

		// check if response is byte array, if it is, that means request/response and
		// we respond immediately
		if(reply instanceof byte[])
		{
			// respond to the request 
			transport.sendMessage(from_adr, to_adr, (byte[])reply, -sessionid, true);
			return true;
		}
		
		// if the reply is an object, it is an instance of the reply token
		// and we need to add an entry to the host sessions
		synchronized(this)
		{
			Object[] session = new Object[4];
			session[0] = new Integer(sessionid);
			session[1] = to_adr;
			session[2] = from_adr;
			session[3] = transport;
			m_HostSessions.put(reply, session);
			notifyAll();
		}
		return false;
	}

	private final static int TARGET_EXCEPTION = 99;
	
	public void reply(Object reply_token, byte[] msg, boolean terminate)
		throws Exception
	{
		// poll until a host session is valid
		Object[] session = null;
		do
		{
			synchronized(this)
			{
				session = (Object[])m_HostSessions.get(reply_token);
				if (session == null) idle();
			}
		}
		while(session == null);
		//TODO: remove from host sessions (unless terminate is false?)
		
		// [sessionid_integer,to_ADR,from_ADR,transport]
		int original_sessionid = ((Integer)session[0]).intValue();
		OMessageAddress original_to_adr = (OMessageAddress)session[1];
		OMessageAddress original_from_adr = (OMessageAddress)session[2];
		IMessageTransport transport = (IMessageTransport)session[3];
		transport.sendMessage(original_from_adr, original_to_adr,
			msg, -original_sessionid, terminate);
	}
	
	// This is used by an IMessageTransport to notify WelroVex that a response
	// to our previously sent request has arrived. A single byte reply equal
	// to TARGET_EXCEPTION marks the reply as failed.
	//
	//TODO: add some error checking to deal with malicious attempts to circumvent
	// message transports
	// handles the case of the requesting client receiving a response
	@Override
	public boolean	deliverReply(IMessageTransport transport, OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg, int sessionid)
		throws Exception
	{
		synchronized(this)
		{
			Object[] reply = (Object[])m_ClientSessions.get(new Integer(-sessionid));
			reply[1] = msg;
			notifyAll();
			
			if(msg.length == 1)
			{
				int msgint = msg[0];
				
				if(msgint == TARGET_EXCEPTION)
					reply[5] = Boolean.FALSE;
			}
				
			// return the terminate flag the request was sent with
			return ((Boolean)reply[0]).booleanValue();
		}
	}
	
	public synchronized boolean containsTransport(IMessageTransport transport)
	{
		return m_Transports.contains(transport);
	}
	
	public synchronized void addTransport(IMessageTransport transport)
		throws Exception
	{
		m_Transports.add(transport);
	}

	public synchronized void removeTransport(IMessageTransport transport)
		throws Exception
	{
		m_Transports.remove(transport);
	}
	
	// A registered transport factory is asked about its delivery cost
	// to an address and can create a new transport on demand.
	public synchronized void addTransportFactory(IMessageTransportFactory transport_factory)
		throws Exception
	{
		m_TransportFactories.add(transport_factory);
	}

	public synchronized void removeTransportFactory(IMessageTransportFactory transport_factory)
		throws Exception
	{
		m_TransportFactories.remove(transport_factory);
	}
	
	public synchronized void registerTarget(String name, IMessageTarget target)
	{
		m_Targets.put(name, target);
	}
	
	public synchronized void unregisterTarget(String name)
	{
		m_Targets.remove(name);
	}
	
	private synchronized IMessageTransport	findBestTransport(OMessageAddress to_adr)
		throws Exception
	{
		// loop through all the transports, compare their delivery
		// costs to the specified address, and remember the lowest one
		int mincost = 0x00FFFFFF;
		IMessageTransport best_transport = null;
		IMessageTransportFactory best_transport_factory = null;

		int n = m_Transports.size();
		for (int i=0; i<n; i++)
		{
			IMessageTransport transport = (IMessageTransport)
				m_Transports.get(i);
			if (transport.isLive())
			{
				int cost = transport.getDeliveryCost(to_adr);
				if (cost < mincost)
				{
					mincost = cost;
					best_transport = transport;
				}
			}
		}
		
		// get mincost of the transport factories, if lower than existing
		// transport, then use it to instantiate a new transport and
		// use that one instead
		n = m_TransportFactories.size();
		for (int i=0; i<n; i++)
		{
			IMessageTransportFactory transport_factory = (IMessageTransportFactory)
				m_TransportFactories.get(i);
			int cost = transport_factory.getInstanceDeliveryCost(to_adr);
			if (cost < mincost)
			{
				mincost = cost;
				best_transport_factory = transport_factory;
			}			
		}

		// if transport factory won, instantiate new instance and use it from now on
		// if it can't reach the address, keep the best existing transport, if any
		if (best_transport_factory != null)
		{
			try
			{
				IMessageTransport new_transport = best_transport_factory.newInstance(to_adr);
				addTransport(new_transport);
				best_transport = new_transport;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return best_transport;
	}
	
	// Called holding the lock: waits until deliverReply or deliver notifies a change.
	private void	idle()
	{
		try
		{
			synchronized(this)
			{
				wait(1000);
			}
		}
		catch(InterruptedException e)
		{
		}
	}
}
