/*
 * Portal service that turns each incoming connection, whether a socket or a stream, into a session
 * tied to this service, and keeps a table from service ID to listener class name.
 */
package com.belbera.server;

import com.welrovex.server.OServerSession;
import com.welrovex.server.OService;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.IStreamSession;

import java.net.Socket;
import java.util.Hashtable;

/**
 * Accepts plain, non-SSL connections on m_Port and hands each one to a new OBelberaServiceSession
 * bound to this service.
 */
public class OBelberaService extends OService
{
	int m_Port;
	/**
	 * Hashtable is synchronized, so registration and lookup may come from different threads; a
	 * repeated ID replaces the earlier class name, and a null ID or name throws
	 * NullPointerException.
	 */
	Hashtable m_ServiceListeners = new Hashtable ();
		
	public OBelberaService (int port)
	{ 
		super (null); 
		
		m_Port = port;
	}
	
	public OBelberaService 
		(
			int port, 
			OServiceContext context
		)
	{
		super (context);
		
		m_Port = port;
	}
	
	public boolean usesSSL () { return false; }
	
	public int getPort () { return m_Port; }
	
	public void setPort (int port) { m_Port = port; }
	
	public OServerSession newSession (Socket socket) throws Exception
	{
		OServerSession session = new OBelberaServiceSession (getPortal (), this);
		session.bind (socket);
		return session;
	}
	
	public OServerSession newSession (IStreamSession stream) throws Exception
	{
		OServerSession session = new OBelberaServiceSession (getPortal (), this);
		session.bind (stream);
		return session;
	}
	
	public void registerServiceListener (String serviceid, String classname)
	{
		m_ServiceListeners.put (serviceid, classname);
	}
	
	public String lookupServiceListener (String serviceid)
	{
		// Returns null for an ID that was never registered.
		return (String) m_ServiceListeners.get (serviceid);	
	}
}
