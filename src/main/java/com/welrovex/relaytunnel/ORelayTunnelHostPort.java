/*
 * Holds one tunnel port: the gateway-assigned port ID, behind synchronized accessors, plus public
 * target host and port fields.
 */
package com.welrovex.relaytunnel;

public class ORelayTunnelHostPort
{
    public synchronized int getGatewayPortID()
    {
        return m_GatewayPortID;
    }

    public synchronized void setGatewayPortID(int portid)
    {
        m_GatewayPortID = portid;
    }

    int m_GatewayPortID;
    public String m_Gateway;
    public String m_Target;
    public int    m_TargetPort;


    public String m_CallbackIP;
    public int m_CallbackPort;
}
