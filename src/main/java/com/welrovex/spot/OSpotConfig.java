package com.welrovex.spot;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

/**
 * The directory's record of a spot: where it runs and how it is reached. Stored by the directory
 * server as one SpotConfig element, and passed in web calls.
 */
public class OSpotConfig
{
    public String m_Domain;
    public String m_SpotID;
    public String m_IPAddress;
    public int m_SpotPort;
    public int m_SpotMode;
    public String m_PubKey;

    public OSpotConfig()
    {
    }

    public OSpotConfig(String domain, String spotid, String ipaddress, int port, int spotmode, String pubkey)
    {
        m_Domain = domain;
        m_SpotID = spotid;
        m_IPAddress = ipaddress;
        m_SpotPort = port;
        m_SpotMode = spotmode;
        m_PubKey = pubkey;
    }

    public String toXML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<SpotConfig");
        sb.append(" Domain='" + XMLWriter.convertStringToXMLText(String.valueOf(m_Domain)) + "'");
        sb.append(" SpotID='" + XMLWriter.convertStringToXMLText(String.valueOf(m_SpotID)) + "'");
        sb.append(" IPAddress='" + XMLWriter.convertStringToXMLText(String.valueOf(m_IPAddress)) + "'");
        sb.append(" SpotPort='" + m_SpotPort + "'");
        sb.append(" SpotMode='" + m_SpotMode + "'");
        sb.append(" PubKey='" + XMLWriter.convertStringToXMLText(String.valueOf(m_PubKey)) + "'");
        sb.append("/>");
        return sb.toString();
    }

    public void fromXML(XMLCursor cursor) throws Exception
    {
        m_Domain = cursor.getAttributeStringValue("Domain");
        m_SpotID = cursor.getAttributeStringValue("SpotID");
        m_IPAddress = cursor.getAttributeStringValue("IPAddress");
        m_SpotPort = Integer.parseInt(cursor.getAttributeStringValue("SpotPort"));
        m_SpotMode = Integer.parseInt(cursor.getAttributeStringValue("SpotMode"));
        m_PubKey = cursor.getAttributeStringValue("PubKey");
    }
}
