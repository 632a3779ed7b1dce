/*
 * Emulates a TCP stream socket over WelroVexMessenger messages. connect sends CMD_CLIENT_CONNECT,
 * and the listener's onMessage answers with the port of a freshly bound socket whose runSession
 * loop it starts. Written bytes are cut into packets of an int id, an int length and the data,
 * kept until acknowledged; incoming messages are queued by onMessage and drained by runSession,
 * which feeds the input stream strictly in id order. CMD_RESEND requests and periodic
 * CMD_ACK_RECEIVED acks repair gaps, and close ends the loop.
 */
package com.welrovex.vsock;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.ByteBufferInputStream;
import com.welrovex.system.ByteBufferOutputStream;
import com.welrovex.system.IMessageTarget;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.WelroVexMessenger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Vector;

public class OVirtualStreamSocket extends Socket implements IMessageTarget
{
	// 4000 byte packet size
	public static final int DEFAULT_PACKET_SIZE=4000;
	public static final int ACK_TIMEOUT=1000;
	public static final int FORCE_RESEND_TIMEOUT=1000;
	public static final int RESEND_TIMEOUT=500;
	public static final int FLUSH_TIMEOUT=100;

	// control messages
	public static final int CMD_CLIENT_CONNECT=-1;
	/**
	 * Control codes are negative and share the first int of a message with data packet ids, which
	 * start at 1, so the two never clash.
	 */
	public static final int CMD_HOST_CONNECT=-2;
	public static final int CMD_ACK_RECEIVED=-3;
	public static final int CMD_RESEND=-4;

	InetSocketAddress m_RemoteSocketAddress;
	InetSocketAddress m_LocalSocketAddress;

	ByteBufferInputStream m_SocketInputStream;
	ByteBufferOutputStream m_SocketOutputStream;

	OMessageAddress m_LocalMessageAddress;
	OMessageAddress m_RemoteMessageAddress;

	int m_LastReceivedMessageID;
	int m_LastSentMessageID;

	boolean m_Live;
	Vector m_Messages = new Vector();
	
	public OVirtualStreamSocket()
	{
		m_SocketInputStream=new ByteBufferInputStream();
		m_SocketOutputStream=new ByteBufferOutputStream();
	}

/////////////////////////////// message using ///////////////////////////

	private void register()
	{
		WelroVexMessenger.getInstance().registerTarget(m_LocalMessageAddress.m_ServiceBroker,this);
	}

	/**
	 * A CMD_CLIENT_CONNECT message is answered at once with CMD_HOST_CONNECT and the new port;
	 * every other message is queued and null is returned.
	 */
	public Object onMessage(OMessageAddress to_address,OMessageAddress from_address,byte msg[]) throws Exception
	{
		// if first message, then it may be an incoming connection
		int cmd = OTypeCoder.toInt(msg,0);
		if(cmd==CMD_CLIENT_CONNECT)
		{
			// create virtual socket bound to a new local port
			OVirtualStreamSocket socket = new OVirtualStreamSocket();
			// bind then registers the new socket under "tcp" plus this port, so later traffic to
			// that port reaches it rather than the listener.
			int port = OVirtualDevice.getInstance().newPort(socket);
			InetSocketAddress inet_addr = new InetSocketAddress(OVirtualDevice.getInstance().getSpotID(),port);
			socket.bind(inet_addr);
			socket.m_RemoteMessageAddress = from_address;
			new Thread(new Runnable() {
				public void run() {
					socket.runSession();
				}
			}).start();

			// the connecting socket reads the new socket's port from this reply
			byte reply[]=new byte[8];
			OTypeCoder.toBytes(CMD_HOST_CONNECT,reply,0);
			OTypeCoder.toBytes(port,reply,4);
			return reply;
		}
		
		// Every other message is queued here and drained by the session loop. The Vector lets
		// another thread add while the loop removes.
		m_Messages.add(msg);
		
		return null;
	}

/////////////////////////////// session state ///////////////////////////

	public void idle(int time)
	{
		// Waits up to time milliseconds on this object's monitor; an interrupt only ends the wait
		// early.
		try
		{
			synchronized(this)
			{
				wait(time);
			}
		}
		catch(InterruptedException e)
		{
		}
	}

	public synchronized boolean isLive()
	{
	  return m_Live;
	}


/////////////////////////////// Socket override ///////////////////////////

	public void connect(SocketAddress sockaddr) throws IOException
	{
		// Any other kind of address returns without connecting.
		if(sockaddr instanceof InetSocketAddress)
		{
			m_RemoteSocketAddress = (InetSocketAddress) sockaddr;
			String hostname = m_RemoteSocketAddress.getHostName();
			int port = m_RemoteSocketAddress.getPort();
			m_RemoteMessageAddress = new OMessageAddress("tcp://" + hostname + ":" + port);
			 
			int localport = OVirtualDevice.getInstance().newPort(this);
			String localhost = OVirtualDevice.getInstance().getSpotID();
			m_LocalMessageAddress = new OMessageAddress("tcp://" + localhost + ":" + localport);
			m_LocalSocketAddress = new InetSocketAddress(localhost,localport);

			// send connect message
			byte msg[]=new byte[4];
			byte reply[] = null;
			OTypeCoder.toBytes(CMD_CLIENT_CONNECT,msg,0);
			try
			{
				reply = WelroVexMessenger.getInstance().request(m_RemoteMessageAddress,m_LocalMessageAddress,msg,false);
			}
			catch (Exception e)
			{
				throw new IOException();			
			}

			int replycode = OTypeCoder.toInt(reply,0);
			if(replycode != OVirtualStreamSocket.CMD_HOST_CONNECT)
				throw new IOException();
				
			// The reply names the dedicated session socket's port at offset 4, so from here on
			// traffic goes there and not to the listener.
			int remoteport = OTypeCoder.toInt(reply,4);
			m_RemoteMessageAddress = new OMessageAddress("tcp://" + hostname + ":" + remoteport);

			WelroVexMessenger.getInstance().registerTarget("tcp"+localport,this);
		}
	}

	public void connect(SocketAddress endpoint, int timeout) throws IOException
	{
		connect(endpoint);
	}

	public void bind(SocketAddress bindpoint) throws IOException
	{
		if(bindpoint instanceof InetSocketAddress)
		{
			m_LocalSocketAddress = (InetSocketAddress) bindpoint;
			String localhost = OVirtualDevice.getInstance().getSpotID();
			int port = m_LocalSocketAddress.getPort();
			m_LocalMessageAddress = new OMessageAddress("tcp://" + localhost + ":" + port);
			WelroVexMessenger.getInstance().registerTarget("tcp"+port,this);
		}		
	}

	public InetAddress getInetAddress()
	{
		return m_RemoteSocketAddress.getAddress();
	}

	public InetAddress getLocalAddress()
	{
		return m_LocalSocketAddress.getAddress();
	}

	public int getPort()
	{
		return m_RemoteSocketAddress.getPort();
	}

	public int getLocalPort()
	{
		return m_LocalSocketAddress.getPort();
	}

	public SocketAddress getRemoteSocketAddress()
	{
		return m_RemoteSocketAddress;
	}

	public SocketAddress getLocalSocketAddress()
	{
		return m_LocalSocketAddress;
	}

	public InputStream getInputStream() throws IOException
	{
		return m_SocketInputStream;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return m_SocketOutputStream;
	}

	public void close()
	{
		// Clearing m_Live under the lock stops the runSession loop at its next isLive check.
		synchronized(this)
		{
			m_Live = false;
		}
		// unregister from the local messenger
		WelroVexMessenger.getInstance().unregisterTarget(m_LocalMessageAddress.m_ServiceBroker);
	}

/////////////////////////////// main send/receive loop ///////////////////////////

	public void runSession()
	{
		// Each pass sends a full packet, delivers one inbound packet, flushes a partial packet and
		// sends an ack; it sleeps only when none of them did anything. Any exception ends the
		// session, and close runs in all cases.
		synchronized(this)
		{
			m_Live = true;
		}
		try
		{
			while(isLive())
			{
				boolean sentPacket = sendPacket();
				boolean receivedPacket = receivePacket();
				boolean flushed = flush();
				boolean ackReceived = ackReceived();

				if(!sentPacket && !receivedPacket && !flushed && !ackReceived)
					this.idle(FLUSH_TIMEOUT);
		   	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
	}

/////////////////////////////// outbound ///////////////////////////

	//////////////////////
	//	1. packet_id
	//	2. packet_size
	//	3. data

	public ArrayList m_OutboundPackets = new ArrayList();

	/**
	 * Millisecond timestamps starting at zero, so the first flush and ack are due on the first
	 * pass; m_LastAckCountDown of zero means no ack countdown runs.
	 */
	public long m_LastAckReceived,m_LastResend,m_LastAckCountDown,m_LastFlush;
	// Outbound ids start at 1, so the first inbound packet expected is 1.
	public int m_LastAckReceivedPacketID,m_CurrentInboundPacketID=1,m_LastOutboundPacketID;

	/**
	 * Sends only when at least DEFAULT_PACKET_SIZE bytes wait, leaving smaller remainders to
	 * flush; the packet stays in m_OutboundPackets for resending until acknowledged.
	 */
	private boolean sendPacket() throws Exception
	{
		int avail = getOutputStreamAvail();
		if(avail>=DEFAULT_PACKET_SIZE)
		{
			m_LastOutboundPacketID++;

			byte packet[]=new byte[8+DEFAULT_PACKET_SIZE];
			OTypeCoder.toBytes(m_LastOutboundPacketID,packet,0);
			OTypeCoder.toBytes(DEFAULT_PACKET_SIZE,packet,4);

			readOutputStreamData(packet,8,DEFAULT_PACKET_SIZE);
			m_OutboundPackets.add(packet);
			WelroVexMessenger.getInstance().send(m_RemoteMessageAddress,m_LocalMessageAddress,packet);
			return true;
		}
		return false;
	}

	/**
	 * Sends a full packet through sendPacket when 4000 or more bytes wait, otherwise one short
	 * packet of exactly the waiting bytes; e.g. 250 bytes give a 258-byte packet with length 250.
	 */
	private boolean flush() throws Exception
	{
		// only flush once every 100ms
		long now=System.currentTimeMillis();
		if(now-m_LastFlush < FLUSH_TIMEOUT)
			return false;

		m_LastFlush=now;

		int avail = getOutputStreamAvail();
		if(avail==0)
			return false;

		if(avail>=DEFAULT_PACKET_SIZE)
			return sendPacket();
		else
		{
			m_LastOutboundPacketID++;
	
			byte packet[]=new byte[8+avail];
			OTypeCoder.toBytes(m_LastOutboundPacketID,packet,0);
			OTypeCoder.toBytes(avail,packet,4);
			readOutputStreamData(packet,8,avail);
			m_OutboundPackets.add(packet);
			WelroVexMessenger.getInstance().send(m_RemoteMessageAddress,m_LocalMessageAddress,packet);
			return true;
		}
	}


/////////////////////////////// inbound ///////////////////////////

	// inbound flow
	// 1. receive packet
	// 2. put into inbound_packets
	// 3. return ack once every ACK_TIMEOUT

	public ArrayList m_InboundPackets = new ArrayList();

	/**
	 * Delivers at most one packet per call, the one with id m_CurrentInboundPacketID, after
	 * dropping lower ids as already delivered.
	 */
	private boolean receivePacket() throws Exception
	{

		//////////////////////
		//	packets are delivered in id order; while the next expected
		//	packet is missing, the remote side is asked to resend it
		
		receiveInboundPackets();

		// clear old packets
		int n=m_InboundPackets.size();
		for(int i=n-1;i>=0;i--)
		{
			byte packet[]=(byte [])m_InboundPackets.get(i);
			int id=OTypeCoder.toInt(packet,0);
			if(id<m_CurrentInboundPacketID)
				m_InboundPackets.remove(i);
		}

		// find smallest packet id and deliver the next expected packet
		int least_id=Integer.MAX_VALUE;

		n=m_InboundPackets.size();
		for(int i=0;i<n;i++)
		{
			byte packet[]=(byte [])m_InboundPackets.get(i);
			int id=OTypeCoder.toInt(packet,0);
			if(id<least_id)
				least_id=id;

			if(id==m_CurrentInboundPacketID)
			{
				m_InboundPackets.remove(i);
				m_CurrentInboundPacketID++;

				writeInputStreamData(packet,8,packet.length-8);
				return true;
			}
		}

		// e.g. expecting 5 while holding 6 and 7 sends a resend request for 5, at most once per
		// RESEND_TIMEOUT.
		if(n>0 && System.currentTimeMillis()-m_LastResend>RESEND_TIMEOUT)
		{
			// ask remote side to resend
			byte packet[]=new byte[8];
			OTypeCoder.toBytes(CMD_RESEND,packet,0);
			OTypeCoder.toBytes(m_CurrentInboundPacketID,packet,4);
			WelroVexMessenger.getInstance().send(m_RemoteMessageAddress,m_LocalMessageAddress,packet);
			m_LastResend=System.currentTimeMillis();
		}

		return false;
	}

	/**
	 * Drains the whole queue, dispatching on the first int; data packets whose declared length
	 * differs from their real data length are dropped with a printout.
	 */
	private void receiveInboundPackets() throws Exception
	{
		if(m_Messages.size()==0)
			return;

		byte data[]=(byte [])m_Messages.remove(0);
		while(data != null)
		{
			int id = OTypeCoder.toInt(data,0);
			if(id>0)
			{
				// normal data packet
				int packet_size = OTypeCoder.toInt(data,4);
				if(packet_size != data.length-8)
					System.out.println("wrong packet size");
				else
					m_InboundPackets.add(data);
			}
			else if(id==0)
			{
				int packet_size = OTypeCoder.toInt(data,4);
				if(packet_size != data.length-8)
					System.out.println("wrong packet size");
				else
					writeInputPacketData(data,8,packet_size);
			}
			else if(id==CMD_RESEND)
			{
				int startid = OTypeCoder.toInt(data,4);
				onResend(startid);
			}
			else if(id==CMD_ACK_RECEIVED)
			{
				int packetid = OTypeCoder.toInt(data,4);
				onAckReceived(packetid);
			}
			
			if(m_Messages.size()==0)
				break;

			data = (byte []) m_Messages.remove(0);
		}
	}

	/**
	 * Sends the ack, once per ACK_TIMEOUT, naming the highest id delivered in order, which is 0
	 * before any delivery.
	 */
	private boolean ackReceived() throws Exception
	{
		long now = System.currentTimeMillis();
		if(now-m_LastAckReceived < ACK_TIMEOUT)
			return false;

		m_LastAckReceived=now;

		byte packet[]=new byte[8];
		OTypeCoder.toBytes(CMD_ACK_RECEIVED,packet,0);
		OTypeCoder.toBytes(m_CurrentInboundPacketID-1,packet,4);
		WelroVexMessenger.getInstance().send(m_RemoteMessageAddress,m_LocalMessageAddress,packet);
		return true;
	}

	/**
	 * Resends only the stored packet with that id; acknowledged ids are ignored and an id no
	 * longer stored sends nothing.
	 */
	protected void onResend(int packetid) throws Exception
	{
		if(packetid<=m_LastAckReceivedPacketID)
			return;

		for(int i=0,n=m_OutboundPackets.size();i<n;i++)
		{
			byte packet[]=(byte [])m_OutboundPackets.get(i);
			int id=OTypeCoder.toInt(packet,0);
			if(id==packetid)
			{
				WelroVexMessenger.getInstance().send(m_RemoteMessageAddress,m_LocalMessageAddress,packet);
				break;
			}
		}
	}

	/**
	 * Lower acks are stale. A repeated ack with packets pending starts a countdown, and one
	 * arriving more than ACK_TIMEOUT later resends the next packet; e.g. ack 7 repeated past the
	 * timeout resends 8.
	 */
	protected void onAckReceived(int packetid) throws Exception
	{
		if(packetid<m_LastAckReceivedPacketID)
			return;

		// ack time out?
		if(packetid==m_LastAckReceivedPacketID)
		{
			long now=System.currentTimeMillis();
			if(m_LastAckCountDown==0)
			{
				// has out-bound packets
				if(m_OutboundPackets.size()>0)
				{
					m_LastAckCountDown=now;
					return;
				}
			}
			else
			{
				long expire = now - m_LastAckCountDown;
				if(expire>ACK_TIMEOUT)
				{
					onResend(m_LastAckReceivedPacketID+1);
					return;
				}
			}
		}

		// An ack covers every packet up to its id, so all of them leave the resend store.
		for(int i=m_OutboundPackets.size()-1;i>=0;i--)
		{
			byte packet[]=(byte [])m_OutboundPackets.get(i);
			int id=OTypeCoder.toInt(packet,0);
			if(id<=packetid)
				m_OutboundPackets.remove(i);
		}

		m_LastAckReceivedPacketID=packetid;

		// reset ack count down timer
		if(m_OutboundPackets.size()>0)
			m_LastAckCountDown=System.currentTimeMillis();
		else
			m_LastAckCountDown=0;
	}

	protected int getOutputStreamAvail()
	{
		return m_SocketOutputStream.available();
	}

	protected void readOutputStreamData(byte[] buf, int offset, int len) throws IOException
	{
		m_SocketOutputStream.read(buf,offset,len);
	}

	protected void writeInputStreamData(byte[] data, int offset, int len) throws IOException
	{
		m_SocketInputStream.write(data,offset,len);
	}
	
	
	protected void writeInputPacketData(byte [] data, int offset, int len)
	{
		
	}
}
