package com.welrovex.relaytunnel;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Gateway side of the invocation server: spots register here (OInvocationHost)
 * and wait until the gateway invokes them to open their relay tunnel, or to
 * accept a peer.
 */
public class OInvocationServer extends Thread
{
	public static final int INVOKE = 1;
	public static final int INVOKE_PEER = 2;

	public int m_Port = 23449;

	ServerSocket m_ServerSocket;
	Hashtable m_Hosts = new Hashtable();
	boolean m_Live = true;

	/**
	 * A registered spot: its connection, its address and the port it serves
	 * directly (-1 for none).
	 */
	class OInvocationHostSession extends Thread
	{
		String m_SpotID;
		Socket m_Socket;
		InputStream m_In;
		OutputStream m_Out;
		int m_NoRelayPort;

		OInvocationHostSession(Socket socket) throws Exception
		{
			m_Socket = socket;
			m_In = socket.getInputStream();
			m_Out = socket.getOutputStream();
		}

		private byte[] readBytes(int size) throws IOException
		{
			if (size < 0)
				throw new IOException("Invalid length from invocation host");
			// Grow with the bytes actually received rather than the announced size
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 1024));
			byte[] buf = new byte[Math.min(size, 1024)];
			int read = 0;
			while (read < size)
			{
				int chunk = m_In.read(buf, 0, Math.min(buf.length, size - read));
				if (chunk == -1)
					throw new IOException("Invocation host closed the connection");
				out.write(buf, 0, chunk);
				read += chunk;
			}
			return out.toByteArray();
		}

		public void run()
		{
			try
			{
				int len = OTypeCoder.toInt(readBytes(4), 0);
				m_SpotID = OTypeCoder.toString(readBytes(len));
				m_NoRelayPort = OTypeCoder.toInt(readBytes(4), 0);
				OInvocationHostSession previous = register(this);
				if (previous != null)
					previous.close();

				// The host sends nothing more: wait for it to go away
				while (m_In.read() != -1);
			}
			catch (Exception e)
			{
			}
			finally
			{
				unregister(this);
				close();
			}
		}

		synchronized void send(int cmd, int port) throws IOException
		{
			m_Out.write(cmd);
			if (cmd == INVOKE_PEER)
			{
				byte[] bport = new byte[4];
				OTypeCoder.toBytes(port, bport, 0);
				m_Out.write(bport);
			}
			m_Out.flush();
		}

		void close()
		{
			try
			{
				m_Socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public void run()
	{
		try
		{
			m_ServerSocket = new ServerSocket(m_Port);
			m_ServerSocket.setSoTimeout(1000);
			while (isLive())
			{
				try
				{
					Socket socket = m_ServerSocket.accept();
					new OInvocationHostSession(socket).start();
				}
				catch (InterruptedIOException e)
				{
					// accept timed out; loop to recheck the live flag
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (m_ServerSocket != null)
					m_ServerSocket.close();
			}
			catch (IOException e)
			{
			}
			closeHosts();
		}
	}

	synchronized OInvocationHostSession register(OInvocationHostSession host)
	{
		System.out.println("Spot " + host.m_SpotID + " registered for invocation.");
		return (OInvocationHostSession) m_Hosts.put(host.m_SpotID, host);
	}

	synchronized void unregister(OInvocationHostSession host)
	{
		if (host.m_SpotID != null && m_Hosts.get(host.m_SpotID) == host)
			m_Hosts.remove(host.m_SpotID);
	}

	private synchronized OInvocationHostSession getHost(String spot)
	{
		return (OInvocationHostSession) m_Hosts.get(spot);
	}

	public boolean isAvailable(String spot)
	{
		return getHost(spot) != null;
	}

	private void send(String spot, int cmd, int port)
	{
		OInvocationHostSession host = getHost(spot);
		if (host == null)
			return;
		try
		{
			host.send(cmd, port);
		}
		catch (IOException e)
		{
			unregister(host);
			host.close();
		}
	}

	// Has the spot open its relay tunnel
	public void invoke(String spot)
	{
		send(spot, INVOKE, 0);
	}

	// Has the spot connect to the gateway's accept port for a peer
	public void invokePeer(String spot, int acceptport)
	{
		send(spot, INVOKE_PEER, acceptport);
	}

	// The spot's own address when it serves a port directly, else null
	public String getNoRelayHost(String spot)
	{
		OInvocationHostSession host = getHost(spot);
		if (host == null || host.m_NoRelayPort <= 0)
			return null;
		return host.m_Socket.getInetAddress().getHostAddress();
	}

	public int getNoRelayPort(String spot)
	{
		OInvocationHostSession host = getHost(spot);
		if (host == null || host.m_NoRelayPort <= 0)
			return -1;
		return host.m_NoRelayPort;
	}

	public synchronized boolean isLive()
	{
		return m_Live;
	}

	public synchronized void shutDown()
	{
		m_Live = false;
	}

	private synchronized void closeHosts()
	{
		Enumeration hosts = m_Hosts.elements();
		while (hosts.hasMoreElements())
			((OInvocationHostSession) hosts.nextElement()).close();
		m_Hosts.clear();
	}
}
