package com.welrovex.p2p;

import com.welrovex.client.OTypeCoder;

import java.net.DatagramPacket;

/*
 * the OEchoServer establishes two UDP transceiver endpoints for P2P testing
 * and echoes back each sender's address and port.
 */
public class OEchoServer extends Thread
{
	
	public static final int ECHOPORT1 = 23450;
	public static final int ECHOPORT2 = 23451;

	boolean m_Live = true;
	OUDPTransceiver m_Transceiver1 = new OUDPTransceiver(this,ECHOPORT1);
	OUDPTransceiver m_Transceiver2 = new OUDPTransceiver(this,ECHOPORT2);
	
	public OEchoServer()throws Exception
	{
	}
	
	public synchronized boolean isLive()
	{
		return(m_Live);
	}
	
	public synchronized void shutDown()
	{
		m_Live = false;
	}
	
	public void run()
	{
		m_Transceiver1.start();
		m_Transceiver2.start();
		
		while(isLive())
		{
			DatagramPacket packet = m_Transceiver1.receiveDatagramPacket();
			boolean received = (packet != null);
			if(packet != null)
			{
				onEcho1Packet(packet);
			}
			
			packet = m_Transceiver2.receiveDatagramPacket();
			if(packet != null)
			{
				received = true;
				onEcho2Packet(packet);
			}
			
			if(!received)
				idle();
		}//while(isLive())
		
		m_Transceiver1.close();
		m_Transceiver2.close();
	}
	
	protected void onEcho1Packet(DatagramPacket packet)
	{
		byte adr[] = packet.getAddress().getAddress();
		int	port = packet.getPort();
		/**
		 * we simply echo it back from the same host
		 * reply layout: command, sender address, sender port
		 */
		byte reply[] = new byte[12];
		
		OTypeCoder.toBytes(OPeerSession.CMD_ECHO1,reply,0);
		System.arraycopy(adr,0,reply,4,4);
		OTypeCoder.toBytes(port,reply,8);
		
		try
		{
			m_Transceiver1.sendDatagram(adr,port,reply);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	protected void onEcho2Packet(DatagramPacket packet)
	{
		byte adr[] = packet.getAddress().getAddress();
		int	port = packet.getPort();
		/**
		 * we simply echo it back from the same host
		 * reply layout: command, sender address, sender port
		 */
		byte reply[] = new byte[12];
		
		OTypeCoder.toBytes(OPeerSession.CMD_ECHO2,reply,0);
		System.arraycopy(adr,0,reply,4,4);
		OTypeCoder.toBytes(port,reply,8);
		
		try
		{
			m_Transceiver2.sendDatagram(adr,port,reply);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	protected void idle()
	{
		try
		{
			synchronized(this)
			{
				wait(1000);
			}
		}
		catch(InterruptedException e)
		{
		}
	}
}
