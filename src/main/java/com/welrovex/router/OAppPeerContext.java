/*
 * Holds the routing state of one application session in a tree of spots: a parent spot, a list of
 * child spots and the local port of the application on this node. Incoming packet data and
 * messages are first delivered locally through the app context manager, then relayed away from
 * their source: data from the parent goes to each child, and data from a child goes to the parent.
 * Outbound messages go to a named spot, or to the parent when none is named.
 */
package com.welrovex.router;

import com.welrovex.p2p.OPeerSession;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.OStreamMessageTransport;

import java.util.ArrayList;

public class OAppPeerContext {
	 int m_AppID;
	 int m_SessionID;
	 String m_RootSpot;
	 String m_ParentSpot;
	 ArrayList m_ChildSpots = new ArrayList();
	 int m_LocalPort;
	 String m_LocalSlot;
	 
	public OAppPeerContext(int appid) {
		m_AppID = appid;
	}
	
	public void setSessionID(int sessionid) {
		m_SessionID = sessionid;
	}
	
	public void setRootSpot(String rootspot) {
		m_RootSpot = rootspot;
	}
	
	public void setParentSpot(String parentspot) {
		m_ParentSpot = parentspot;
	}
	
	public void addChild(String spot) {
		m_ChildSpots.add(spot);
	}
	
	public void removeChild(String spot) {
		// only the first matching entry is removed, so a spot added twice stays listed once.
		int i = m_ChildSpots.indexOf(spot);
		if (i != -1) {
			m_ChildSpots.remove(i);
		}
	}

	public void setLocalPort(int localport) {
		m_LocalPort = localport;
	}
	
	public void setLocalSlot(String localslot) {
		m_LocalSlot = localslot;
	}
	
	public void routePacketData(String sender, byte[] data, int dataoffset, int datalen) throws Exception {
		defaultRoutePacketData(sender, data, dataoffset, datalen);
	}

	public void defaultRoutePacketData(String sender, byte[] data, int dataoffset, int datalen) throws Exception {
		// the header is one application-id byte, plus a four-byte session id when the id is not a
		// multiple of 16; e.g. app id 17 with datalen 20 gives a 5-byte header and 15 bytes sent
		// to the local port.
		int headeroffset = 1;
		if (m_AppID % 16 != 0) {
			headeroffset += 4;
		}
		// packets shorter than the header or reaching outside the buffer are dropped without any
		// delivery.
		if (datalen < headeroffset || dataoffset < 0 || dataoffset + datalen > data.length) {
			return;
		}

		// the full packet, header included, is copied for relaying to other spots, while local
		// delivery gets only the payload.
		byte[] clone = new byte[datalen];
		System.arraycopy(data, dataoffset, clone, 0, datalen);
		
		// forward local
		OPortalXP.getInstance().getAppContextManager().forwardLocalDatagram(m_LocalPort, data, dataoffset + headeroffset, datalen - headeroffset);

		// route this packet to other nodes in the application tree
		if (sender.equals(m_ParentSpot)) {
			int n = m_ChildSpots.size();
			for (int i = 0; i < n; i ++) {
				String childspot = (String)m_ChildSpots.get(i);
				OPeerSession session = OPortalXP.getInstance().getPeerSession(childspot);

				session.queuePacket(clone);
			}
		} 
		// checked apart from the parent case, so a sender that is neither parent nor child is only
		// delivered locally.
		if (m_ChildSpots.contains(sender)) {
			OPeerSession session = OPortalXP.getInstance().getPeerSession(m_ParentSpot);
			session.queuePacket(clone);
		}
	}
	
	public void sendPacketDataTo(String spot, byte[] content) throws Exception {
		OPeerSession session = OPortalXP.getInstance().getPeerSession(spot);
		session.queuePacket(content);
	}	

	public void routeMessage(String fromspot, OMessageAddress to, OMessageAddress from, byte[] msg) throws Exception {
		defaultRouteMessage(fromspot, to, from, msg);
	}

	public void defaultRouteMessage(String fromspot, OMessageAddress to, OMessageAddress from, byte[] msg) throws Exception {
		// forward to the applications local to this node
		OPortalXP.getInstance().getAppContextManager().forwardLocalMessage(to, from, msg);

		// forward to other nodes
		if (fromspot.equals(m_ParentSpot)) {
			int n = m_ChildSpots.size();
			for (int i = 0; i < n; i ++) {
				String childspot = (String)m_ChildSpots.get(i);
				OPeerSession session = OPortalXP.getInstance().getPeerSession(childspot);
				((OStreamMessageTransport)session.getTransport()).sendMessage(to, from, msg, 0, false);
			}
		} 
		if (m_ChildSpots.contains(fromspot)) {
			OPeerSession session = OPortalXP.getInstance().getPeerSession(m_ParentSpot);
			((OStreamMessageTransport)session.getTransport()).sendMessage(to, from, msg, 0, false);
		}
	}
	
	public void sendMessageTo(String target_spot, OMessageAddress to, OMessageAddress from, byte[] msg) throws Exception {
		String spot;
		// with no target the message goes up the tree to the parent spot.
		if (target_spot == null) {
			spot = m_ParentSpot;  
		} else {
			spot = target_spot;
		}
		OPeerSession session = OPortalXP.getInstance().getPeerSession(spot);
		((OStreamMessageTransport)session.getTransport()).sendMessage(to, from, msg, 0, false);
	}	
}
