package com.welrovex.p2p;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServerSession;
import com.welrovex.server.OService;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.IStreamSession;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * ODirectTCPService is an actual TCP service that listens on a port
 * and accepts a connection.
 */
public class ODirectTCPService extends OService implements Runnable
{
	int							m_Port;
	private ServerSocket 		m_ServerSocket=null;


	public ODirectTCPService(int port, OServiceContext context)
	{
		super(context);
		m_Port = port;
	}

	public int	getPort()
	{
		return(m_Port);
	}

	public void setPort(int port)
	{
		m_Port = port;
	}

	public OServerSession newSession(Socket socket)throws Exception
	{
		ODirectTCPServiceSession session = new ODirectTCPServiceSession(OPortalXP.getInstance());
		session.bind(socket);
	
		return(session);
	}
	/**
	 * ODirectTCPService is a stream socket based service
	 */
	public OServerSession newSession(IStreamSession stream)throws Exception
	{
		ODirectTCPServiceSession session = new ODirectTCPServiceSession(OPortalXP.getInstance());
		session.bind(stream);
		
		return(session);
	}
	
	/**
	 * interface from Runnable
	 */
	public void run()
	{
		try
		{
			m_ServerSocket = new ServerSocket(m_Port);
			Socket socket = m_ServerSocket.accept();
			OServerSession session = newSession(socket);
			session.run();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}


}
