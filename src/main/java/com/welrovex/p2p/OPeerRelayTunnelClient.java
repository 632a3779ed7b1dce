package com.welrovex.p2p;

import com.welrovex.relaytunnel.OTCPRelay;

import java.net.ServerSocket;
import java.net.Socket;

public class OPeerRelayTunnelClient
{
	String		m_Spot;
	String		m_RemoteHost;
	int			m_RemotePort;
	int			m_RelayPort;
	int			m_LocalPort;
	
	public OPeerRelayTunnelClient(String spot, String host, int hostport, int localport)
	{
		m_Spot 				= spot;
		m_RemoteHost 		= host;
		m_RemotePort 		= hostport;
		m_LocalPort			= localport;
	}
	
	public void run()
	{
		try
		{
			
			/**
			 * first connect peer session
			 */
			OPeerSession peer_session = new OPeerSession();
			
			if(!peer_session.connect(m_Spot,"PEER_RELAY:"+m_RemoteHost,m_RemotePort))
			{
				throw(new Exception("OPeerRelay:failed to connect peer session"));
			}
			
			OSecurePeerSession secure_session = new OSecurePeerSession(peer_session);
			
			peer_session.start();
			
			/**
			 * now we are connected.
			 * now begin to relay between a listen socket connected to a client
			 * and the socket we just connected
			 */
			ServerSocket listen_socket = new ServerSocket(m_LocalPort);
			
			Socket client_socket = listen_socket.accept();
			listen_socket.close();

			OTCPRelay relay = new OTCPRelay();
			relay.bindClient(client_socket,client_socket.getInputStream(),client_socket.getOutputStream());
			relay.bindServer(null,secure_session.getInputStream(),secure_session.getOutputStream());
			relay.setTimeout(1000*60*15);
			relay.setOutputStreamDataSize(14500);
			relay.run();
		
			secure_session.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
