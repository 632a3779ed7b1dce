/*
 * Runs a UDP reflector thread that keeps a member list for each channel and relays packets among
 * the members. Each datagram starts with three 4-byte ints: command, channel and user id. Join
 * packets record or refresh the sender's address and time. Cast and talk packets are sent back out
 * to each remaining member of their channel, sender included, after members whose last join is
 * older than EXPIRE_TIME are dropped.
 */
package com.welrovex.p2p;

import com.welrovex.client.OTypeCoder;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Hashtable;

public class OReflectServer extends Thread
{
	public static final int CMD_JOIN = 1;
	public static final int CMD_CAST = 2;
	public static final int CMD_TALK = 3;
	
	/**
	 * Commands from 21 up to 99 are relayed like CMD_CAST, since the end value is exclusive.
	 */
	public static final int CMD_CAST_START = 21;
	public final static int CMD_CAST_END = 100;
	

	public static final int REFLECTPORT = 23452;
	/**
	 * Milliseconds a member stays listed, and keeps its address locked, after its last join.
	 */
	public static final long EXPIRE_TIME = 15000;
	
	Hashtable m_Channels = new Hashtable();
	boolean m_Live = true;
	OUDPTransceiver m_Transceiver;

	public OReflectServer() throws Exception
	{
		m_Transceiver = new OUDPTransceiver( this, REFLECTPORT );
	}
	
	public synchronized boolean isLive() 
	{
		return m_Live;
	}
	
	public synchronized void stutDown()
	{
		m_Live = false;
	}
	
	public void run()
	{
		m_Transceiver.start();
		
		while( isLive() )
		{
			DatagramPacket packet = m_Transceiver.receiveDatagramPacket();
			if( packet != null )
			{
				onPacket( packet );
				continue;
			}
			
			// When the transceiver gives no packet, wait up to one second before polling again.
			idle();
		}
		
		m_Transceiver.close();
	}
	
	protected void onPacket( DatagramPacket packet )
	{
		byte[] data = packet.getData();
		int cmd = OTypeCoder.toInt( data, packet.getOffset() );
		int channel = OTypeCoder.toInt( data, packet.getOffset() + 4 );
		int userid = OTypeCoder.toInt( data, packet.getOffset() + 8 );
		
		if( cmd == CMD_JOIN )
		{
			ArrayList users = (ArrayList)m_Channels.get( new Integer( channel ) );
			if( users == null )
			{
				users = new ArrayList();
				m_Channels.put( new Integer( channel ), users );
			}
			
			boolean newuser = true;
			for( int i = 0, n = users.size(); i < n; i++ )
			{
				OReflectServerUser user = (OReflectServerUser)users.get( i );
				if( user.m_UserID == userid ) 
				{
					newuser = false;
					// the id keeps its address until that address stops joining
					if( ( !user.m_Host.equals( packet.getAddress().getHostAddress() ) || user.m_Port != packet.getPort() )
						&& System.currentTimeMillis() - user.m_LastJoin <= EXPIRE_TIME )
						break;
					// Reached when the address matches or the lock has lapsed: an id that joined
					// from A at 0 ms ignores a join from B at 10000 ms, but a join from B at 16000
					// ms moves it to B.
					user.m_Host = packet.getAddress().getHostAddress();
					user.m_Port = packet.getPort();
					user.m_LastJoin = System.currentTimeMillis();
					break;
				}	
			}
			
			if( newuser )
			{
				OReflectServerUser user = new OReflectServerUser();
				user.m_Host = packet.getAddress().getHostAddress();
				user.m_Port = packet.getPort();
				user.m_UserID = userid;
				user.m_LastJoin = System.currentTimeMillis();
				users.add( user );
			}
		}
		else
		if( (cmd == CMD_CAST|| cmd == CMD_TALK ) || ( cmd >= CMD_CAST_START && cmd < CMD_CAST_END ) )
		{
			ArrayList users = (ArrayList)m_Channels.get( new Integer( channel ) );
			if( users == null )
				return;
			
			// additionally, remove any timed-out users from the channel
			long now = System.currentTimeMillis();
			// Walking backwards lets remove(i) drop expired members without skipping the next
			// index.
			for( int i = users.size() - 1; i >=0; i-- )
			{
				OReflectServerUser user = (OReflectServerUser)users.get( i );
				if( now - user.m_LastJoin > EXPIRE_TIME )
				{
					users.remove( i );
					continue;
				}
				
				// flag user as talking if he/she is originating the command
				if( user.m_UserID == userid )
				{
					if( cmd == CMD_TALK )
						user.m_Talking = true;
				}
				else
				{
					// flag user as non-talking if he is not the originator
					if( cmd == CMD_TALK )
						user.m_Talking = false;
				}
				
				try 
				{
					// A failed send to one member is printed and the loop carries on with the
					// rest.
					m_Transceiver.sendDatagram( user.m_Host, user.m_Port, data );
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	protected void idle()
	{
		try
		{
			synchronized( this )
			{
				this.wait( 1000 );
			}
		}
		catch( InterruptedException ex )
		{
		}
	}
}
