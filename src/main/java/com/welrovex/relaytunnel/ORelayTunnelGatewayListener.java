/*
 * Accepts connections on one server socket and reports each to the gateway. The constructor binds
 * the socket, either a plain ServerSocket or an SSL one from a key manager, and records the port
 * actually bound. run loops on accept until stopListening clears the flag, handing every accepted
 * socket and that port to onIncomingConnection, and closes the server socket when the loop ends.
 */
package com.welrovex.relaytunnel;

import com.welrovex.system.IKeyManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ORelayTunnelGatewayListener extends Thread
{
	// 10 second timeout
	private static final int k_timeout = 10000;

	ORelayTunnelGateway m_Gateway;
	int m_Port;
	ServerSocket m_ServerSocket;

	boolean m_ContinueToListen = true;

	public ORelayTunnelGatewayListener(ORelayTunnelGateway gateway, int port, boolean ssl) throws Exception
	{
		m_Gateway = gateway;
		m_Port = port;
		
		if (ssl)
		{
			// The key manager class is loaded by name at runtime and must implement IKeyManager,
			// or the cast throws.
			Class cls_keyman = Class.forName("com.virtualhotspot.system.OKeyManager");
			IKeyManager keyman = (IKeyManager) cls_keyman.newInstance();
			m_ServerSocket = keyman.createSSLServerSocket(port);
		}
		else
		{
			m_ServerSocket = new ServerSocket(m_Port);
		}
		
		// Replaces a requested port 0 with the port the OS assigned.
		m_Port = m_ServerSocket.getLocalPort();

		// accept then throws a timeout every 10 s, so a stopListening call takes effect within
		// about 10 s.
		m_ServerSocket.setSoTimeout(k_timeout);

	}

	public int getLocalPort()
	{
		return m_Port;
	}

	public void run()
	{

		Socket socket = null;

		try
		{
			while (isListening())
			{
				try
				{
					socket = m_ServerSocket.accept();

					// onIncomingConnection is synchronized, so connection handling from all
					// listeners runs one at a time.
					m_Gateway.onIncomingConnection(m_Port, socket);
				}
				catch (InterruptedIOException iioex)
				{
					// accept timed out; loop to recheck the listen flag
				}
				catch (IOException exception)
				{
					// Other accept errors are logged and the loop keeps listening.
					exception.printStackTrace();
				}
			}
		}
		finally
		{
			try
			{
				m_ServerSocket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	public synchronized boolean isListening()
	{
		return m_ContinueToListen;
	}

	public synchronized void stopListening()
	{
		m_ContinueToListen = false;
	}

}
