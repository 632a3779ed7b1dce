package com.welrovex.p2p;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IStreamSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.Date;

/**
 * here we simply link a client socket to a peer session
 */
public class OPeerRelay implements Runnable
{
	String		m_Gateway;
	String		m_Spot;
	String		m_RemoteHost;
	int			m_RemotePort;
	int			m_RelayPort;
	int			m_LocalPort;
	int			m_RelayTimeout = 1000*60*15;
	Object		m_WaitOn;

	InputStream		m_ClientIn;
	OutputStream	m_ClientOut;
	Socket			m_ClientSocket;
	InputStream		m_PeerIn;
	OutputStream	m_PeerOut;
	IStreamSession	m_PeerSession;
	
	public OPeerRelay()
	{
		m_WaitOn = this;
	}
	
	public OPeerRelay(String spot, String host, int hostport, int localport)
	{
		m_Gateway 			= OPortalXP.getGateway(spot);
		m_Spot 				= spot;
		m_RemoteHost 		= host;
		m_RemotePort 		= hostport;
		m_LocalPort			= localport;
		m_WaitOn = this;
	}
	
	public void bindClient(Socket client, InputStream client_in, OutputStream client_out)
	{
		m_ClientSocket = client;
		m_ClientIn = client_in;
		m_ClientOut = client_out;
	}

	public void bindPeer(IStreamSession session, InputStream peer_in, OutputStream peer_out)
	{
		m_PeerSession = session;
		m_PeerIn = peer_in;
		m_PeerOut = peer_out;
	}
	
	public void run()
	{
		try
		{
			long last_activity = System.currentTimeMillis();
			byte buf[] = new byte[65536];
			long now;
			int chunkread;
			int timeoutwait = 1;
			
			try
			{
				int maxread;
				
				while(true)
				{
					int peer_available = m_PeerIn.available();
					if(peer_available > 0)
					{
						maxread = (peer_available > buf.length) ? buf.length : peer_available;
						chunkread = m_PeerIn.read(buf,0,maxread);
						if(chunkread <= 0)
						{
							System.out.println("Internal error: stream available and read inconsistent");
							throw(new IOException());
						}
						m_ClientOut.write(buf,0,chunkread);
						last_activity = System.currentTimeMillis();
					}
					
					m_ClientSocket.setSoTimeout(0);
					int client_available = m_ClientIn.available();
					if(client_available > 0)
					{
						maxread = (client_available > buf.length) ? buf.length : client_available;
						chunkread = m_ClientIn.read(buf,0,maxread);
						if(chunkread <= 0)
						{
							System.out.println("Internal error: stream available and read inconsistent");
							throw(new IOException());
						}
						m_PeerOut.write(buf,0,chunkread);
						last_activity = System.currentTimeMillis();
					}
					else
					{
						/**
						 * nothing available from the client: do a short timed read
						 * so that a closed client stream is detected
						 */
						m_ClientSocket.setSoTimeout(timeoutwait);
						try
						{
							int next_byte = m_ClientIn.read();
							if(next_byte < 0)
							{
								System.out.println("["+DateFormat.getInstance().format(new Date())+"] OPeerRelay client disconnected.");
								break; // the client has disconnected
							}
							m_PeerOut.write(next_byte);
						}
						catch(SocketTimeoutException e)
						{
							/**
							 * not a problem at all, we're just doing a timed wait
							 */
						}
					}

					/**
					 * never idle while either stream has data
					 * and if either stream suffers a NONTIMEOUT exception, we drop everything.
					 */
					now = System.currentTimeMillis();
					if(now - last_activity > m_RelayTimeout)
					{
						System.out.println("PEER RELAY TIMEOUT after "+((now - last_activity)/1000)+" secs");
						break;
					}

					
					if(client_available == 0 && peer_available == 0)
					{
						m_ClientOut.flush();
						m_PeerOut.flush();
						idle();
					}
				}
			}
			catch(Exception e)
			{
				System.out.println("Peer relay dropped.");
			}
			finally
			{
				if(m_PeerSession != null)
				{
					m_PeerSession.close();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	void idle()
	{
		try
		{
			synchronized(m_WaitOn)
			{
				m_WaitOn.wait(5);
			}
		}
		catch(InterruptedException e)
		{
		}
	}

}
