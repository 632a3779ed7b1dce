/*
 * Record linking a session id to its dynamically bound outlet port.
 */
package com.welrovex.relaytunnel;

public class ORelayTunnelGatewayOpenPort
{

	public int m_HostSessionID;
	public int m_Port;

}
