package com.welrovex.p2p;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServer;
import com.welrovex.server.OServerEvent;
import com.welrovex.server.OServerSession;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IStreamSession;
import com.welrovex.system.OStreamMessageTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ODirectTCPSession extends OServerSession
							   implements IStreamSession
{
	ODirectTCPService	m_TCPService=null;
	Socket				m_Socket=null;
	InputStream			m_InputStream=null;
	OutputStream		m_OutputStream=null;
	IMessageTransport	m_Transport=null;
	boolean				m_Live = true;
	long				m_LastActivity;
	
	public ODirectTCPSession(OServer server)
	{
		super(server);
	}
	
	public boolean accept(Socket socket)
	{
		try 
		{
			m_Socket = socket;
			m_InputStream = m_Socket.getInputStream();
			m_OutputStream = m_Socket.getOutputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return(false);
		}
		return(true);
	}
	/**
	 * called by an WelroVexMessenger transceiver to connect to a proxy listener
	 */
	public boolean connect(String host)
	{
		OServiceContext direct_tcp_context = new OServiceContext(OPortalXP.getInstance(),"direct_tcp");
		
		try
		{
			m_Socket = new Socket(host,direct_tcp_context.getPort());
			m_InputStream = m_Socket.getInputStream();
			m_OutputStream = m_Socket.getOutputStream();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return(false);
		}
		
		return(true);
	}
	
	public InputStream getInputStream()
	{
		return(m_InputStream);
	}
	
	public OutputStream getOutputStream()
	{
		return(m_OutputStream);
	}
	
	public void setTransport(IMessageTransport t)
	{
		m_Transport = t;
	}
	
	/**
	 * session body, run by the session thread
	 */
	public void main()
	{
		try
		{
			while(isLive())
			{
				/**
				 * first handle pending server events
				 */
				processServerEvents();
				/**
				 * if we have data, process it
				 */
				if(m_Transport != null)
				{
					if(getInputStream().available() > 0 )
					{
						if(m_Transport instanceof OStreamMessageTransport)
						{
							boolean delivered_message = ((OStreamMessageTransport)m_Transport).deliver();
							if(delivered_message)
							{
								return;
							}
						}
					}
				}
				idle(1000);
			}//while(isLive())
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void close()throws IOException
	{
		super.close();
		m_Live = false;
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

	public boolean isLive()
	{
		return(m_Live);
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
