package com.welrovex.p2p;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServer;
import com.welrovex.server.OServerSession;
import com.welrovex.system.OStreamMessageTransport;
import com.welrovex.system.WelroVexMessenger;

import java.text.DateFormat;
import java.util.Date;

public class ODirectTCPServiceSession extends OServerSession 
{
	
	public ODirectTCPServiceSession(OServer server)
	{
		super(server);
	}
	
	

	public void main()
	{
		try
		{
			/**
			 * we have to register messenger targets in the concrete class
			 */
			OPortalXP.getInstance().registerMessengerTargets();

			ODirectTCPSession session = new ODirectTCPSession(OPortalXP.getInstance());
			
			if(session.accept(m_Socket))
			{
				System.out.println("["+DateFormat.getInstance().format(new Date())+"] ODirectTCPServiceSession : Established session with "+getRemoteAddress());
			}
			else
			{
				System.out.println("["+DateFormat.getInstance().format(new Date())+"] ODirectTCPServiceSession: Failed to establish session with "+getRemoteAddress());
			}
			
			OSecurePeerSession secure_session = new OSecurePeerSession(session);
			secure_session.setKey(null);
			
			/**
			 * wrap an otransport around the secure session and bind it to the session
			 */
			OStreamMessageTransport transport = new OStreamMessageTransport(WelroVexMessenger.getInstance());
			transport.setSession(secure_session);
			WelroVexMessenger.getInstance().addTransport(transport);
			session.setTransport(transport);
			
			/**
			 * listen for inbound messages
			 */
			while(true)
			{
				boolean delivered_message = transport.deliver();
				if(delivered_message)
					break;

				synchronized(transport)
				{
					/**
					 * wait until we are notified by the transport 
					 */
					transport.wait(1000);
				}
			}
			session.run();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
