/*
 * Connection between one OVideoDevice and one ODisplayDevice, with a connection type and a port
 * number on each side.
 */
package com.welrovex.network;

public class OVideoConnection extends XMLEntity
{
    public int m_VideoConnectionID;
    public EVideoConnectionType m_VideoConnectionType;
    public long m_VideoDevicePort;
    public long m_DisplayDevicePort;
    public OVideoDevice m_VideoDevice;
    public ODisplayDevice m_DisplayDevice;

}
