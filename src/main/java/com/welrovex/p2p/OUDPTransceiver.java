/*
 * Runs a UDP socket on its own thread, sending queued packets and receiving datagrams into an
 * inbound queue that other threads drain by polling. Each loop pass sends one queued packet, or
 * else waits up to LISTEN_TIMEOUT milliseconds for one datagram; only if neither happened does it
 * idle a few more milliseconds. After each received datagram it notifies the listener object, so a
 * caller can wait on that object instead of spinning. Both queues are Vectors, so each add or
 * remove from another thread is synchronized.
 */
package com.welrovex.p2p;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Vector;

public class OUDPTransceiver extends Thread
{
	/**
	 * The receive call cuts any longer datagram to this size.
	 */
	public static final int MAX_DATAGRAM_SIZE = 32768; // 32K
	public static final int LISTEN_TIMEOUT = 5;
	
	Object m_Listener;
	DatagramSocket m_DatagramSocket;
	boolean m_Live = true;
	Vector m_OutboundPackets = new Vector();
	Vector m_InboundPackets = new Vector();
	byte[] m_ReceiveBuffer = new byte[MAX_DATAGRAM_SIZE];

	public OUDPTransceiver( Object listener, int port ) throws SocketException
	{
		m_Listener = listener;
		// Port 0 lets the system choose a free port.
		if( port != 0 )
			m_DatagramSocket = new DatagramSocket( port );
		else
			m_DatagramSocket = new DatagramSocket();
		
		try
		{
			// Some platforms refuse the traffic class; that failure is ignored and the socket
			// still works without it.
			m_DatagramSocket.setTrafficClass( 0x04 ); // IPTOS_RELIABILITY
		}
		catch( SocketException ex )
		{
		}
	}
	
	public synchronized void close()
	{
		m_DatagramSocket.close();
		m_Live = false;
	}

	public synchronized boolean isLive()
	{
		return m_Live;
	}
	
	public void removeListener()
	{
		m_Listener = null;
	}
	
	/**
	 * Packets are only queued here; they go out on the transceiver thread, one per loop pass.
	 */
	public void sendDatagram( byte[] host, int port, byte[] msg ) throws Exception
	{
		DatagramPacket packet = new DatagramPacket( msg, 0, msg.length, InetAddress.getByAddress( host ), port );
		m_OutboundPackets.add( packet );
	}

	public void sendDatagram( String host, int port, byte[] msg ) throws Exception
	{
		DatagramPacket packet = new DatagramPacket( msg, 0, msg.length, InetAddress.getByName( host ), port );
		m_OutboundPackets.add( packet );
	}

	public byte[] receiveDatagram()
	{
		if( m_InboundPackets.size() > 0 )
		{
			DatagramPacket packet = (DatagramPacket)m_InboundPackets.remove( 0 );
			// The data was set to an exact-length copy on receipt, so no offset or length is
			// needed.
			return packet.getData();
		}

		return null;
	}
	
	public DatagramPacket receiveDatagramPacket()
	{
		if( m_InboundPackets.size() > 0 )
		{
			DatagramPacket packet = (DatagramPacket)m_InboundPackets.remove( 0 );
			return packet;
		}

		return null;
	}
	
	public void run()
	{
		try
		{
			while( isLive() )
			{
				if( processPackets() == false )
					idle( LISTEN_TIMEOUT );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			m_DatagramSocket.close();
		}
	}
	
	private boolean processPackets()
	{
		DatagramPacket outpacket = null;

		if( m_OutboundPackets.size() > 0 )
		{
			// A failed send drops the packet and falls through to the receive step in the same
			// pass.
			outpacket = (DatagramPacket)m_OutboundPackets.remove( 0 );

			try
			{
				m_DatagramSocket.send( outpacket );
				return true;
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		
		try
		{
			DatagramPacket packet = new DatagramPacket( m_ReceiveBuffer, 0, m_ReceiveBuffer.length );
			m_DatagramSocket.setSoTimeout( LISTEN_TIMEOUT );
			m_DatagramSocket.receive( packet );
			
			byte[] data = packet.getData();
			int offset = packet.getOffset();
			int len = packet.getLength();
			byte[] copy = new byte[len];
			// The copy is needed because every receive reuses m_ReceiveBuffer; without it, all
			// queued packets would show the latest datagram's bytes.
			System.arraycopy( data, offset, copy, 0, len );

			packet.setData( copy );
			m_InboundPackets.add( packet );

			if( m_Listener != null )
			{
				synchronized( m_Listener )
				{
					m_Listener.notify();
				}
			}
			
			return true;
		}
		catch( SocketTimeoutException ex )
		{
		}
		catch( IOException ex )
		{
		}
		
		// False means nothing was sent or received, so run idles before the next pass.
		return false;
	}
	
	private void idle( int timeout )
	{
		try
		{
			synchronized( this )
			{
				this.wait( timeout );
			}
		}
		catch( InterruptedException ex )
		{
		}
	}

}
