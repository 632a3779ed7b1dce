/*
 * Keeps a TCP subscription to a tick server and copies each received 8-byte tick into the paired
 * ORawTapeWriter, on a thread the constructor starts. Each connection opens with a handshake of
 * channel id, client id, the writer's current write position and the filter class name. The loop
 * polls the input with a 10 ms read timeout, sends query changes made through setQuery, and
 * reconnects after any I/O failure until shutDown clears the live flag.
 */
package com.belbera.rawtape;

import com.welrovex.client.OTypeCoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ORawTapeSubscriber implements Runnable
{
	ORawTapeWriter m_RawTapeWriter;
	String m_ServerIP;
	int m_ServerPort;
	Socket m_Socket;
	DataInputStream m_In;
	DataOutputStream m_Out;
	int m_ChannelID;
	int m_ClientID;
	String m_FilterClass;
	byte[] m_Buffer = new byte[4096];
	boolean m_Live = true;
	String m_Query;
	
	/**
	 * The thread starts last, after every field it reads has been assigned.
	 */
	public ORawTapeSubscriber(ORawTapeWriter writer, String serverip, int serverport, int channelid, int clientid, String filterclass)
	{
		m_ServerIP = serverip;
		m_ServerPort = serverport;
		m_RawTapeWriter = writer;
		m_ClientID = clientid;
		m_ChannelID = channelid;
		m_FilterClass = filterclass;
		
		Thread t = new Thread(this);
		t.start();
	}
	
	public synchronized boolean isLive()
	{
		return m_Live;
	}
	
	public synchronized void shutDown()
	{
		m_Live = false;
	}
	
	/**
	 * On failure the stack trace is printed and m_Socket is left null, which run treats as not
	 * connected and retries after a one-second wait.
	 */
	private void reconnect()
	{
		try
		{
			if (m_Socket != null)
				m_Socket.close();
			
			m_Socket = new Socket();
			m_Socket.connect(new InetSocketAddress(m_ServerIP, m_ServerPort));
			// Reads block at most 10 ms before throwing SocketTimeoutException, so the loop keeps
			// noticing shutDown and query changes.
			m_Socket.setSoTimeout(10);
			m_In = new DataInputStream(new BufferedInputStream(m_Socket.getInputStream()));
			m_Out = new DataOutputStream(m_Socket.getOutputStream());
			m_Out.writeInt(m_ChannelID);
			m_Out.writeInt(m_ClientID);
			m_Out.writeLong(m_RawTapeWriter.m_WritePos);
			m_Out.writeUTF(m_FilterClass);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_Socket = null;
		}
	}
	
	public synchronized void setQuery(String query)
	{
		m_Query = query;
	}
	
	public synchronized String getQuery()
	{
		return m_Query;
	}
	
	public void run()
	{
		String query = null;
		while (isLive())
		{
			if (m_Socket == null)
			{
				reconnect();
				
				if (m_Socket == null)
				{
					idle(1000);
					continue;
				}
			}
			
			try
			{
				int available = m_In.available();
				String newquery = getQuery();
				// This compares references, so a query is sent once for each distinct String
				// object handed to setQuery; nothing is sent while it is still null.
				if (newquery != query)
				{
					m_Out.writeUTF(newquery);
					query = newquery;
				}
				
				if (available == 0)
				{
					// Waits up to 10 ms for the next byte; available() stays 0 once the server has closed.
					m_In.mark(1);
					try
					{
						if (m_In.read() < 0)
							throw new EOFException();
						m_In.reset();
					}
					catch (SocketTimeoutException e) {}
					continue;
				}
				else
				{
					if (available > m_Buffer.length)
						available = m_Buffer.length;
					
					// Only whole ticks are read: 13 available bytes become 8, leaving 5 buffered
					// for a later pass, and more than 4096 are first capped to the buffer size.
					if (available % 8 != 0)
						available -= available%8;
				}

				m_In.readFully(m_Buffer, 0, available);
				for (int i = 0; i < available; i += 8)
				{
					long tick = OTypeCoder.toLong(m_Buffer, i);
					m_RawTapeWriter.writeTick(tick);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				reconnect();
			}
		}
	}
	
	private void idle(long time)
	{
		try
		{
			synchronized (this)
			{
				wait(time);
			}
		}
		catch (InterruptedException e) {}
		
	}
}
