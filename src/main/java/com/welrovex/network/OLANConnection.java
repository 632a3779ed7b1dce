/*
 * LAN connection settings: a DHCP flag, a static address and gateway, and an optional wireless
 * SSID, encryption type and key. It links to its network device, bridge and WAN gateway, each of
 * which refers back to it.
 */
package com.welrovex.network;

public class OLANConnection extends XMLEntity{
    //TODO: WRITEME. 
    
    public int m_LANConnectionID;
    
    public boolean m_UseDHCP;
    
    public boolean m_UseWireless;
    public String m_WirelessSSID;
    public EEncryptionType m_WirelessEncryptionType;
    public String m_WirelessSecurityKey;
    
    
    public String m_LANIPAddress;
    public String m_LANGateway;
    
    
    
    public ORef<ONetworkDevice> m_NetworkDevice;
    public ORef<OLANBridge> m_LANBridge;
    public ORef<OWANGateway> m_WANGateway;
    
    public OLANConnection(){
    }
}
