package com.welrovex.p2p;

import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IMessageTransportFactory;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.OStreamMessageTransport;
import com.welrovex.system.WelroVexMessenger;

import java.text.DateFormat;
import java.util.Date;

public class OPeerMessageTransportFactory implements IMessageTransportFactory
{
	
	/**
	 * we're more expensive than Direct TCP and Proxy
	 */
	public int getInstanceDeliveryCost(OMessageAddress to_address)
	{
		return(5000);
	}

	
	public IMessageTransport	newInstance(OMessageAddress to_address)throws Exception
	{
		/**
		 * we must produce a brand new transport.
		 */
		OPeerSession peer_session = new OPeerSession();
		if(!peer_session.connect(to_address.m_Spot))
		{
			throw new Exception("OPeerMessageTransportFactory.newInstance(OMessageAddress):failed to connect peer session");
		}
		System.out.println("["+DateFormat.getInstance().format(new Date())+"] OPeerMessageTransportFactory established p2p session with spot "+to_address.m_Spot);
		/**
		 * now we need to establish the message transport between the peered OpenSpots
		 */
		OSecurePeerSession secure_session = new OSecurePeerSession(peer_session);	
		OStreamMessageTransport transport = new OStreamMessageTransport(WelroVexMessenger.getInstance());
		transport.setSession(secure_session);
		peer_session.setTransport(transport);
		/**
		 * bind the session and transport
		 */
		peer_session.start();
		
		return(transport);
	}
}
