/*
 * Sets up a UDP session between two peers through their routers, then carries a reliable, ordered
 * byte stream plus unreliable datagrams over it on its own thread. A client calls connect or
 * connectPeer, which opens a TCP relay socket to the remote side, while the host side calls accept
 * with a relay socket it was handed. Both sides then ask an echo server for their external address
 * and router type, swap that over the relay, and send UDP datagrams at predicted ports until each
 * side learns the port the other actually received on. start() should be called only after a
 * handshake returns true, because runSession relies on m_SessionTransceiver, m_RemoteEchoIP and
 * m_RemoteExternalPort being set. The session loop moves bytes between the local streams and
 * numbered datagrams, reorders inbound packets, requests resends for gaps, acknowledges progress
 * and paces outbound packets from measured send rates, while close() clears the m_Live flag that
 * the session and handshake loops poll.
 */
package com.welrovex.p2p;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.ByteBufferInputStream;
import com.welrovex.system.ByteBufferOutputStream;
import com.welrovex.system.IMessageTransport;
import com.welrovex.system.IStreamSession;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The handshake methods block the calling thread, and the Thread part only runs runSession, so an
 * instance serves a single peer link through one session socket.
 */
public class OPeerSession extends java.lang.Thread implements IStreamSession
{
	/**
	 * Set by pingEchoServer: cone when both echo server ports saw the same external port for one
	 * local socket, symmetric when they saw different ones.
	 */
	public static final int ROUTER_CONE = 1;
	public static final int ROUTER_SYMMETRIC = 2;
	
	/**
	 * Number of ports or sockets tried per punching round; it is also the offset from the remote
	 * echo port that initSymmetric aims at.
	 */
	public static final int SCANRANGE = 8;
	/**
	 * All timeouts below are in milliseconds and are compared against differences of
	 * System.currentTimeMillis.
	 */
	public static final int CONNECT_RETRY_TIMEOUT = 500;
	public static final int ACK_TIMEOUT = 1000;
	public static final int FORCE_RESEND_TIMEOUT = 1000;
	public static final int RESEND_TIMEOUT = 500;
	public static final int FLUSH_TIMEOUT = 100;
	/**
	 * 15*60*1000 = 900000 ms, fifteen minutes without data sent, received or flushed before
	 * runSession ends.
	 */
	public static final int IDLE_TIMEOUT = 15*60*1000;
	/**
	 * Payload bytes per reliable packet; each datagram adds an 8-byte header of id and length, so
	 * a full packet is 1458 bytes.
	 */
	public static final int DEFAULT_PACKET_SIZE = 1450;
	public static final int CLIENT_CONNECT_MAXTRY = 100;
	public static final int HOST_CONNECT_MAXTRY = 100;
	/**
	 * Cap on resend requests in one receivePacket call; the check is "greater than", so up to six
	 * go out per call.
	 */
	public static final int MAX_RESEND_REQUESTS = 5;
	
	/**
	 * Positive command codes travel only over the TCP relay socket during the handshake, framed by
	 * sendMessage.
	 */
	public static final int CMD_ECHO_INFO = 1;
	public static final int CMD_EXT_PORT = 2;
	public static final int CMD_INIT_FINAL_ACK = 3;
	
	/**
	 * Negative codes are the first int of UDP control datagrams, so they stay apart from data
	 * packet ids, which are 0 for unreliable and 1 upward for reliable.
	 */
	public static final int CMD_CLIENT_CONNECT = -1;
	public static final int CMD_HOST_CONNECT = -2;
	public static final int CMD_ACK_RECEIVED = -3;
	public static final int CMD_RESEND = -4;
	public static final int CMD_ECHO = -5;
	public static final int CMD_ECHO1 = -6;
	public static final int CMD_ECHO2 = -7;
    public static final int CMD_SESSION_NAME = -8;
    public static final int CMD_CLOSE = -9;
    /**
     * Datagrams with this id pass the size checks in receiveInboundPackets and then match no
     * branch, so the receiver drains and ignores them.
     */
    public static final int DUMMY_PACKET_ID = -10;
	
	/**
	 * Four address bytes resolved from the echo server host name in connect, connectPeer and
	 * accept, before pingEchoServer needs them.
	 */
	public byte[] m_EchoServer;
	public int m_EchoServerPort1 = OEchoServer.ECHOPORT1;
	public int m_EchoServerPort2 = OEchoServer.ECHOPORT2;
	
	public String m_SpotGateway;
	public String m_Spot;
	public int m_ReceptionPort;
	/**
	 * TCP channel to the remote side, used only for the length-prefixed handshake messages;
	 * runSession never reads or writes it.
	 */
	public Socket m_ReceptionSocket;
	public InputStream m_ReceptionInputStream;
	public OutputStream m_ReceptionOutputStream;
	/**
	 * Read and written under this object's lock through isLive and close.
	 */
	public boolean m_Live = true;
	public long m_IdleTimeOut = IDLE_TIMEOUT;
	
	//------------- Local this session --------------------
	public byte[] m_EchoIP = new byte[4];
	/**
	 * External port reported by the echo server; for a symmetric router it is the larger of the
	 * two reported ports, and the remote side uses it as the base of its port guesses.
	 */
	public int m_EchoPort;
	public int m_RouterType;
	/**
	 * Port on which this side's session socket was reached, taken from the punching datagram the
	 * remote side sent, and reported back to the remote side as its target port.
	 */
	public int m_LocalExternalPort;
	/**
	 * The single UDP socket used for all traffic once the handshake picks it.
	 */
	public OUDPTransceiver m_SessionTransceiver;
	
	//-------------  The remote (this session endpoint)
	public byte[] m_RemoteEchoIP = new byte[4];
	public int m_RemoteEchoPort;
	public int m_RemoteRouterType;
	/**
	 * Destination port of every session datagram, filled from the CMD_EXT_PORT message received
	 * over the relay.
	 */
	public int m_RemoteExternalPort;
	
	//--------------------------- Reliable UDP ---------------
	public long m_LastAckReceived;
	/**
	 * Time at which the same acknowledgement started repeating while outbound packets were still
	 * pending; 0 means no countdown is running.
	 */
	public long m_LastAckCountDown;
	public long m_LastFlush;
	public static final int INIT_PACKETID = 1; //This needs to be identical between local and remote
	/**
	 * Highest packet id the remote side has confirmed; outbound copies up to it have been
	 * discarded.
	 */
	public int m_LastAckReceivedPacketID;
	/**
	 * Next reliable id expected from the remote side; ids below it have already been written to
	 * the input stream.
	 */
	public int m_CurrentInboundPacketID = INIT_PACKETID;
	/**
	 * Id the next reliable outbound packet will carry; it starts equal to the remote side's
	 * m_CurrentInboundPacketID so the first packet is accepted.
	 */
	public int m_LastOutboundPacketID = INIT_PACKETID;
	/**
	 * Full sent reliable packets, header included, kept until an acknowledgement covers them so
	 * onResend can send them again.
	 */
	public ArrayList/*<byte[]>*/ m_OutboundPackets = new ArrayList/*<byte[]>*/();
	/**
	 * Reliable packets received but not yet delivered because an earlier id is still missing.
	 */
	public ArrayList/*<byte[]>*/ m_InboundPackets = new ArrayList/*<byte[]>*/();
	/**
	 * Maps a missing packet id to the time its last resend request went out, so each id is asked
	 * for at most once per RESEND_TIMEOUT; entries are removed when the packet is delivered.
	 */
	private HashMap/*<Integer, Long>*/ m_ResendPackets = new HashMap();
    int m_DummyPacketCnt = 0;
	
    //-------------------------------- Bandwidth on demand ----------
	class PacketInfo
	{
		long time_sent;
		int packet_size;
		boolean is_resend;
	}
	
	/**
	 * Sliding window of recent send records used by idleBeforeSend to measure the send rate; it
	 * holds at most PACKET_INFO_CNT entries once pacing is active.
	 */
	private ArrayList/*<PacketInfo>*/ m_PacketInfoList = new ArrayList/*<PacketInfo>*/();
	public static final int PACKET_INFO_CNT = 30;
	public static final int RESEND_PENALITY_MILLISEC = 10; //milliseconds
	public static final int STABILITY_BYTES_MARK = 300000;
	/**
	 * Lower bound in milliseconds on the pause before each paced send.
	 */
	public static final int MIN_IDLE_TIME = 2;
	public static final int DEFAULT_UPLOAD_SPEED = 100; //Kbits/s
	
	long m_ToTalBytesSent = 0;
	/**
	 * Bytes-per-second rates measured over windows that had no resend; at most 20 are kept, and
	 * their average becomes the target rate once five exist.
	 */
	ArrayList /*<Long>*/ m_ZeroLossPacketRates = new ArrayList/*<Long>*/(); //packet rates without lost
	/**
	 * Static, so setUploadSpeed affects every session that starts its loop afterwards; runSession
	 * divides by it, so it must be positive.
	 */
	static int m_UploadSpeed = DEFAULT_UPLOAD_SPEED; //Kbits/s
	/**
	 * Pause in milliseconds between packets at m_UploadSpeed, used before the rate window fills
	 * and as the upper bound on any paced pause.
	 */
	int m_DefaultIdleTime;
	
	int m_DuplicatePackets = 0;
	int m_ResendRequests = 0;
	
	//------------------------ Stream support ----------------------
	Vector m_QueuedPackets = new Vector();
	/**
	 * Application writes go into m_OutputStream and the session loop reads them out as packet
	 * payload; delivered payloads are written into m_InputStream for the application to read.
	 */
	ByteBufferOutputStream m_OutputStream;
	ByteBufferInputStream m_InputStream;
	IDatagramListener m_DatagramListener = null;
    IMessageTransport m_Transport = null;
	OPeerSessionTransport m_SessionTransport = null;
	/**
	 * Shared counter that keeps locally generated session names distinct; it wraps so the suffix
	 * stays within 0 to 99999.
	 */
	static Integer m_SessionSuffix = new Integer(0);
	String m_SessionName = "";
	SimpleDateFormat msec_format = new SimpleDateFormat("MM/dd/yy hh:mm:ss.SSS");
	SimpleDateFormat session_format = new SimpleDateFormat("MMddyyhhmmss");
	
	/**
	 * The stream buffers are created here so callers can obtain them before the handshake
	 * finishes.
	 */
	public OPeerSession()
	{
		m_OutputStream = new ByteBufferOutputStream();
		m_InputStream = new ByteBufferInputStream();
	}
	
	/**
	 * connect to a remote peer through the port opener of the spot gateway.
	 */
	public boolean connect(String spot, String target_host, int target_port) throws Exception
	{
		// Gateway, echo server address and spot must be set before callReception and initClient,
		// which read them.
		m_SpotGateway = OPortalXP.getGateway(spot);
		m_EchoServer = java.net.InetAddress.getByName(OPortalXP.getInstance().getEchoServer()).getAddress();
		m_Spot = spot;
		if (!callReception(target_host, target_port))
			return false;
		boolean client_init = initClient();
		printInitTrace(client_init);
		return client_init;
	}
	
	/**
	 * Uses the default reception service port on the target spot.
	 */
	public boolean connect(String spot) throws Exception
	{
		return connect(spot, "portalxp", OPeerReceptionService.DEFAULT_RECEPTION_PORT);
	}
	
	/**
	 * connect to a remote peer through the peer registry port of its spot gateway.
	 */
	public boolean connectPeer(String spot) throws Exception
	{
		// Same setup as connect, but the relay is the fixed peer registry port instead of a port
		// opened on the spot.
		m_SpotGateway = OPortalXP.getGateway(spot);
		m_EchoServer = java.net.InetAddress.getByName(OPortalXP.getInstance().getEchoServer()).getAddress();
		m_Spot = spot;
		if (!callPeer())
			return false;
		boolean client_init = initClient();
		printInitTrace(client_init);
		return client_init;
	}

	/**
	 * Host side: the relay socket is already connected, so only the echo server address is needed
	 * before the handshake. The session name is generated and sent over UDP only when
	 * initialisation succeeded, because it is addressed to the remote external port learned there.
	 */
	public boolean accept(Socket relay) throws Exception
	{
		m_EchoServer = java.net.InetAddress.getByName(OPortalXP.getInstance().getEchoServer()).getAddress();
		if (!initReception(relay))
			return false;
		boolean host_init = initHost();
    	if (host_init)
			sendSessionName();
		printInitTrace(host_init);
    	return host_init;
	}
	
	public void run()
	{
		runSession();
	}
	
	/**
	 * Unreliable datagrams; the session loop sends one per round ahead of any stream data, with id
	 * 0, and never resends them.
	 */
	public void queuePacket(byte[] packet)
	{
		synchronized (m_QueuedPackets)
		{
			m_QueuedPackets.add(packet);
		}
	}
	
	public InputStream getInputStream() { return (InputStream)m_InputStream; }
	public OutputStream getOutputStream() { return (OutputStream)m_OutputStream; }
	public IMessageTransport getTransport() { return m_Transport; }
	public void setTransport(IMessageTransport t) { m_Transport = t; }
	
	/**
	 * The IDatagramListener will be called to receive incoming datagrams 
	 * directely without going through its internal stream.
	 */
	public void setDatagramListener(IDatagramListener listener) { m_DatagramListener = listener; }
	
	/**
	 * Read only when runSession starts, to compute m_DefaultIdleTime.
	 */
	public static void setUploadSpeed(int k_bits_sec)
	{
		m_UploadSpeed = k_bits_sec;
	}
	
	//----------------------------------------- Handshake--------------------------------------------------
	private boolean callReception(String target_host, int target_port) throws Exception
	{
		//String szurl = <gateway ip>/whole-spot-name?op=getSpotInfo&ts=<current timestamp>"
		String szurl = "http://"+m_SpotGateway+"/"+m_Spot+"?op=getSpotInfo&ts="+System.currentTimeMillis();
		// The spot info reply carries the spot's port as a "port" attribute read through the
		// cursor; a missing or non-numeric value makes parseInt throw.
		ODOM dom = new ODOM();
		dom.download(szurl);
		XMLCursor cursor = dom.newCursor();
		String szport = cursor.getAttributeStringValue("port");
		int port = Integer.parseInt(szport);
		
		//String szbackdoor = <gateway ip>:<spot port>/~0.0.0/webhost/com.welrovex.webhost.OPortOpener? 
		//					host=<target-host>&port=<target-port>&type=xml&ts=<current timestamp>"
		String szbackdoor = "http://"+m_SpotGateway+":"+port+"/~0.0.0/webhost/com.welrovex.webhost.OPortOpener?host="+
			target_host+"&port="+target_port+"&type=xml&ts="+System.currentTimeMillis();
		// The port opener answers with a relay port that forwards to target_host:target_port; that
		// port is then dialled on the gateway.
		ODOM reply = new ODOM();
		reply.download(szbackdoor);
		cursor = reply.newCursor();
		String szrelayport = cursor.getAttributeStringValue("port");
		m_ReceptionPort = Integer.parseInt(szrelayport);
		
		m_ReceptionSocket = new Socket();
		m_ReceptionSocket.connect(new InetSocketAddress(m_SpotGateway, m_ReceptionPort));
		m_ReceptionInputStream = m_ReceptionSocket.getInputStream();
		m_ReceptionOutputStream = m_ReceptionSocket.getOutputStream();
		return true;
	}
	
	private boolean callPeer() throws Exception
	{
		// Fixed registry port on the gateway.
		m_ReceptionPort = 23461;
		m_ReceptionSocket = new Socket();
		m_ReceptionSocket.connect(new InetSocketAddress(m_SpotGateway, m_ReceptionPort));
		m_ReceptionInputStream = m_ReceptionSocket.getInputStream();
		m_ReceptionOutputStream = m_ReceptionSocket.getOutputStream();
		
		//send the target peer id to the peer registry
		byte[] szbuf = OTypeCoder.toBytes(m_Spot);
		// Each id goes out as a 4-byte length followed by the encoded string bytes: first the
		// target spot, then this side's spot id.
		byte[] ibuf = new byte[4];
		OTypeCoder.toBytes(szbuf.length, ibuf, 0);
		m_ReceptionOutputStream.write(ibuf);
		m_ReceptionOutputStream.write(szbuf);
		
		//send my local peer id
		String myspotid = OPortalXP.getInstance().getSpotID();
		szbuf = OTypeCoder.toBytes(myspotid);
		ibuf = new byte[4];
		OTypeCoder.toBytes(szbuf.length, ibuf, 0);
		m_ReceptionOutputStream.write(ibuf);
		m_ReceptionOutputStream.write(szbuf);
		
		return true;
	}
	
	
	//----------------------------- Client/server interaction ------------------------------------------
	private boolean initClient() throws Exception
	{
		// The client sends its echo info and then receives, while initHost receives first and then
		// sends, so the two sides never both wait to read.
		if (!pingEchoServer())
		{
			System.err.println("OPeerSession.initClient() : pingEchoServer returns false");
			return false;
		}
		if (!sendEchoInfo())
		{
			System.err.println("OPeerSession.initClient() : sendEchoInfo returns false");
			return false;
		}
		if (!receiveEchoInfo())
		{
			System.err.println("OPeerSession.initClient() : receiveEchoInfo returns false");
			return false;
		}
		// Remote cone: aim one datagram at the port just above its echo port. Remote symmetric
		// with local cone: scan SCANRANGE ports above it from one socket. Otherwise, for example
		// both symmetric, open SCANRANGE local sockets and aim them all at echo port plus
		// SCANRANGE.
		if (m_RemoteRouterType == ROUTER_CONE)
			return initConeHost();
		else if (m_RemoteRouterType == ROUTER_SYMMETRIC && m_RouterType == ROUTER_CONE)
			return initConeClient();
		else
			return initSymmetric();
	}
	
	/**
	 * Only the first host datagram is processed and later ones are ignored. The loop ends once
	 * that datagram and the host's external-port message have both arrived, in either order, and
	 * fails after more than CLIENT_CONNECT_MAXTRY rounds spaced by CONNECT_RETRY_TIMEOUT.
	 */
	private boolean initConeHost() throws Exception
	{
		m_SessionTransceiver = newTransceiver();
		
		boolean got_remote_external_port = false;
		boolean processed_host_datagram = false;
		int cnt = 0;
		
		while (isLive())
		{
			// The payload names the port the datagram is addressed to, so whoever receives it
			// learns which of its external ports was reached.
			byte[] sendmsg = new byte[8];
			OTypeCoder.toBytes(CMD_CLIENT_CONNECT, sendmsg, 0);
			OTypeCoder.toBytes(m_RemoteEchoPort+1, sendmsg, 4);
			m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteEchoPort+1, sendmsg);
			
			byte[] recvmsg = m_SessionTransceiver.receiveDatagram();
			if (recvmsg != null)
			{
				if (!processed_host_datagram)
				{
					if (!processHostDatagram(recvmsg))
						return false;
					processed_host_datagram = true;
				}
			}
			// A relay message here is the remote CMD_EXT_PORT, which the host sends only after
			// receiving one of these datagrams.
			if (hasMessage())
			{	
				if (!receiveRemoteExternalPort())
					return false;
				got_remote_external_port = true;
			}			
					
			if (processed_host_datagram && got_remote_external_port)
				break;
			// With 100 tries at 500 ms each, this gives up after roughly 50 seconds plus send and
			// receive time.
			if (++cnt > CLIENT_CONNECT_MAXTRY)
			{
				System.err.println("OPeerSession failed to establish session after "+cnt+" tries.");
				return false;
			}
			idle(CONNECT_RETRY_TIMEOUT);
		}
		if (!got_remote_external_port)
			return false;
		
		return doFinalInitClientAck();
	}	
	
	/**
	 * Unlike initConeHost, the relay message is read only after a host datagram has been
	 * processed, and reading it ends the loop at once.
	 */
	private boolean initConeClient() throws Exception
	{
		m_SessionTransceiver = newTransceiver();
		
		boolean got_remote_external_port = false;
		boolean processed_host_datagram = false;
		int cnt = 0;
		
		while (isLive())
		{
			// Example: a remote echo port of 40000 gives targets 40001 through 40008 in every
			// round.
			for (int i = 0; i < SCANRANGE; i++)
			{
				byte[] sendmsg = new byte[8];
				OTypeCoder.toBytes(CMD_CLIENT_CONNECT, sendmsg, 0);
				OTypeCoder.toBytes(m_RemoteEchoPort+1+i, sendmsg, 4);
				m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteEchoPort+1+i, sendmsg);
			}
			
			byte[] recvmsg = m_SessionTransceiver.receiveDatagram();
			if (recvmsg != null)
			{
				if (!processed_host_datagram)
				{
					if (!processHostDatagram(recvmsg))
						return false;
					processed_host_datagram = true;
				}
			}
			if (processed_host_datagram && hasMessage())
			{	
				if (!receiveRemoteExternalPort())
					return false;
				got_remote_external_port = true;
				break;
			}			
					
			if (++cnt > CLIENT_CONNECT_MAXTRY)
			{
				System.err.println("OPeerSession failed to establish session after "+cnt+" tries.");
				return false;
			}
			idle(CONNECT_RETRY_TIMEOUT);
		}
		if (!got_remote_external_port)
			return false;
		
		return doFinalInitClientAck();
	}
	
	private boolean initSymmetric() throws Exception
	{
		OUDPTransceiver[] transceivers = new OUDPTransceiver[SCANRANGE];
		for (int i = 0; i < SCANRANGE; i++)
			transceivers[i] = newTransceiver();
		
		boolean got_remote_external_port = false;
		boolean processed_host_datagram = false;
		int cnt = 0;
		
		while (isLive())
		{
			for (int i = 0; i < SCANRANGE; i++)
			{
				byte[] sendmsg = new byte[8];
				OTypeCoder.toBytes(CMD_CLIENT_CONNECT, sendmsg, 0);
				// Every socket aims at the same remote port, for example 40008 when the remote
				// echo port is 40000, while the host's widening scan in initHost must reach one of
				// these SCANRANGE sockets.
				OTypeCoder.toBytes(m_RemoteEchoPort+SCANRANGE, sendmsg, 4);
				transceivers[i].sendDatagram(m_RemoteEchoIP, m_RemoteEchoPort+SCANRANGE, sendmsg);
			}
			
			for (int i = 0; i < SCANRANGE; i++)
			{
				byte[] recvmsg = transceivers[i].receiveDatagram();
				if (recvmsg != null)
				{
					if (!processed_host_datagram)
					{
						// The first socket to receive anything becomes the session socket and the
						// others are closed.
						m_SessionTransceiver = transceivers[i];
						for (int j = 0; j < SCANRANGE; j++)
						{
							if (i == j) continue;
							transceivers[j].close();
						}
						if (!processHostDatagram(recvmsg))
							return false;
						processed_host_datagram = true;
					}
				}
			}

			if (processed_host_datagram && hasMessage())
			{	
				if (!receiveRemoteExternalPort())
					return false;
				got_remote_external_port = true;
				break;
			}			
					
			if (++cnt > CLIENT_CONNECT_MAXTRY)
			{
				System.err.println("OPeerSession failed to establish session after "+cnt+" tries.");
				return false;
			}
			idle(CONNECT_RETRY_TIMEOUT);
		}
		if (!got_remote_external_port)
			return false;
		
		return doFinalInitClientAck();
	}

	/**
	 * Accepts only CMD_HOST_CONNECT; bytes 4 to 7 hold the port the host aimed at, which becomes
	 * this side's external port and is reported back over the relay.
	 */
	private boolean processHostDatagram(byte[] recvmsg) throws java.io.IOException
	{
		int cmd = OTypeCoder.toInt(recvmsg, 0);
		if (cmd != CMD_HOST_CONNECT)
		{
			System.err.println("Expecting host connect. got cmd="+cmd);
			return false;
		}
		m_LocalExternalPort = OTypeCoder.toInt(recvmsg, 4);
		if (!sendLocalExternalPort())
			return false;
		return true;
	}
	
	/**
	 * Adopts the relay socket handed in by the caller; no handshake data is read yet.
	 */
	private boolean initReception(Socket socket) throws Exception
	{
		m_ReceptionSocket = socket;
		m_ReceptionInputStream = m_ReceptionSocket.getInputStream();
		m_ReceptionOutputStream = m_ReceptionSocket.getOutputStream();

		return true;
	}
	
	/**
	 * Host handshake: after the echo info exchange it scans upward from the remote echo port while
	 * waiting for a client datagram and the client's external-port message, then waits for the
	 * client's final ack and answers it.
	 */
	private boolean initHost() throws Exception
	{
		if (!pingEchoServer())
		{
			System.err.println("OPeerSession.initHost() : pingEchoServer failed");
			return false;
		}
		if (!receiveEchoInfo())
		{
			System.err.println("OPeerSession.initHost() : receiveEchoInfo failed");
			return false;
		}
		if (!sendEchoInfo())
		{
			System.err.println("OPeerSession.initHost() : sendEchoInfo failed");
			return false;
		}
		
		m_SessionTransceiver = newTransceiver();
		
		boolean processed_client_datagram = false;
		boolean got_remote_external_port = false;
		int cnt = 0;
		
		while (isLive())
		{
			// The scan widens each round, 8 ports on the first, 16 on the second and 8*(cnt+1) in
			// general, always starting at echo port + 1.
			for (int i = 0; i < SCANRANGE*(cnt+1); i++)
			{
				byte[] sendmsg = new byte[8];
				OTypeCoder.toBytes(CMD_HOST_CONNECT, sendmsg, 0);
				OTypeCoder.toBytes(m_RemoteEchoPort+1+i, sendmsg, 4);
				m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteEchoPort+1+i, sendmsg);
			}
			
			byte[] recvmsg = m_SessionTransceiver.receiveDatagram();
			if (recvmsg != null)
			{
				if (!processed_client_datagram)
				{
					if (!processClientDatagram(recvmsg))
						return false;
					processed_client_datagram = true;
				}
			}
			// The client sends its CMD_EXT_PORT only after receiving a host datagram, and the host
			// sends its own only after a client datagram, so a relay message arriving before this
			// side processed a datagram breaks the expected order and aborts.
			if (hasMessage())
			{	
				if (!processed_client_datagram)
				{
					System.err.println("Serious logically error. Get user confirm message before sending LocalExternalPort to client");
					return false;
				}
				
				if (!receiveRemoteExternalPort())
				{
					System.err.println("receiveRemoteExternalPort() returns error.");
					return false;
				}
				got_remote_external_port = true;
			}			
					
			if (processed_client_datagram && got_remote_external_port)
				break;
			if (++cnt > HOST_CONNECT_MAXTRY)
			{
				System.err.println("OPeerSession.initHost() failed to establish session after "+cnt+" tries.");
				return false;
			}
			idle(CONNECT_RETRY_TIMEOUT);
		}
		if (!got_remote_external_port)
			return false;
		
		// The client sends its final ack first in doFinalInitClientAck, so the host reads it
		// before replying; if both sides waited to read first, neither would send.
		while (isLive())
		{
			if (hasMessage())
			{
				if (receiveInitFinalAck())
					return sendInitFinalAck();
				return false;
			}
			idle(CONNECT_RETRY_TIMEOUT);
		}
		return false;
	}
	
	private boolean processClientDatagram(byte[] recvmsg) throws java.io.IOException
	{
		int cmd = OTypeCoder.toInt(recvmsg, 0);
		if (cmd != CMD_CLIENT_CONNECT)
		{
			System.err.println("Expecting client connect. got cmd="+cmd);
			return false;
		}
		// Bytes 4 to 7 carry the port the client aimed at, which is the host's own external port
		// as seen by the client.
		m_LocalExternalPort = OTypeCoder.toInt(recvmsg, 4);
		if (!sendLocalExternalPort())
			return false;
		return true;
	}
	
	/**
	 * The address arrays are allocated in field initializers, so before they are filled they print
	 * as 0.0.0.0.
	 */
	private void printInitTrace(boolean init_state)
	{
		try
		{
			if (init_state)
			{
				System.out.println("["+java.text.DateFormat.getInstance().format(new java.util.Date())+
					"] OPeerSession initialized :"+
					"\n\tremote IP="+java.net.InetAddress.getByAddress(m_RemoteEchoIP).getHostAddress()+
					", remote port="+m_RemoteExternalPort+", remote echo port="+m_RemoteEchoPort+
					", remote route type="+m_RemoteRouterType+
					"\n\tlocal IP="+java.net.InetAddress.getByAddress(m_EchoIP).getHostAddress()+
					", local port="+m_LocalExternalPort+", local echo port="+m_EchoPort+
					", local route type="+m_RouterType);
			}
			else
			{
				System.err.println("["+java.text.DateFormat.getInstance().format(new java.util.Date())+
					"] OPeerSession failed to init :"+
					"\n\tremote IP="+
					(m_RemoteEchoIP == null ? null : java.net.InetAddress.getByAddress(m_RemoteEchoIP).getHostAddress())+
					", remote port="+m_RemoteExternalPort+", remote echo port="+m_RemoteEchoPort+
					", remote route type="+m_RemoteRouterType+
					"\n\tlocal IP="+(m_EchoIP == null ? null : java.net.InetAddress.getByAddress(m_EchoIP).getHostAddress())+
					", local port="+m_LocalExternalPort+", local echo port="+m_EchoPort+
					", local route type="+m_RouterType);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//--------------------------------- After initialized ---------------------------------
	public void runSession()
	{
		// The optional message transport gets its own thread wrapping this session before packet
		// traffic starts.
		if (m_Transport != null)
		{
			m_SessionTransport = new OPeerSessionTransport(this, m_Transport);
			m_SessionTransport.start();
		}
		
		long last_idle_time = System.currentTimeMillis();
		int dummy_cnt = 0;
		synchronized (this)
		{
			// From here on datagrams are pulled with receiveDatagram instead of being delivered to
			// a listener.
			this.m_SessionTransceiver.removeListener();	//this session runs with pulling strategy, so remove the listener.
		}
		
		//for bandwidth on demand
		m_DefaultIdleTime = (8*1450*1000)/(m_UploadSpeed*1024);
		
		// m_DefaultIdleTime is the time for one 1450-byte packet at the upload speed: at the
		// default 100 Kbit/s, 8*1450*1000/(100*1024) = 113 ms after integer division. Each round
		// sends at most one packet or flush, drains inbound datagrams, and sends an
		// acknowledgement at most once per ACK_TIMEOUT.
		try
		{
			while (isLive())
			{
				boolean sentPacket = sendPacket();
				boolean receivedPacket = receivePacket();
				boolean flushed = flush();
				boolean ackReceived = ackReceived();
				// After more than 20 rounds without sending, a small dummy datagram goes out on
				// the 22nd quiet round and the count restarts.
				if (!sentPacket && !flushed)
				{
				    if (dummy_cnt > 20)
				    {
					    sendDummy();
					    dummy_cnt = 0;
				    }
				    else
				    	dummy_cnt++;
				}
				
				// Acknowledgements and dummies do not count as activity, so a link that only
				// exchanges those still reaches the idle timeout.
				if (!sentPacket && !receivedPacket 
				 && !flushed)
				{
				    long now = System.currentTimeMillis();
				    // -1 marks the first quiet round after activity, where the idle clock starts;
				    // any active round sets it back to -1.
				    if (last_idle_time < 0) 
					   last_idle_time = now;
				    else if (now-last_idle_time > m_IdleTimeOut)
				    {
					   System.out.println("OPeerSession to "+InetAddress.getByAddress(m_RemoteEchoIP).getHostAddress() +" idle timed out.");
					   return;
				    }
				    
					//nothing happened in this round, so wait a little before polling again.
					idle(5);
				} else {
					last_idle_time = -1;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
		    // Runs on idle timeout, close and exceptions alike: tells the remote side, prints
		    // totals, then releases the socket, transport and streams and clears m_Live.
		    closeRemotePeer();
			System.out.println("["+java.text.DateFormat.getInstance().format(new java.util.Date())+"] OPeerSession "+this.m_SessionName+
					" finished:\n\ttotal packet received="+m_CurrentInboundPacketID+", total packet sent="+m_LastOutboundPacketID+
					", best upload rate (bytes/sec)="+getZeroLossPacketRate()+
					"\n\tresent requested="+m_ResendRequests+", duplicate packets dropped="+m_DuplicatePackets);
			m_SessionTransceiver.close();
			if (m_SessionTransport != null)
			    m_SessionTransport.close();
			m_OutputStream.close();
			m_InputStream.close();
			close();
		}
	}
	
	//sending a dummy packet to get early receive reply.
    private void sendDummy()
    {
            // Eight bytes, DUMMY_PACKET_ID then a running count, sent to the remote external port;
            // the receiver ignores them after its size checks, and a send failure is only printed
            // so the loop continues.
            try
            {
                    byte[] packet = new byte[8];
                    OTypeCoder.toBytes(DUMMY_PACKET_ID, packet, 0);
                    OTypeCoder.toBytes(++m_DummyPacketCnt, packet, 4);
                    this.m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteExternalPort, packet);
            }catch(Exception ee)
            {
                    ee.printStackTrace();
            }
    }
    
	/**
	 * Queued unreliable packets take priority; stream data is sent here only when a full
	 * DEFAULT_PACKET_SIZE payload is buffered, leaving smaller remainders to flush.
	 */
	private boolean sendPacket() throws Exception
	{
		int packcount = 0;
		synchronized (this.m_QueuedPackets)
		{
			packcount =  m_QueuedPackets.size();
		}
		if (packcount > 0)
		{
			byte[] content = null;
			synchronized (this.m_QueuedPackets)
			{
				content = (byte[])m_QueuedPackets.remove(0);
			}
			
			//unreliable packet id=0. no ack required.
			byte[] packet = new byte[content.length+8];
			// The header is id 0 then payload length, so the receiver hands it straight to the
			// datagram listener without ordering or acknowledgement.
			OTypeCoder.toBytes(0, packet, 0);
			OTypeCoder.toBytes(content.length, packet, 4);
			System.arraycopy(content, 0, packet, 8, content.length);
			this.m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteExternalPort, packet);
			return true;
		}
		else
		{
			// Example: with 3000 buffered bytes, one 1450-byte packet goes now, another in the
			// next round, and the last 100 bytes wait for flush.
			int avail = this.getOutputStreamAvail();
			if (avail >= DEFAULT_PACKET_SIZE)
				return sendPacket(DEFAULT_PACKET_SIZE);
			else
				return false;
		}
	}
	
	/**
	 * At most once per FLUSH_TIMEOUT, sends whatever stream data is buffered even when short of a
	 * full packet, so small writes leave within about 100 ms. With a full packet available it
	 * defers to sendPacket(), which may send a queued datagram instead.
	 */
	private boolean flush() throws Exception
	{		
		long now = System.currentTimeMillis();
		if (now - this.m_LastFlush < FLUSH_TIMEOUT)
			return false;
		this.m_LastFlush = now;
		
		int avail = this.getOutputStreamAvail();
		if (avail == 0)
			return false;
		
		if (avail >= DEFAULT_PACKET_SIZE)
			return sendPacket();
		else
			return sendPacket(avail);
	}
	
	/**
	 * Pacing happens before the packet is built, so the pause accounts for this packet's size. The
	 * array kept in m_OutboundPackets is the one that is sent, and onResend later sends it
	 * unchanged.
	 */
	private boolean sendPacket(int bytes_to_send) throws Exception
	{
		idleBeforeSend(bytes_to_send, false);
		
		byte[] packet = new byte[bytes_to_send+8];
		// The id is incremented only after sending, so ids run consecutively from INIT_PACKETID
		// with no gaps, which the receiver's gap detection depends on.
		OTypeCoder.toBytes(this.m_LastOutboundPacketID, packet, 0);
		OTypeCoder.toBytes(bytes_to_send, packet, 4);
		this.readOutputStreamData(packet, 8, bytes_to_send); //packet data here
		
		m_OutboundPackets.add(packet);
		this.m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteExternalPort, packet);
		
		 System.out.println("["+msec_format.format(new java.util.Date())+"] OPeerSession "+this.m_SessionName+
		 		" : sent packet id="+this.m_LastOutboundPacketID+" len="+packet.length);
		this.m_LastOutboundPacketID++;	
		return true;
	}
	
    /**
     * Called only on the host after initHost succeeds; the name joins the spot id, a timestamp and
     * a suffix, and the client adopts it on receipt so both logs use one name. It is a single
     * unacknowledged datagram.
     */
    private void sendSessionName()
    {
    	try{
	        int idsuffix = 0;
	        synchronized(m_SessionSuffix)
	        {
	        	int i = m_SessionSuffix.intValue();
	            // Example: suffix 99999 is used and 100000 stored; the next call sees 100000,
	            // resets it to 0 and uses 0.
	            if (i > 99999)
	                i = 0;
	            idsuffix = i;
	            m_SessionSuffix = new Integer(++i);
	         }
	        m_SessionName = OPortalXP.getInstance().getSpotID()+"."+session_format.format(new java.util.Date())+"."+idsuffix;
	        byte[] name_bytes = m_SessionName.getBytes();
	        byte[] packet = new byte[name_bytes.length+8];
	        OTypeCoder.toBytes(this.CMD_SESSION_NAME, packet, 0);
	        OTypeCoder.toBytes(name_bytes.length, packet, 4);
	        System.arraycopy(name_bytes, 0, packet, 8, name_bytes.length);
	        m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteExternalPort, packet);
	        // Short pause after sending, before accept returns.
	        idle(5);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Drains the socket, delivers in-order packets to the input stream and requests resends for
	 * missing ids; returns true only when at least one packet was delivered.
	 */
	private boolean receivePacket() throws Exception
	{
		receiveInboundPackets();
		
		//rid of duplicate packet
		int n = m_InboundPackets.size();
		// Walks backwards so removals don't shift entries not yet visited.
		for (int i = n-1; i >= 0; i--)
		{
			byte[] packet = (byte[])m_InboundPackets.get(i);
			int id = OTypeCoder.toInt(packet, 0);
			if (id < m_CurrentInboundPacketID)
			{
				m_InboundPackets.remove(i);
				m_DuplicatePackets++;
				System.out.println("["+msec_format.format(new java.util.Date())+"] OPeerSession "+this.m_SessionName+
						" : Drop packet id="+id+" m_CurrentInboundPacketID="+m_CurrentInboundPacketID);
			}
		}
		
		//if there are no pending input packets, we don't need to resend anything.
		n = m_InboundPackets.size();
		if (n == 0)
			return false;
		
		// A single forward pass delivers each packet whose id equals the expected id and then
		// raises the expectation, so a packet earlier in the list that only becomes next
		// afterwards waits for the next call. Example: expected 2, list [3, 2]: 3 goes to
		// sorted_inbound_ids, 2 is delivered, and 3 is delivered on the next call.
		int min_id_recvd = Integer.MAX_VALUE;
		LinkedList sorted_inbound_ids = new LinkedList();
		boolean processed_packet = false;
		ArrayList/*<Integer> */processed_list = new ArrayList/*<Integer>*/();
		for (int i = 0; i < n; i++)
		{
			byte[] packet = (byte[])m_InboundPackets.get(i);
			int id = OTypeCoder.toInt(packet, 0);
			System.out.println("["+msec_format.format(new java.util.Date())+"] OPeerSession "+this.m_SessionName+
					" : got packet id="+id+" m_CurrentInboundPacketID="+m_CurrentInboundPacketID+" len="+packet.length);
			if (id < min_id_recvd)
				min_id_recvd = id;
			if (id == m_CurrentInboundPacketID)
			{
				processed_list.add(new Integer(i));
				m_CurrentInboundPacketID++;
				this.writeInputStreamData(packet, 8, packet.length-8);
				
				Integer id_obj = new Integer(id);
				// Delivered ids no longer need resend throttling.
				if (m_ResendPackets.get(id_obj) != null)
					m_ResendPackets.remove(id_obj);
				
				processed_packet = true;
			}
			else
			{
				// Insertion sort keeps the undelivered ids ascending for the gap scan below.
				if (sorted_inbound_ids.size() != 0)
				{
					boolean inserted = false;
					for (int j = 0; j < sorted_inbound_ids.size(); j++)
					{
						int tmp_id = ((Integer)sorted_inbound_ids.get(j)).intValue();
						if (tmp_id > id)
						{
							sorted_inbound_ids.add(j, new Integer(id));
							inserted = true;
							break;
						}
					}
					if (!inserted)
						sorted_inbound_ids.add(new Integer(id));
				}
				else
					sorted_inbound_ids.add(new Integer(id));
			}
		}

		if (processed_packet)
		{
			// Removed from the highest index down so the lower recorded indexes stay valid.
			for (int idx = processed_list.size()-1; idx >= 0; idx--)
			{
				int j = ((Integer)processed_list.get(idx)).intValue();
				m_InboundPackets.remove(j);
			}
		}
		
		// Ids from the expected one up to the lowest received id are missing; min_id_recvd
		// includes delivered packets, so after a delivery this range is often empty. Example:
		// expected 5, received 7 and 9: 5 and 6 are requested here and 8 in the gap scan.
		long now = System.currentTimeMillis();
		Long now_obj = new Long(now);
		int resend_cnt = 0;
		//first send resend request for lowest id among packet missed.
		for (int packet_id = m_CurrentInboundPacketID; packet_id < min_id_recvd; packet_id++)
		{
			if (resendPacket(packet_id, now_obj))
			{
				resend_cnt++;
				m_ResendRequests++;
			}
			// Stops once six requests went out in this call; throttled ids don't count.
			if (resend_cnt> MAX_RESEND_REQUESTS)
				return processed_packet;
		}
		
		int sorted_inbound_size = sorted_inbound_ids.size();
		//with less than two out-of-order packets there is no gap between them, return
		if (sorted_inbound_size < 2)
			return processed_packet;
		
		// Walks the ascending ids and requests every id lying between two that are not
		// consecutive.
		int prev_id = ((Integer)sorted_inbound_ids.get(0)).intValue();
		String sorted_inbound_list = "";
		for (int k = 0; k < sorted_inbound_size; k++)
		{
			sorted_inbound_list += ((Integer)sorted_inbound_ids.get(k)).intValue()+", ";
		}
		System.out.println("sorted_inbound_ids="+sorted_inbound_list);
		for (int k = 1; k < sorted_inbound_size; k++)
		{
			int next_id = ((Integer)sorted_inbound_ids.get(k)).intValue();
			if (next_id == prev_id+1)
				prev_id = next_id;
			else
			{
				//here's a miss, request resending.
				for (int m = prev_id+1; m < next_id; m++)
				{
					if (resendPacket(m, now_obj))
					{
						resend_cnt++;
						m_ResendRequests++;
					}
					if (resend_cnt> MAX_RESEND_REQUESTS)
						return processed_packet;
				}
				prev_id = next_id;
			}		
		}
		return processed_packet;
	}
	
	//limit the rate of resend requests per packet
	private boolean resendPacket(int packet_id, Long now_obj) throws Exception
	{		
		// Returns false without sending when this id was requested less than RESEND_TIMEOUT ago;
		// otherwise records the time and sends CMD_RESEND carrying the id.
		Integer id_obj = new Integer(packet_id);
		Long resent_time = (Long)m_ResendPackets.get(id_obj);
		if (resent_time != null && now_obj.longValue() - resent_time.longValue() < RESEND_TIMEOUT)
			return false;
		
		m_ResendPackets.put(id_obj, now_obj);
		
		byte[] packet = new byte[8];
		OTypeCoder.toBytes(CMD_RESEND, packet, 0);
		OTypeCoder.toBytes(packet_id, packet, 4);
		
		this.m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteExternalPort, packet);
		
		System.out.println("["+msec_format.format(new java.util.Date())+"] OPeerSession "+this.m_SessionName+
				" : Requested RESEND id = "+packet_id);
		
		return true;
	}
	
	/**
	 * Reads every datagram currently pending, checks its size, and dispatches on its first int:
	 * positive ids are queued for ordering, 0 goes to the datagram listener, and negative codes
	 * are control messages.
	 */
	private void receiveInboundPackets() throws Exception
	{
		byte[] data = this.m_SessionTransceiver.receiveDatagram();
		while (data != null)
		{
			// A datagram shorter than one int cannot carry an id and is skipped.
			if (data.length < 4)
			{
				System.out.println("wrong packet size");
				data = this.m_SessionTransceiver.receiveDatagram();
				continue;
			}
			int id = OTypeCoder.toInt(data,0);
			// CMD_CLOSE is the only 4-byte message; all others need 8 bytes for id and value.
			if (id != this.CMD_CLOSE && data.length < 8)
			{
				System.out.println("wrong packet size");
				data = this.m_SessionTransceiver.receiveDatagram();
				continue;
			}
			// The declared payload length must match the bytes after the header exactly, or the
			// packet is skipped.
			if (id > 0)
			{
				int packet_size = OTypeCoder.toInt(data, 4);
				if (packet_size != data.length-8)
				{
					System.out.println("wrong packet size");
					data = this.m_SessionTransceiver.receiveDatagram();
					continue;
				}
				m_InboundPackets.add(data);
			}
			else if (id == 0)//unreliable data
			{
				int packet_size = OTypeCoder.toInt(data, 4);
				if (packet_size != data.length-8)
				{
					System.out.println("wrong packet size");
					data = this.m_SessionTransceiver.receiveDatagram();
					continue;
				}
				
				// Delivered immediately and only when a listener is set; without one the payload
				// is dropped.
				this.writeInputPacketData(data, 8, packet_size);
			}
			else if (id == this.CMD_RESEND)
			{
				int startid = OTypeCoder.toInt(data, 4);
				onResend(startid);
			}
			else if (id == this.CMD_ACK_RECEIVED)
			{
				int packetid = OTypeCoder.toInt(data, 4);
				onAckReceived(packetid);
			}
			else if (id == this.CMD_SESSION_NAME)
			{
				int name_len = OTypeCoder.toInt(data, 4);
				if (name_len < 0 || name_len > data.length-8)
				{
					System.out.println("wrong packet size");
					data = this.m_SessionTransceiver.receiveDatagram();
					continue;
				}
				m_SessionName = new String(data, 8, name_len);
				System.out.println("["+java.text.DateFormat.getInstance().format(new java.util.Date())+"] Received OPeerSession name="+m_SessionName);
			}
            else if (id == this.CMD_CLOSE)
            {
                    // Only clears m_Live; the loop then ends and runSession's finally block tears
                    // the session down.
                    this.close();
            }
			data = this.m_SessionTransceiver.receiveDatagram();
		}
	}
	
	/**
	 * Sends at most once per ACK_TIMEOUT and returns true when it sent, though runSession does not
	 * count it as activity.
	 */
	private boolean ackReceived() throws Exception
	{
		long now = System.currentTimeMillis();
		if (now - m_LastAckReceived < ACK_TIMEOUT)
			return false;	
		m_LastAckReceived = now;
		byte[] packet = new byte[8];
		OTypeCoder.toBytes(this.CMD_ACK_RECEIVED, packet, 0);
		// Acknowledges the last in-order id, which is 0 before anything has arrived.
		OTypeCoder.toBytes(this.m_CurrentInboundPacketID-1, packet, 4);
		this.m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteExternalPort, packet);
		return true;
	}
	
	/**
	 * Ignores ids already acknowledged; otherwise finds the stored copy and sends it again, paced
	 * as a resend. An id no longer stored or never sent is ignored.
	 */
	protected void onResend(int packetid) throws Exception
	{
		if (packetid <= m_LastAckReceivedPacketID)
			return;
		
		int n = this.m_OutboundPackets.size();
		for (int i = 0; i < n; i++)
		{
			byte[] packet = (byte[])this.m_OutboundPackets.get(i);
			int id = OTypeCoder.toInt(packet, 0);
			if (id == packetid)
			{
				idleBeforeSend(packet.length, true);
				this.m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteExternalPort, packet);
				System.out.println("["+msec_format.format(new java.util.Date())+"] OPeerSession "+this.m_SessionName+
						" : RESEND packet id="+id+" len="+packet.length);
				break;
			}
		}
	}
	
	/**
	 * Acknowledgements are cumulative: older ones are ignored, and a newer one discards every
	 * stored packet up to it.
	 */
	protected void onAckReceived(int packetid) throws Exception
	{
		if (packetid < m_LastAckReceivedPacketID)
			return;
		
		// A repeat of the same acknowledgement while packets are pending starts the countdown. A
		// repeat within FORCE_RESEND_TIMEOUT falls through, removes nothing and restarts the
		// countdown, so a resend is forced only when repeats are more than FORCE_RESEND_TIMEOUT
		// apart; after that the countdown is not restarted and each later repeat resends again.
		if (packetid == m_LastAckReceivedPacketID)
		{
			long now = System.currentTimeMillis();	
			if (m_LastAckCountDown == 0)
			{
				if (this.m_OutboundPackets.size() > 0)
				{
					m_LastAckCountDown = now;
					return;
				}
			}
			else
			{
				// Example: countdown at t=0 and the next repeat at t=1005 gives 1005 > 1000, so
				// the packet after the acknowledged one is sent again.
				long expire = now-m_LastAckCountDown;
				if (expire > FORCE_RESEND_TIMEOUT)
				{
					onResend(m_LastAckReceivedPacketID+1);
					return;
				}
			}
		}
		
		// Backwards so removals don't skip entries.
		int n = this.m_OutboundPackets.size();
		for (int i = n-1; i >= 0; i--)
		{
			byte[] packet = (byte[])this.m_OutboundPackets.get(i);
			int id = OTypeCoder.toInt(packet, 0);
			if (id <= packetid)
				this.m_OutboundPackets.remove(i);
		}
		m_LastAckReceivedPacketID = packetid;
		// The countdown restarts while packets remain unacknowledged and is 0 otherwise, so the
		// next repeat starts it afresh.
		if (m_OutboundPackets.size() > 0)
			m_LastAckCountDown = System.currentTimeMillis();
		else
			m_LastAckCountDown = 0;
	}
	
		
	//---------------------- IO -----------------------------------------
	protected int getOutputStreamAvail()
	{
		// These hooks are the only places the session loop touches the application streams.
		return m_OutputStream.available();
	}
	protected void readOutputStreamData(byte[] buf, int offset, int len) throws java.io.IOException
	{
		this.m_OutputStream.read(buf, offset, len);
	}
	protected void writeInputStreamData(byte[] data, int offset, int len) throws java.io.IOException
	{
		m_InputStream.write(data, offset, len);
	}
	/**
	 * Unreliable payloads bypass m_InputStream and go only to the listener.
	 */
	protected void writeInputPacketData(byte[] data, int offset, int len) 
	{
		if (this.m_DatagramListener != null)
			m_DatagramListener.onPacketData(this, data, offset, len);
	}
	
	//--------------------------- IStreamSession implementation --------------------------------------
	public synchronized void close()
	{
		// Only signals; the loops check isLive and the running thread does the cleanup.
		m_Live = false;
	}
	public synchronized boolean isLive()
	{
		return m_Live;
	}
	
	
	//------------------------------ Handshake --------------------------------------------------
	public boolean pingEchoServer() throws Exception
	{
		// Sends CMD_ECHO from one temporary socket to both echo server ports every
		// CONNECT_RETRY_TIMEOUT until each has replied; each reply carries this side's external IP
		// at bytes 4 to 7 and external port at bytes 8 to 11.
		OUDPTransceiver echo_transceiver = new OUDPTransceiver(this, 0);
		echo_transceiver.start();
		
		int echo_port1 = -1;
		int echo_port2 = -1;
		
		while (echo_port1 == -1 || echo_port2 == -1)
		{
			byte[] msg = new byte[4];
			OTypeCoder.toBytes(CMD_ECHO, msg, 0);
			echo_transceiver.sendDatagram(m_EchoServer, m_EchoServerPort1, msg);
			echo_transceiver.sendDatagram(m_EchoServer, m_EchoServerPort2, msg);
			
			// wait() needs this object's monitor; holding it here also lets a notify on this
			// session cut the wait short.
			synchronized (this)
			{
				wait(CONNECT_RETRY_TIMEOUT);
			}
			
			byte[] reply = echo_transceiver.receiveDatagram();
			while (reply != null)
			{
				int cmd = OTypeCoder.toInt(reply, 0);
				if (cmd != CMD_ECHO1 && cmd != CMD_ECHO2)
				{
					System.out.println("Unexpected reply from echo server. cmd="+cmd);
					return false;
				}
				
				// Each reply overwrites the IP; the 4-byte msg array is reused as scratch to
				// decode the port.
				System.arraycopy(reply, 4, m_EchoIP, 0, 4);
				System.arraycopy(reply, 8, msg, 0, 4);
				int echoport = OTypeCoder.toInt(msg, 0);
				if (cmd == CMD_ECHO1)
					echo_port1 = echoport;
				else
					echo_port2 = echoport;

				reply = echo_transceiver.receiveDatagram();
			}
		}

		// The same external port toward both echo ports means the router keeps one mapping per
		// local socket (cone); different ports mean it maps per destination (symmetric). Example:
		// 50000 and 50000 give cone with echo port 50000, while 50000 and 50003 give symmetric
		// with echo port 50003.
		if (echo_port1 == echo_port2)
		{
			m_RouterType = ROUTER_CONE;
			m_EchoPort = echo_port1; //both are the same
		}
		else
		{
			m_RouterType = ROUTER_SYMMETRIC;
			m_EchoPort = echo_port2 > echo_port1 ? echo_port2 : echo_port1;
		}
		
		echo_transceiver.close();
		
		return true;
	}
	
	private boolean sendEchoInfo() throws java.io.IOException
	{
		// 16 bytes: command, four IP bytes, echo port and router type, at the same offsets
		// receiveEchoInfo reads.
		byte[] msg = new byte[16];
		OTypeCoder.toBytes(CMD_ECHO_INFO, msg, 0);
		System.arraycopy(m_EchoIP, 0, msg, 4, 4);
		OTypeCoder.toBytes(m_EchoPort, msg, 8);
		OTypeCoder.toBytes(m_RouterType, msg, 12);	
		
		if (!sendMessage(msg))
			return false;
		return true;
	}
	
	private boolean receiveEchoInfo() throws java.io.IOException
	{
		byte[] msg = receiveMessage();
		if (msg == null)
			return false;
		int cmd = OTypeCoder.toInt(msg, 0);
		if (cmd != CMD_ECHO_INFO)
		{
			System.out.println("Expected CMD_ECHO_INFO at receiveEchoInfo");
			return false;
		}
		System.arraycopy(msg, 4, m_RemoteEchoIP, 0, 4);
		m_RemoteEchoPort = OTypeCoder.toInt(msg, 8);
		m_RemoteRouterType = OTypeCoder.toInt(msg, 12);
		return true;
	}
	
	private boolean sendLocalExternalPort() throws java.io.IOException
	{
		// 8 bytes, CMD_EXT_PORT then the port, read by receiveRemoteExternalPort.
		byte[] msg = new byte[8];
		OTypeCoder.toBytes(CMD_EXT_PORT, msg, 0);
		OTypeCoder.toBytes(m_LocalExternalPort, msg, 4);
		
		if (!sendMessage(msg))
			return false;
		return true;
	}
	
	private boolean receiveRemoteExternalPort() throws java.io.IOException
	{
		byte[] msg = receiveMessage();
		if (msg == null)
			return false;
		
		int cmd = OTypeCoder.toInt(msg, 0);
		if (cmd != CMD_EXT_PORT)
		{
			System.err.println("Expected CMD_EXT_PORT at reciveRemoteExternalPort. got cmd = "+cmd);
			return false;
		}
		// The port the remote side was reached on, used as the destination of all session
		// datagrams.
		m_RemoteExternalPort = OTypeCoder.toInt(msg, 4);
		return true;
	}
	
	private boolean sendInitFinalAck() throws java.io.IOException
	{
		// Four bytes holding CMD_INIT_FINAL_ACK; the client sends it first and the host replies
		// with the same message.
		byte[] msg = new byte[4];
		OTypeCoder.toBytes(CMD_INIT_FINAL_ACK, msg, 0);
		if (!sendMessage(msg))
			return false;
		return true;
	}
	
	private boolean receiveInitFinalAck() throws java.io.IOException
	{
		byte[] msg = receiveMessage();
		if (msg == null)
			return false;
		
		int cmd = OTypeCoder.toInt(msg, 0);
		if (cmd != CMD_INIT_FINAL_ACK)
		{
			System.err.println("Expected CMD_INIT_FINAL_ACK at receiveInitFinalAck. got cmd ="+cmd);
			return false;
		}
		return true;
	}
	
	/**
	 * Client side of the last handshake step: send, then wait for the host's reply. The result of
	 * sendInitFinalAck is ignored because it returns true or throws.
	 */
	private boolean doFinalInitClientAck() throws IOException
	{
		sendInitFinalAck();
		while (isLive())
		{
			if (hasMessage())
				return receiveInitFinalAck();
			idle(CONNECT_RETRY_TIMEOUT);
		}
		return false;
	}
	
	private boolean sendMessage(byte[] msg) throws java.io.IOException
	{
		// The length goes out as a single byte, so every handshake message must be shorter than
		// 256 bytes; the largest here is 16.
		m_ReceptionOutputStream.write((byte)msg.length);
		m_ReceptionOutputStream.write(msg); //should block till everything is sent. notice no flush()
		return true;
	}
	
	private byte[] receiveMessage() throws java.io.IOException
	{
		int idle_cnt = 0;
		// Polls up to four times with one-second pauses, so it returns null after about four
		// seconds without data.
		while (m_ReceptionInputStream.available() == 0)
		{
			idle(1000);
			if (++idle_cnt > 3)
				return null;
		}
		
		// The length byte is read as 0 to 255; the loop then reads until the whole body has
		// arrived, since one read may return fewer bytes, and throws if the stream ends first.
		int len = m_ReceptionInputStream.read();
		byte[] msg = new byte[len];
		int readpos = 0;
		while (readpos < len)
		{
			int chunk = m_ReceptionInputStream.read(msg, readpos, len-readpos);
			if (chunk > 0)
				readpos+=chunk;
			else if (chunk < 0)
				throw new IOException();
		}
		return msg;
	}
	
	/**
	 * Non-blocking check used by the punching loops so they keep sending while waiting for a relay
	 * message.
	 */
	private boolean hasMessage() throws java.io.IOException
	{
		int avail = m_ReceptionInputStream.available();
		return avail > 0;
	}
	
	private OUDPTransceiver newTransceiver() throws Exception
	{
		// Each socket gets its own started transceiver with this session as owner; callers close
		// the ones they don't keep.
		OUDPTransceiver transceiver = new OUDPTransceiver(this, 0);
		transceiver.start();
		return transceiver;
	}
	
    private void closeRemotePeer()
    {
    	// Brief pauses around the CMD_CLOSE datagram; a send failure is ignored because the
    	// session is ending anyway.
    	this.idle(50);
    	try
    	{
            byte[] packet = new byte[4];
            OTypeCoder.toBytes(CMD_CLOSE, packet, 0);
            this.m_SessionTransceiver.sendDatagram(m_RemoteEchoIP, m_RemoteExternalPort, packet);
    	}catch(Exception e)
    	{}
    	this.idle(50);
    }    
    
	/**
	 * Paces outbound packets. Until PACKET_INFO_CNT send records exist it waits m_DefaultIdleTime;
	 * afterwards it measures bytes per second over the window, picks a target rate and waits just
	 * long enough that this packet keeps the window at that rate. Records are kept only once more
	 * than 10*DEFAULT_PACKET_SIZE = 14500 bytes have been counted, so roughly the first ten
	 * packets leave no record.
	 */
	private void idleBeforeSend(int bytes_to_send, boolean is_resend)
	{	
		//init stage for an ideal packet rate.
		m_ToTalBytesSent += bytes_to_send;
		if (m_PacketInfoList.size() < PACKET_INFO_CNT)//the record stack is not full yet.
		{
			idle(m_DefaultIdleTime);
		}
		else
		{
			//find out the previous packet rate
			int bytes_sent = 0;
			int num_of_resends = 0;
			for (int k = 0; k < m_PacketInfoList.size(); k++)
			{
				PacketInfo p_info = (PacketInfo)m_PacketInfoList.get(k);
				bytes_sent += p_info.packet_size;
				if (p_info.is_resend)
					num_of_resends++;
			}
			PacketInfo oldest_p_info = (PacketInfo)m_PacketInfoList.get(0);
			// Window span from oldest to newest send time, at least 1 ms so the division cannot be
			// by zero.
			long time_interval = ((PacketInfo)m_PacketInfoList.get(m_PacketInfoList.size()-1)).time_sent - oldest_p_info.time_sent;
			if (time_interval == 0)
				time_interval = 1;

			//previous packet rate
			long last_packet_rate = (1000*bytes_sent)/time_interval;
			// The target is the average of stored zero-loss rates once five exist, otherwise the
			// rate just measured. A window without resends stores its rate when it beats 85% of
			// that average; with fewer than five stored the average term is -1, so every such rate
			// is stored.
			long packet_rate;
			long optimal_packet_rate = -1;
			// if we have got 5 packet rates without any loss in bytes_sent,
  	        // we shall use this rate as the optimal packet rate.
			if (m_ZeroLossPacketRates.size() >= 5)
			{
				optimal_packet_rate = getZeroLossPacketRate();
				packet_rate = optimal_packet_rate;
			}
			else
			{
				packet_rate = last_packet_rate;
			}		
			//if there are no packets need to be resent, we will adopt this packet rate
			//as the highest rate without packets loss.
			if (num_of_resends == 0)
			{
				//save this rate if it is above certain part of current optimal rate.
				if (last_packet_rate > 0.85*optimal_packet_rate)
					m_ZeroLossPacketRates.add(new Long(last_packet_rate));
				//Keep 20 values in our vector. we don't use more, as we want an immediate
	    	    //response to current network conditions rather than considering
	    	    //historical record.
				if (m_ZeroLossPacketRates.size() > 20)
					m_ZeroLossPacketRates.remove(0);
			}

			//new packet rate with 1 more packet (this packet)
			int new_bytes_sent = bytes_sent-oldest_p_info.packet_size+bytes_to_send; 
			// Milliseconds the window, shifted to drop the oldest record and add this packet,
			// should span at the target rate; time_to_idle is the time from now until the
			// second-oldest record plus that span. Example: 30 records of 1450 bytes over 290 ms
			// give 150000 bytes/s; new_bytes_sent stays 43500, the span is 290 ms, and a second
			// record 280 ms old gives time_to_idle = 10.
			long new_time_interval = (1000*(new_bytes_sent))/packet_rate;
			long now = System.currentTimeMillis();
			PacketInfo p_info = (PacketInfo)m_PacketInfoList.get(1);
			int time_to_idle = (int)(p_info.time_sent + new_time_interval - now);
			if (time_to_idle <= 0) 
    			time_to_idle = 0;
			// Each resend in the window adds 10 ms; with none the pause shrinks by 10, 5 or 2 ms
			// as total bytes pass 300000 and 600000, pushing the rate upward. In the example, 10 -
			// 10 = 0 is then raised to MIN_IDLE_TIME, 2 ms.
			if (num_of_resends > 0)
			{
			    time_to_idle += num_of_resends * RESEND_PENALITY_MILLISEC;
			}
			else
			{
				if (m_ToTalBytesSent <= STABILITY_BYTES_MARK)
					time_to_idle -= 10;
				else if (m_ToTalBytesSent > STABILITY_BYTES_MARK && m_ToTalBytesSent <= STABILITY_BYTES_MARK*2)
				{
					time_to_idle -= 5;
				}
				else if (m_ToTalBytesSent > STABILITY_BYTES_MARK*2)
				{
					time_to_idle -= 2;
				}
			}
			   
			// Clamped between MIN_IDLE_TIME and m_DefaultIdleTime, so pacing is never slower than
			// the configured upload speed.
			if (time_to_idle < MIN_IDLE_TIME) time_to_idle = MIN_IDLE_TIME;
			else if (time_to_idle > m_DefaultIdleTime)
				time_to_idle = m_DefaultIdleTime;
			
			//calculate the new packet rate after we idle time_to_idle milliseconds before
			//we send this packet
			long new_packet_rate = 1000*(new_bytes_sent)/(now-p_info.time_sent+time_to_idle);
			// The oldest record is dropped after the pause, so the window stays at PACKET_INFO_CNT
			// once this packet's record is added below.
			idle(time_to_idle);
			
			//shrink the oldest packet info record by 1
			m_PacketInfoList.remove(0);
		}

		//add to our packet info records
		if (m_ToTalBytesSent > 10*DEFAULT_PACKET_SIZE)
		{
			// Resends are recorded with is_resend set, which makes later windows add penalties and
			// skip storing a zero-loss rate.
			PacketInfo p_info = new PacketInfo();
			p_info.packet_size = bytes_to_send;
			p_info.time_sent = System.currentTimeMillis();
			p_info.is_resend = is_resend;
			m_PacketInfoList.add(p_info);
		}
	}
	
	/**
	 * Average of the stored zero-loss rates in bytes per second, or -1 when none are stored; it is
	 * also printed as the best upload rate when the session ends.
	 */
	private long getZeroLossPacketRate()
	{
		if (m_ZeroLossPacketRates.size() == 0)
			return -1;
		
		long sum = 0;
		for (int j = 0; j < m_ZeroLossPacketRates.size(); j++)
		{
			sum += ((Long)m_ZeroLossPacketRates.get(j)).longValue();
		}
		long optimal_packet_rate = sum/m_ZeroLossPacketRates.size();
		return optimal_packet_rate;
	}
	
	/**
	 * Waits on this object's monitor, so a notify on the session ends the pause early; an
	 * interruption is swallowed.
	 */
	private void idle(int timeout)
	{
		try
		{
			synchronized (this)
			{
				wait(timeout);
			}
		}catch (InterruptedException e)
		{}
	}
}
