/*
 * Creates an OHTTPServiceSession bound to each accepted socket or stream and routes each request
 * command to a listener registered under a path pattern. Registrations update the
 * pattern-to-listener table and the ordered pattern list together while holding a lock on
 * m_Listeners. Routing reads the list without that lock. A request that matches no pattern gets a
 * listener that answers 404. Only port 443 is treated as secure.
 */
package com.welrovex.server;

import com.welrovex.system.IStreamSession;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

public class OHTTPService extends OService
{
	int m_Port;
	
	Hashtable m_Listeners = new Hashtable();
	/**
	 * Keeps patterns in registration order for matching. Registering an existing pattern again
	 * replaces its listener but keeps its original position.
	 */
	ArrayList m_ListnerList = new ArrayList();
	
	public OHTTPService(int port) 
	{ 
		super(null); 
		m_Port = port;
	}
	public OHTTPService(int port, OServiceContext context) 
	{ 
		super(context); 
		m_Port = port;
	}

	public boolean usesSSL()
	{
		return m_Port == 443;
	}
	public boolean getUseSecureSocket(int port)
	{
		return port == 443;
	}
	
	public int getPort()
	{
		return m_Port;
	}
	public void setPort(int port)
	{
		m_Port = port;
	}

	
    public void addListener(String pattern, IOHTTPServiceListener listener)
    {
        synchronized(m_Listeners)
        {
	        m_Listeners.put(pattern, listener);
	        if(!m_ListnerList.contains(pattern))
	            m_ListnerList.add(pattern);
        }
    }
    public void delListener(String pattern)
    {
        synchronized(m_Listeners)
        {
	        m_Listeners.remove(pattern);
	        m_ListnerList.remove(pattern);
        }
    }
    
	public OServerSession newSession(Socket socket) throws Exception
	{
		OServerSession session = new OHTTPServiceSession(getPortal(), this); 
		session.bind(socket);
		return session;
	}
	public OServerSession newSession(IStreamSession stream) throws Exception
	{
		OServerSession session = new OHTTPServiceSession(getPortal(), this); 
		session.bind(stream);
		return session;
	}
    void onRequestCommand(OHTTPServiceSession session, String op, String obj, String http_ver) throws Exception
    {
        String path = obj;
        if(obj.startsWith("http:"))
        {
            int pathbegin = obj.indexOf('/', 7);
            if(pathbegin < 0) path = "/";
            else
                path = obj.substring(pathbegin);
        }
        
        int size = m_ListnerList.size();
        // Patterns match as substrings in insertion order. The first hit gets the session; with
        // no hit the request is answered "not found".
        for(int j = 0; j < size; j++)
        {
            String strPattern = (String)m_ListnerList.get(j);
            // Substring match, so the pattern "/a" also matches "/x/abc".
            if(path.indexOf(strPattern) > -1)
            {
                IOHTTPServiceListener lis = (IOHTTPServiceListener)m_Listeners.get(strPattern);
                lis.onSessionBegin(session, op, obj, http_ver);
                return;
            }
        } 
        // The fallback listener's service writes nothing, so the 404 reply has Content-Length 0.
        session.addListener(new ODefaultHTTPServerSessionListener()
        {
            public int service(OutputStream reply)
            {
                return 404;
            }
        });
	}
}
