/*
 * Starts the echo, reflect and invocation servers, opens listeners on the host, web, peer and web
 * proxy ports, then idles in one-second waits until shutDown clears m_Live, and finally stops all
 * listeners and closes every session. Listener threads report each accepted socket through
 * onIncomingConnection. A connection on a service port starts a new session with a mode picked by
 * the port. A connection on a session's open or accept port is passed to that session. Spot
 * lookups resolve an alias, then either fetch spot info from another gateway or wait for a local
 * spot to register through onSpotOpen.
 */
package com.welrovex.relaytunnel;

import com.welrovex.p2p.OEchoServer;
import com.welrovex.p2p.OReflectServer;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ORelayTunnelGateway listens on the gateway service ports and hands incoming
 * connections to host sessions, open ports and accept ports.
 */
public class ORelayTunnelGateway extends Thread
{

	/**
	 * Set by main; nothing else in this class reads it.
	 */
	public static ORelayTunnelGateway g_Instance;

	public int m_HostServicePort = 23459;

	public int m_WebServicePort = 80;
	public int m_WebProxyServicePort = 8080;
	/**
	 * Only createSSLProxyServicePort binds this port, and it is the one listener built with ssl
	 * true; its connections get MODE_PROXYSVC like the web proxy port.
	 */
	public int m_SSLProxyServicePort = 443;

	public int m_PeerServicePort = 23461;

	public String[] m_Args;

	/**
	 * Keyed by the Integer port each listener actually bound, which is the same value the listener
	 * passes back to onIncomingConnection.
	 */
	public Hashtable m_Listeners = new Hashtable();
	/**
	 * Keyed by Integer session id taken from m_HostSessionID; onSessionClose removes entries.
	 */
	public Hashtable m_HostSessions = new Hashtable();

	public Hashtable m_OpenPorts = new Hashtable();
	public Hashtable m_SmartOpenPorts = new Hashtable();
	public Hashtable m_AcceptPorts = new Hashtable();
	/**
	 * Spot id to Integer port, filled by onSpotOpen and cleared by onSessionClose; the map's own
	 * monitor is also what getSpotPort waits on for a spot to open.
	 */
	public Hashtable m_SpotPorts = new Hashtable();

	/**
	 * Bumped once per service-port connection before use, so the first session gets id 1.
	 */
	private int m_HostSessionID;

	public boolean m_Live = true;

	Hashtable m_ReplyMessageTargets = new Hashtable();

	/**
	 * Separate from m_HostSessionID; only incCurrentSessionID changes it.
	 */
	int m_CurrentSessionID;

	public OEchoServer m_EchoServer;

	public OReflectServer m_ReflectServer;

	public OInvocationServer m_InvocationServer;

	public static void main(String[] args)
	{
		g_Instance = new ORelayTunnelGateway(args);
		g_Instance.start();
	}

	public ORelayTunnelGateway(String[] args)
	{
		m_Args = args;
	}

	/**
	 * Main thread of execution for ORelayTunnelGateway
	 */
	public void run()
	{

		try
		{
			m_EchoServer = new OEchoServer();
			m_EchoServer.start();

			m_ReflectServer = new OReflectServer();
			m_ReflectServer.start();

			m_InvocationServer = new OInvocationServer();
			m_InvocationServer.start();

			// Listeners are opened after the three servers have started, so an exception from a
			// port bind still reaches the finally block with every server set.
			createHostServicePort();
			createWebServicePort();

			createPeerServicePort();

			createWebProxyServicePort();

		
			// yieldTime waits on this object's monitor, which releases the lock so other
			// synchronized methods can run; shutDown sends no notify, so the loop notices it
			// within about one second.
			while (isLive() == true)
			{
				yieldTime();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on normal exit and after an exception, so listeners and sessions are always
			// told to stop.
			closeListeners();
			m_EchoServer.shutDown();
			m_ReflectServer.stutDown();
			m_InvocationServer.shutDown();
		}

	}

	public synchronized void createHostServicePort() throws Exception
	{
		ORelayTunnelGatewayListener listener = new ORelayTunnelGatewayListener(this, m_HostServicePort, false);
		listener.start();
		m_Listeners.put(new Integer(m_HostServicePort), listener);
	}

	public synchronized void createWebServicePort() throws Exception
	{
		ORelayTunnelGatewayListener listener = new ORelayTunnelGatewayListener(this, m_WebServicePort, false);
		listener.start();
		m_Listeners.put(new Integer(m_WebServicePort), listener);
	}

	public synchronized void createSSLProxyServicePort() throws Exception
	{
		ORelayTunnelGatewayListener listener = new ORelayTunnelGatewayListener(this, m_SSLProxyServicePort, true);
		listener.start();
		m_Listeners.put(new Integer(m_SSLProxyServicePort), listener);
	}

	public synchronized void createWebProxyServicePort() throws Exception
	{
		ORelayTunnelGatewayListener listener = new ORelayTunnelGatewayListener(this, m_WebProxyServicePort, false);
		listener.start();
		m_Listeners.put(new Integer(m_WebProxyServicePort), listener);
	}

	public synchronized void createPeerServicePort() throws Exception
	{
		ORelayTunnelGatewayListener listener = new ORelayTunnelGatewayListener(this, m_PeerServicePort, false);
		listener.start();
		m_Listeners.put(new Integer(m_PeerServicePort), listener);
	}

	public synchronized ORelayTunnelGatewayOpenPort createOpenPort(int hostsessionid) throws Exception
	{
		// Port 0 lets the OS pick a free port; the listener constructor stores the real bound
		// port, e.g. 50123, which becomes both the open port's m_Port and its key in m_OpenPorts
		// and m_Listeners.
		ORelayTunnelGatewayListener listener = new ORelayTunnelGatewayListener(this, 0, false);
		listener.start();

		ORelayTunnelGatewayOpenPort openport = new ORelayTunnelGatewayOpenPort();
		openport.m_HostSessionID = hostsessionid;
		openport.m_Port = listener.m_Port;

		m_OpenPorts.put(new Integer(openport.m_Port), openport);
		m_Listeners.put(new Integer(openport.m_Port), listener);

		return openport;
	}

	public synchronized ORelayTunnelGatewayAcceptPort createAcceptPort(int hostsessionid, Socket clientsocket) throws Exception
	{

		ORelayTunnelGatewayListener listener = new ORelayTunnelGatewayListener(this, 0, false);

		ORelayTunnelGatewayAcceptPort acceptport = new ORelayTunnelGatewayAcceptPort();
		acceptport.m_HostSessionID = hostsessionid;
		acceptport.m_ClientSocket = clientsocket;
		acceptport.m_Port = listener.m_Port;

		// The accept port is registered before its listener thread starts, so the first connection
		// finds its entry in m_AcceptPorts.
		m_AcceptPorts.put(new Integer(acceptport.m_Port), acceptport);
		m_Listeners.put(new Integer(acceptport.m_Port), listener);

		listener.start();

		return acceptport;
	}

	public ORelayTunnelGatewaySession getRelayTunnelGatewaySession(String spotid)
	{
		// Walks spot id to port, port to open port, open port to session id, session id to
		// session; returns null when the spot has no registered port.
		Integer iport = (Integer) m_SpotPorts.get(spotid);
		if (iport == null) return null;

		ORelayTunnelGatewayOpenPort openport = (ORelayTunnelGatewayOpenPort) m_OpenPorts.get(iport);

		ORelayTunnelGatewaySession session = (ORelayTunnelGatewaySession) m_HostSessions.get(new Integer(openport.m_HostSessionID));

		return session;
	}

	public synchronized void onIncomingConnection(int port, Socket socket)
	{
		try
		{
			if (port == m_HostServicePort || port == m_WebServicePort || port == m_SSLProxyServicePort || port == m_WebProxyServicePort || port == m_PeerServicePort)
			{
				// The id is incremented under this method's lock, so concurrent connections never
				// share an id.
				m_HostSessionID++;

				ORelayTunnelGatewaySession session = new ORelayTunnelGatewaySession(this, socket, m_HostSessionID);

				if (port == m_HostServicePort)
					session.setMode(ORelayTunnelGatewaySession.MODE_HOSTSVC);
				else if (port == m_WebServicePort)
					session.setMode(ORelayTunnelGatewaySession.MODE_WEBSVC);
				else if (port == m_WebProxyServicePort || port == m_SSLProxyServicePort)
					session.setMode(ORelayTunnelGatewaySession.MODE_PROXYSVC);
				else if (port == m_PeerServicePort)
					session.setMode(ORelayTunnelGatewaySession.MODE_PEERSVC);

				// The session is stored before start so it is already findable when its thread
				// begins.
				m_HostSessions.put(new Integer(m_HostSessionID), session);

				session.start();
			}

			ORelayTunnelGatewayOpenPort openport = (ORelayTunnelGatewayOpenPort) m_OpenPorts.get(new Integer(port));
			if (openport != null)
			{
				// Notify session of incoming connection on one of their outlet
				// ports
				ORelayTunnelGatewaySession hostsession = (ORelayTunnelGatewaySession) m_HostSessions.get(new Integer(openport.m_HostSessionID));
				hostsession.onOpenPortConnection(openport, socket);
			}

			// Accept ports are single-use: after the first connection is handed to the session,
			// the listener is stopped and both entries are removed, and the listener closes its
			// socket once its accept loop exits.
			ORelayTunnelGatewayAcceptPort acceptport = (ORelayTunnelGatewayAcceptPort) m_AcceptPorts.get(new Integer(port));
			if (acceptport != null)
			{
				// Notify session of incoming connection on one of their
				// approved client sockets.
				ORelayTunnelGatewaySession hostsession = (ORelayTunnelGatewaySession) m_HostSessions.get(new Integer(acceptport.m_HostSessionID));
				hostsession.onAcceptPortConnection(acceptport, socket);

				// Close and remove accept port and associated listener
				ORelayTunnelGatewayListener listener = (ORelayTunnelGatewayListener) m_Listeners.remove(new Integer(port));
				listener.stopListening();

				m_AcceptPorts.remove(new Integer(port));
			}
		}
		catch (Exception e)
		{
			// Exceptions are printed and not rethrown, so the calling listener thread goes on
			// accepting.
			e.printStackTrace();
		}

	}

	public synchronized boolean isLive()
	{
		return m_Live;
	}

	public synchronized void shutDown()
	{
		m_Live = false;
	}

	private synchronized void yieldTime()
	{
		try
		{
			wait(1000);
		}
		catch (InterruptedException iex)
		{
		}
	}

	private synchronized void closeListeners()
	{
		Enumeration listeners = m_Listeners.keys();
		while (listeners.hasMoreElements())
		{
			Integer port = (Integer) listeners.nextElement();
			ORelayTunnelGatewayListener listener = (ORelayTunnelGatewayListener) m_Listeners.get(port);
			listener.stopListening();
		}

		Enumeration hostsessions = m_HostSessions.keys();
		while (hostsessions.hasMoreElements())
		{
			// The keys here are session ids, not ports.
			Integer port = (Integer) hostsessions.nextElement();
			ORelayTunnelGatewaySession session = (ORelayTunnelGatewaySession) m_HostSessions.get(port);
			session.close();
		}

	}

	/* Quick lookup without waiting: -1 unknown, 0 being invoked, else the port */
	public synchronized int lookupSpotPort(String spotid)
	{
		// Each call that finds the spot absent and invocable calls invoke again, so the retries in
		// getSpotPort repeat the invocation until the spot opens.
		Integer port = (Integer) m_SpotPorts.get(spotid);
		if (port == null)
		{
			// Spot not open yet: have the invocation server start it if it can.
			if (m_InvocationServer.isAvailable(spotid))
			{
				m_InvocationServer.invoke(spotid);
				return 0;
			}

			return -1;
		}
		return port;
	}

	public String resolveAlias(String alias) throws Exception
	{
		// May return the alias itself; callers treat only a different spot id as a resolved alias.
		return OAliasManager.getInstance().lookupSpot(alias);
	}

	/**
	 * Spot id to XMLCursor; getSpotHost fills it and getSpotPort reads and removes the entry, so
	 * the pair makes one download.
	 */
	private Hashtable temp_SpotInfoCache = new Hashtable();

	/**
	 * Returns host where spot is or will be located.
	 * 
	 * When the alias resolves to a different spot id, the spot info fetched from
	 * the spot's gateway is cached for the following getSpotPort call.
	 */
	public String getSpotHost(String alias) throws Exception
	{
		String spotid;

		spotid = resolveAlias(alias);
		// Only an alias that resolves to a different spot id takes the remote path; null or an
		// unchanged id falls through to local handling with the alias as spot id.
		if (spotid != null && spotid.equals(alias) == false)
		{
			/* Ask the PortalXP for the gateway of the spot: */
			String gateway = OPortalXP.getGateway(spotid);

			// Query gateway for host information about the spot.
			String szurl = "http://" + gateway + "/" + spotid + "?op=getSpotInfo&ts=" + System.currentTimeMillis();
			ODOM dom = new ODOM();
			dom.download(szurl);
			XMLCursor cursor = dom.newCursor();

			// Cached before the host is read, so getSpotPort can reuse the same download.
			temp_SpotInfoCache.put(spotid, cursor);

			String szhost = cursor.getAttributeStringValue("host");
			return szhost;
		}
		else
		{
			spotid = alias;
		}

		// A no-relay host from the invocation server takes precedence over the PortalXP gateway.
		String norelay_host = m_InvocationServer.getNoRelayHost(spotid);

		if (norelay_host != null)
			return norelay_host;

		OPortalXP.getInstance();

		/* Ask the PortalXP for the spot gateway where the spot resides: */
		String gateway = OPortalXP.getGateway(spotid);

		return gateway;
	}

	/**
	 * Returns port where spot is or will be located, or -1 when it can't be found.
	 * 
	 * For a resolved alias, uses the spot info cached by getSpotHost.
	 */
	public int getSpotPort(String alias) throws Exception
	{
		String spotid = resolveAlias(alias);

		// Same test as getSpotHost, so both methods take the same path for the same alias.
		if (spotid != null && spotid.equals(alias) == false)
		{
			// Use spotinfo that getSpotHost inserted into temp_SpotInfoCache, if still there, and rescind it.
			XMLCursor cursor = (XMLCursor) temp_SpotInfoCache.get(spotid);
			if (cursor == null)
			{
				// Not cached: query the spot's gateway directly.
				String gateway = OPortalXP.getGateway(spotid);
				String szurl = "http://" + gateway + "/" + spotid + "?op=getSpotInfo&ts=" + System.currentTimeMillis();
				ODOM dom = new ODOM();
				dom.download(szurl);
				cursor = dom.newCursor();
			}
			String szport = cursor.getAttributeStringValue("port");
			// A port attribute that isn't a decimal number makes parseInt throw
			// NumberFormatException out of this method.
			int spotport = Integer.parseInt(szport);
			// Removing the entry means the next getSpotHost for this spot downloads fresh info.
			temp_SpotInfoCache.remove(spotid);
			return spotport;
		}
		else
		{
			spotid = alias;
		}

		String norelay_host = m_InvocationServer.getNoRelayHost(spotid);

		if (norelay_host != null)
		{
			int norelay_port = m_InvocationServer.getNoRelayPort(spotid);
			
			return norelay_port;
		}

		// Wait for an invoked spot to open, up to 5 lookups.
		int retry = 0;
		// Trace: lookups at retry 0 through 3 that return 0 each wait up to 2.5 s, and a fifth
		// lookup at retry 4 that still returns 0 gives -1, so at most five lookups and about 10 s.
		while (true)
		{
			int spotport = lookupSpotPort(spotid);
			if (spotport == -1)
			{
				return -1;
			}
			else if (spotport > 0)
			{
				return spotport;
			}
			else
			{
				if (retry == 4)
					return -1;

				try
				{
					// wait needs m_SpotPorts' monitor; this method is not synchronized on the
					// gateway, so the gateway lock taken by lookupSpotPort has already been
					// released here.
					synchronized (m_SpotPorts)
					{
						m_SpotPorts.wait(2500);
					}
				}
				catch (InterruptedException e)
				{
				}

				retry++;
			}
		}
	}

	public synchronized void onSpotOpen(String spotid, int openport)
	{
		// notify wakes one waiting getSpotPort; any other waiter sees the new port after its 2.5 s
		// timeout.
		synchronized (m_SpotPorts)
		{
			m_SpotPorts.put(spotid, new Integer(openport));
			m_SpotPorts.notify();
		}

		System.out.println("Spot " + spotid + " now open at " + openport);
	}

	public synchronized void onSessionClose(ORelayTunnelGatewaySession session)
	{
		m_HostSessions.remove(new Integer(session.m_SessionID));

		if (session.m_SpotID != null)
		{
			// Dropping the spot's port makes lookupSpotPort report it unknown or invoke it again.
			m_SpotPorts.remove(session.m_SpotID);

			System.out.println("Spot " + session.m_SpotID + " closed.");
		}

	}

	public synchronized int incCurrentSessionID()
	{
		m_CurrentSessionID++;
		return m_CurrentSessionID;
	}

	/**
	 * Answers true for every spot, including null.
	 */
	public boolean isGatewayFor(String spot)
	{
		return true;
	}

}
