/*
 * Accepts connections on a configurable port and hands each one, whether a raw socket or a stream,
 * to a new OPelmeVikServiceSession bound to it. It keeps a table from service ids to listener
 * class names, which each session looks up at login to pick the listener to create. SSL is not
 * used.
 */
package com.pelmevik.server;

import com.welrovex.server.OServerSession;
import com.welrovex.server.OService;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.IStreamSession;

import java.net.Socket;
import java.util.Hashtable;

/**
*	OPelmeVikService is the service (OService) used to execute or push notifications for TraderServiceListeners. This Service opens one OPelmeVikServiceSession per connection.
*

*/

public class OPelmeVikService extends OService
{
	int m_Port;	
	/**
	 * Maps service id to class name. Registering the same id again replaces the earlier class
	 * name, and Hashtable rejects null keys or values.
	 */
	Hashtable m_ServiceListeners;
	
	public OPelmeVikService(int port)
	{
		super(null);
		m_ServiceListeners=new Hashtable();
		m_Port=port;
	}
	
	public OPelmeVikService(int port, OServiceContext srvcontext)
	{
		super(srvcontext);
		m_ServiceListeners=new Hashtable();
		m_Port=port;
	}
	
	public boolean usesSSL()
	{
		return false;
	}
	
	public int getPort()
	{
		return m_Port;
	}
	
	public void setPort(int port)
	{
		m_Port=port;
	}
	
	public OServerSession newSession(Socket socket) throws Exception
	{
		OServerSession session=new OPelmeVikServiceSession(getPortal(),this);
		session.bind(socket);
		return session;
	}
	
	public OServerSession newSession(IStreamSession stream) throws Exception
	{
		OServerSession session=new OPelmeVikServiceSession(getPortal(),this);
		session.bind(stream);
		return session;
	}
	
	public void registerServiceListener(String serviceid,String classname)
	{
		m_ServiceListeners.put(serviceid,classname);
	}

	public String lookupServiceListener(String serviceid)
	{
		return (String)m_ServiceListeners.get(serviceid);
	}
}
