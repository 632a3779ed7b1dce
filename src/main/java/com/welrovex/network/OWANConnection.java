/*
 * WAN link record with upload and download bandwidth, extra per-byte cost, monthly limit, an IP
 * address and the gateways attached to it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OWANConnection extends XMLEntity
{
    public int m_WANConnectionID;
    public long m_UploadBandwidth;
    public long m_DownloadBandwidth;
    public long m_CostPerByteExtra;
    public long m_MonthlyLimit;
    public OIPAddress m_IPAddress;
    public ArrayList<OWANGateway> m_WANGateways;

}
