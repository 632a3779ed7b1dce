package com.welrovex.p2p;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IMessageTransportFactory;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.OStreamMessageTransport;
import com.welrovex.system.WelroVexMessenger;

import java.text.DateFormat;
import java.util.Date;

/**
 * we need this one to connect to proxy servers
 */
public class ODirectTCPMessageTransportFactory implements IMessageTransportFactory
{
	/**
	 * make the cost cheap if the host is a proxy server
	 */
	public int getInstanceDeliveryCost(OMessageAddress to_address)
	{
		if(to_address.m_Spot.startsWith("proxy"))
			return(40);
		return(4000);
	}
	/**
	 * called by WelroVexMessenger to request a stream based IMessageTransport
	 * it is important to remember that these transports are dynamically created objects
	 * that be torn in the middle of delivery when the connection is torn.
	 * care must be taken to re-post to alternate transports when failure is detected elsewhere that these designated events.
	 */
	public IMessageTransport	newInstance(OMessageAddress to_address)throws Exception
	{
		/**
		 * we must produce a brand new transport.
		 */
		ODirectTCPSession tcp_session = new ODirectTCPSession(OPortalXP.getInstance());
		if(!tcp_session.connect(to_address.m_Spot))
		{
			throw new Exception("ODirectTCPMessageTransportFactory :failed to connect to "+to_address.m_Spot);
		}
		System.out.println("["+DateFormat.getInstance().format(new Date())+"] ODirectTCPMessageTransportFactory: established session with host "+to_address.m_Spot);
		/**
		 * now we need to establish the message transport between the peered OpenSpots
		 */
		OSecurePeerSession secure_session = new OSecurePeerSession(tcp_session);
		secure_session.setKey(getSecurityKey(to_address));
		
		OStreamMessageTransport transport = new OStreamMessageTransport(WelroVexMessenger.getInstance());
		transport.setSession(secure_session);
		tcp_session.setTransport(transport);
		/**
		 * bind the session and transport
		 */
		Thread session_thread = new Thread(tcp_session);
		
		session_thread.start();
		
		return(transport);
	}
	/**
	 * this routine currently returns no key
	 */
	byte[]	getSecurityKey(OMessageAddress to_address)
	{
		return(null);
	}

}
