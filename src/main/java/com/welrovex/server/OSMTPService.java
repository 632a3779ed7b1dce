package com.welrovex.server;

import com.welrovex.system.IStreamSession;

import java.net.Socket;

public class OSMTPService extends OService
{
	int			m_Port;

	public OSMTPService(int port, OServiceContext context)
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
		OServerSession session = new OSMTPServiceSession(getPortal(),this);
		session.bind(socket);
		return(session);
	}

	public OServerSession newSession(IStreamSession stream)throws Exception
	{
		OServerSession session = new OSMTPServiceSession(getPortal(),this);
		session.bind(stream);
		return(session);
	}
}
