/*
 * Runs a background thread that receives UDP datagrams from applications on the local host and
 * hands each one to the peer context for its application id and session id, creating that context
 * on first use. The same manager serves send, receive and test requests through service, stores
 * incoming messages for the "mb" broker in per-address mailboxes, and sends datagrams back to
 * local ports over loopback. Contexts and mailboxes are shared by the receive thread and callers
 * of service, so the methods that touch them are synchronized on this object.
 */
package com.welrovex.router;

import com.welrovex.client.OTypeCoder;
import com.welrovex.p2p.OUDPTransceiver;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.CacheObject;
import com.welrovex.system.OMessageAddress;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class OAppContextManager extends Thread {
	/**
	 * UDP port the transceiver listens on for datagrams from local applications.
	 */
	int m_DatagramServicePort = 23470; 
	/**
	 * local port that gets a one-byte notification datagram whenever mail is stored; zero turns
	 * the notification off.
	 */
	int m_YouGotMailPort = 0; 
	ArrayList m_Contexts = new ArrayList();
	Hashtable m_Recipients = new Hashtable();
	OUDPTransceiver m_Transceiver;
	/**
	 * maps a mailbox name such as "~3.5.7" to a Vector of OMessage objects in arrival order.
	 */
	HashMap m_Mailboxes = new HashMap();
	
	@Override
	public void run() {
		// setup a service on port in order to receive
		//     request from WelroVex applications
		//     from the same local host
		try {
			m_Transceiver = new OUDPTransceiver(this, m_DatagramServicePort);
		} catch (Exception err) {
			// if app services fail to launch, there is nothing to do
			err.printStackTrace();
			return;
		}
		
		while (OPortalXP.getInstance().isLive()) {
		 	DatagramPacket packet = m_Transceiver.receiveDatagramPacket();
		 	
			if (packet != null) {
				serviceDatagramPacket(packet);
	 		} else { // no more packets
	 			// a null packet means nothing is waiting, so the loop pauses up to 100 ms instead
	 			// of spinning.
	 			idle(100);
	 		}
	 	}
	}
	
	/**
	 * when no context matches, a new one is created and kept, so the result is never null and
	 * later calls with the same pair get the same object.
	 */
	public synchronized OAppPeerContext getPeerContext(int appid, int sessionid) {
		int n = m_Contexts.size();
		for (int i = 0; i < n; i ++) {
			OAppPeerContext context = (OAppPeerContext)m_Contexts.get(i);
			if ((context.m_AppID == appid) && (context.m_SessionID == sessionid)) {
				return context;
			}
		}
		
		// create a new one
		OAppPeerContext new_context = new OAppPeerContext(appid);
		new_context.setSessionID(sessionid);
		m_Contexts.add(new_context);
		return new_context;
	}
	
	synchronized void forwardLocalDatagram(int localport, byte[] data, int begin, int len) throws Exception {
		byte[] datagram = new byte[len];
		// only the len bytes from begin are copied, so the loopback datagram holds just that
		// slice.
		System.arraycopy(data, begin, datagram, 0, len);
		m_Transceiver.sendDatagram("127.0.0.1", localport, datagram);
	}
	
	synchronized void forwardLocalMessage(OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg) throws Exception {
		// store the message in the mailbox
		if (to_adr.m_ServiceBroker.equals("mb")) {
			System.out.println("receive mail message");
			int portalid = to_adr.m_PortalID;
			int appid = to_adr.m_HostID;
			int sessionid = to_adr.m_SessionID;
			// the name joins portal, host and session ids, e.g. portal 3, host 5 and session 7
			// give "~3.5.7"; receive builds the same name to look the mailbox up.
			String boxname = "~" + portalid + "." + appid + "." + sessionid;
			
			Vector mailbox = (Vector)m_Mailboxes.get(boxname);
			if (mailbox == null) {
				mailbox = new Vector();
				m_Mailboxes.put(boxname, mailbox);
			}
	
			// messages are appended and kept; reading the mailbox through service leaves them in
			// place.
			mailbox.add(new OMessage(to_adr, from_adr, msg));
			
			if (m_YouGotMailPort != 0) { 
				// send notification if needed
				forwardLocalDatagram(m_YouGotMailPort, new byte[1], 0, 1);
			}
		} else {
			System.out.println("receive non mail message");
		}
	}
	
	public synchronized void serviceDatagramPacket(DatagramPacket packet) {
		byte[] data = packet.getData();
		int offset = packet.getOffset();
		int len = packet.getLength();
		int appid = data[0];
		int sessionid = 0;
		// byte 0 is the application id; when it is not a multiple of 16 the next four bytes hold a
		// session id, otherwise the session id stays 0.
		if (appid % 16 != 0) {
			sessionid = OTypeCoder.toInt(data, offset + 1);
		}
		OAppPeerContext peercontext = getPeerContext(appid, sessionid);
		try {
			// routing errors are printed and dropped so one bad packet does not end the receive
			// loop.
			peercontext.routePacketData(OPortalXP.getInstance().getSpotID(), data, offset, len);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized CacheObject service(String method, Hashtable args, Hashtable requestheaders, 
		CacheObject requestbody, Hashtable replyheaders) throws Exception {
		
		String to = (String)args.get("to");
		String from = (String)args.get("from");
		String op = (String)args.get("op"); 
		// the context is chosen by the destination's host and session ids; a null spot argument
		// makes it send to its parent spot, and an op other than send, receive or test returns
		// null.
		if (op.equals("send")) {
			OMessageAddress to_adr = new OMessageAddress(to);
			OMessageAddress from_adr = new OMessageAddress(from);
			int appid = to_adr.m_HostID;
			int sessionid = to_adr.m_SessionID;
			OAppPeerContext peercontext = getPeerContext(appid, sessionid);
			String spot = (String)args.get("spot");
			byte[] content = (byte[])args.get("content");
			peercontext.sendMessageTo(spot, to_adr, from_adr, content);
			return new CacheObject("", new byte[0]);
		} else if (op.equals("receive")) {
			OMessageAddress to_adr = new OMessageAddress(to);
			int portalid = to_adr.m_PortalID;
			int appid = to_adr.m_HostID;
			int sessionid = to_adr.m_SessionID;
			
			String boxname = "~" + portalid + "." + appid + "." + sessionid;
			Vector mailbox = (Vector)m_Mailboxes.get(boxname);
			if (mailbox == null) {
				return new CacheObject("", new byte[0]);
			}
			
			byte[] unparsed_mailbox = unparseMailbox(mailbox);
			return new CacheObject("application/mailbox", unparsed_mailbox);
		} else if (op.equals("test")) {
			OAppPeerContext peercontext = getPeerContext(0, 0);
			String spot = (String)args.get("spot");
			byte[] content = (new String("test")).getBytes();
			peercontext.sendMessageTo(
				spot, 
				new OMessageAddress("/~0.0.0/mb/"), 
				new OMessageAddress("spot://" + OPortalXP.getInstance().getSpotID() + "/~0.0.0/"), 
				content
			);
			return new CacheObject("", new byte[0]);
		} else 
			return null;
	}	

	/**
	 * layout is a 4-byte message count, then per message the to URI, from URI and content, each
	 * after a 4-byte length; one message with 10-, 12- and 4-byte fields gives 4 + 14 + 16 + 8 =
	 * 42 bytes.
	 */
	private byte[] unparseMailbox(Vector mailbox) throws Exception {
		byte[] ibuf = new byte[4];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		int n = mailbox.size();
		OTypeCoder.toBytes(n, ibuf, 0);
		bos.write(ibuf);

		for (int i = 0; i < n; i ++) { 
			OMessage msg = (OMessage)mailbox.get(i);

			byte[] to_uri = OTypeCoder.toBytes(msg.m_To.m_URI);
			OTypeCoder.toBytes(to_uri.length, ibuf, 0);
			bos.write(ibuf);
			bos.write(to_uri, 0, to_uri.length);
			
			byte[] from_uri = OTypeCoder.toBytes(msg.m_From.m_URI);
			OTypeCoder.toBytes(from_uri.length, ibuf, 0);
			bos.write(ibuf);
			bos.write(from_uri, 0, from_uri.length);
	
			OTypeCoder.toBytes(msg.m_Content.length, ibuf, 0);
			bos.write(ibuf);
			bos.write(msg.m_Content, 0, msg.m_Content.length);
		}
		
		bos.flush();
		return bos.toByteArray();
	}
	
	private void idle(int period) {
		try {
			// wait needs this object's monitor and releases it while waiting, so service and other
			// synchronized calls can run during the pause.
			synchronized(this) {
				wait(period);
			}
		} catch (InterruptedException err) {
			err.printStackTrace();
		}
	}
}
