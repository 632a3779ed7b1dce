package com.welrovex.p2p;

import com.welrovex.server.OServer;
import com.welrovex.server.OServerSession;
import com.welrovex.system.OStreamMessageTransport;
import com.welrovex.system.WelroVexMessenger;

import java.text.DateFormat;
import java.util.Date;

public class OPeerReceptionServiceSession extends OServerSession 	
{
	OPeerReceptionService m_Service;
	
	public OPeerReceptionServiceSession(OServer server,OPeerReceptionService service)
	{
		super(server);
		m_Service = service;
	}
	

	public void main()
	{
		try
		{
			OPeerSession peer_session = new OPeerSession();
			
			if(peer_session.accept(m_Socket))
			{
				System.out.println("["+DateFormat.getInstance().format(new Date())+"] Established p2p session.");
			}
			else
			{
				System.out.println("["+DateFormat.getInstance().format(new Date())+"] Failed to establish p2p connection");
				return;
			}
			
			OSecurePeerSession secure_session = new OSecurePeerSession(peer_session);
			
			/**
			 * wrap an otransport around the secure session and bind it to the session
			 */
			OStreamMessageTransport transport = new OStreamMessageTransport(WelroVexMessenger.getInstance());
			transport.setSession(secure_session);
			WelroVexMessenger.getInstance().addTransport(transport);
			peer_session.setTransport(transport);
			/**
			 * we now start the session thread
			 */
			peer_session.start();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
