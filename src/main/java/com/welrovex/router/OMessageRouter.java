/*
 * Receives requests and replies from a message transport and forwards both the same way. Each goes
 * to the application context addressed by the destination's host id and session id. The sending
 * peer's spot, taken from the transport's stream session, goes with it.
 */
package com.welrovex.router;

import com.welrovex.p2p.OPeerSession;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IMessageTransportListener;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.OStreamMessageTransport;

public class OMessageRouter implements IMessageTransportListener {
	
	@Override
	public boolean deliverRequest(IMessageTransport transport, OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg, int transport_sessionid) 
		throws Exception 
	{
			int appid = to_adr.m_HostID;
			int sessionid = to_adr.m_SessionID;
			
			OAppPeerContext context = OPortalXP.getInstance().getAppContextManager().
				getPeerContext(appid, sessionid);
			
			// The transport must be a stream transport over a peer session; otherwise the cast
			// fails.
			OStreamMessageTransport stream_transport = (OStreamMessageTransport)transport; 
			OPeerSession peer_session = (OPeerSession)stream_transport.getStreamSession();
			
			context.routeMessage(peer_session.m_Spot, to_adr, from_adr, msg);
			return false;
	}
	
	@Override
	public boolean deliverReply(IMessageTransport transport, OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg, int transport_sessionid) 
		throws Exception 
	{
			// Uses the same lookup and routing as deliverRequest.
			int appid = to_adr.m_HostID;
			int sessionid = to_adr.m_SessionID;
			
			OAppPeerContext context = OPortalXP.getInstance().getAppContextManager().
				getPeerContext(appid, sessionid);
			
			OStreamMessageTransport stream_transport = (OStreamMessageTransport)transport; 
			OPeerSession peer_session = (OPeerSession)stream_transport.getStreamSession();
			
			context.routeMessage(peer_session.m_Spot, to_adr, from_adr, msg);
			return false;
	}
}
