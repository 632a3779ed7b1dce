package com.welrovex.relaytunnel;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;

/**
 * Forwards a local port to host:hostport as seen from a spot, through a port
 * that the spot opens on its relay gateway.
 */
public class ORelayTunnelClient
{
	String		m_Spot;
	String		m_RemoteHost;
	int			m_RemotePort;
	int			m_LocalPort;

	public ORelayTunnelClient(String spot, String host, int hostport, int localport)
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
			 * first have the spot open a relay port for host:hostport:
			 * the spot port from the gateway, then the relay port from the spot's port opener
			 */
			String gateway = OPortalXP.getGateway(m_Spot);
			ODOM dom = new ODOM();
			dom.download("http://"+gateway+"/"+m_Spot+"?op=getSpotInfo&ts="+System.currentTimeMillis());
			XMLCursor cursor = dom.newCursor();
			int spotport = Integer.parseInt(cursor.getAttributeStringValue("port"));
			String spothost = cursor.getAttributeStringValue("host");
			if (spothost == null) spothost = gateway;

			ODOM reply = new ODOM();
			reply.download("http://"+spothost+":"+spotport+"/~0.0.0/webhost/com.welrovex.webhost.OPortOpener?host="+URLEncoder.encode(m_RemoteHost, "UTF-8")+"&port="+m_RemotePort+"&type=xml&ts="+System.currentTimeMillis());
			int relayport = Integer.parseInt(reply.newCursor().getAttributeStringValue("port"));
			System.out.println("Tunnel to "+m_RemoteHost+":"+m_RemotePort+" at "+spothost+":"+relayport+", listening on "+m_LocalPort);

			/**
			 * now relay between a listen socket connected to a client
			 * and a socket to the relay port
			 */
			ServerSocket listen_socket = new ServerSocket(m_LocalPort);

			Socket client_socket = listen_socket.accept();
			listen_socket.close();

			Socket relay_socket = new Socket(spothost, relayport);

			OTCPRelay relay = new OTCPRelay();
			relay.bindClient(client_socket,client_socket.getInputStream(),client_socket.getOutputStream());
			relay.bindServer(relay_socket,relay_socket.getInputStream(),relay_socket.getOutputStream());
			relay.run();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
