/*
 * Record of a one-use port reserved for a session's client.
 */
package com.welrovex.relaytunnel;

import java.net.Socket;

public class ORelayTunnelGatewayAcceptPort
{

	public int m_HostSessionID;
	public int m_Port;
	public Socket m_ClientSocket;
	public byte[] m_PrescannedContent;

}
