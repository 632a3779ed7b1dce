/*
 * Bridge that joins two LAN connections and is hosted on one machine.
 */
package com.welrovex.network;

public class OLANBridge extends XMLEntity {
    
    public int m_LANBridgeID;
    
    public ORef<OLANConnection> m_LANConnection1;
    public ORef<OLANConnection> m_LANConnection2;
    public ORef<OMachine> m_Machine;
}
