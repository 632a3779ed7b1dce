/*
 * Gateway joining one LAN connection to one WAN connection on a given OMachine.
 */
package com.welrovex.network;

public class OWANGateway extends XMLEntity
{
    public int m_WANGatewayID;
    public OLANConnection m_LANConnection;
    public OWANConnection m_WANConnection;
    public OMachine m_Machine;

}
