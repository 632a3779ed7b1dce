package com.welrovex.p2p;

import com.welrovex.server.OServerSession;
import com.welrovex.server.OService;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.IStreamSession;

import java.net.Socket;

public class OPeerReceptionService extends OService
{
	int			m_Port;
	public final static int 	DEFAULT_RECEPTION_PORT = 23453;
	
	public OPeerReceptionService(int port, OServiceContext context)throws Exception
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

	public boolean usesSSL()
	{
		return(false);
	}

	public OServerSession newSession(Socket socket)throws Exception
	{
		OServerSession session = new OPeerReceptionServiceSession(getPortal(),this);
		session.bind(socket);
		
		return(session);
	}
	/**
	 * OPeerReceptionService is a stream socket based service
	 */
	public OServerSession newSession(IStreamSession stream)throws Exception
	{
		OServerSession session = new OPeerReceptionServiceSession(getPortal(),this);
		session.bind(stream);
		
		return(session);
	}


}
