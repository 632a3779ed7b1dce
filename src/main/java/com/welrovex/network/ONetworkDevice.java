/*
 * Network adapter record with an integrated flag, a driver type, a MAC string and an I/O slot. It
 * may refer to another network device and to its LAN and WAN connections.
 */
package com.welrovex.network;

public class ONetworkDevice extends XMLEntity {
    public int m_NetworkDeviceID;
    public int m_EquipmentID;
    
    public boolean m_Integrated;
    public EDriverType m_DriverType;
    public String m_MACAddress;
    
    public ORef<OIOSlot> m_IOSlot;
    public ORef<ONetworkDevice> m_NetworkDevice;
    public ORef<OLANConnection> m_LANConnection;
    public ORef<OWANConnection> m_WANConnection;
}
