package com.welrovex.p2p;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServer;
import com.welrovex.server.OServerEvent;
import com.welrovex.server.OServerSession;
import com.welrovex.system.DecryptedInputStream;
import com.welrovex.system.EncryptedOutputStream;
import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IStreamSession;
import com.welrovex.system.OSecureSocketWrapper;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class OCallbackSession extends OServerSession implements IStreamSession
{
	boolean						m_Live=true;
	Socket 						m_SecureSocket;
	String						m_Gateway;
	String						m_Spot;
	Object						m_SecretKey;
	DecryptedInputStream 		m_DecryptedInputStream;
	EncryptedOutputStream		m_EncryptedOutputStream;
	IMessageTransport			m_Transport;
	
	public OCallbackSession(OServer server)throws Exception
	{
		super(server);
		setInterestedServerEvents(new int[]{ OServerEvent.ON_SERVICE_END_SIGNAL, OServerEvent.ON_SERVICE_END });
	}
	
	public boolean connect(String spot, String host, int hostport)throws Exception
	{
		int callbackport = OPortalXP.getInstance().getCallbackPort();
		
		m_Gateway = OPortalXP.getGateway(spot);
		m_Spot = spot;
		
		/**
		 * first establish the mapping on the gateway ie this = spot
		 */
		String szurl = "http://"+m_Gateway+"/"+m_Spot+"?op=getSpotInfoCallback"+"&ts="+System.currentTimeMillis();
		ODOM dom = new ODOM();
		dom.download(szurl);
		XMLCursor cursor = dom.newCursor();
		String szport = cursor.getAttributeStringValue("port");
		int spotport = Integer.parseInt(szport);
		String gateway = cursor.getAttributeStringValue("host");
		String callbackip = cursor.getAttributeStringValue("callbackip");
		
		/**
		 * from here we do a backdoor download
		 */
		if(gateway == null)
		{
			gateway = m_Gateway;
		}
		ServerSocket listen_socket = new ServerSocket(callbackport);
		String szbackdoor = "http://"+gateway+":"+spotport+"/"+"~0.0.0/webhost/com.welrovex.webhost.OPortOpener"+"?host="+host+"&port="+hostport+"&callbackip="+callbackip+"&callbackport="+callbackport+"&type=xml"+"&ts="+System.currentTimeMillis();

		ODOM reply = new ODOM();
		reply.download(szbackdoor);
		
		/**
		 * wait for the spot to call back on the listen socket.
		 */
		Socket client_socket = listen_socket.accept();
		listen_socket.close();
		
		m_SecureSocket = new OSecureSocketWrapper(client_socket);
		
		return(true);
	}
	
	/**
	 * interface from Session
	 */
	public synchronized boolean isLive()
	{
		if(m_SecureSocket.isClosed())
			return(false);
		return(m_Live);
	}
	/**
	 * interface from Session
	 */
	public synchronized void close()
	{
		m_Live = false;
		try
		{
			m_SecureSocket.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * passes the key to the secure socket wrapper
	 */
	public void setKey(byte key[])
	{
		if(m_SecureSocket instanceof OSecureSocketWrapper)
		{
			((OSecureSocketWrapper)m_SecureSocket).setKey(key);
		}
	}
	/**
	 * registers the transport that uses this stream
	 */
	public void setTransport(IMessageTransport transport)
	{
		m_Transport = transport;
	}
	/**
	 * interface from Session
	 */
	public InputStream getInputStream() throws IOException
	{
		return(m_SecureSocket.getInputStream());
	}
	/**
	 * interface from Session
	 */
	public OutputStream getOutputStream() throws IOException
	{
		return(m_SecureSocket.getOutputStream());
	}
	
	void idle(int timeout)
	{
		try
		{
			synchronized(this)
			{
				wait(timeout);
			}
		}
		catch(InterruptedException e)
		{
		}

	}
	
	protected synchronized void processServerEvents()throws Exception
	{
		OServerEvent event = getNextServerEvent();
		while(event != null)
		{
			switch(event.m_Type)
			{
				case OServerEvent.ON_SERVICE_END:
				case OServerEvent.ON_SERVICE_END_SIGNAL:
				{
					m_Live = false;
				}
				break;
			}
			event = getNextServerEvent();
		}
	}

}
