/*
 * Reads one Spot element's ID, LocalPort, Path, Mode and PubKey attributes as strings, then an
 * optional AppCatalog child. OSpotCatalog creates one instance per Spot element.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

public class OSpot
{
    String m_ID;
    String m_LocalPort;
    String m_Path;
    String m_Mode;
    String m_PubKey;
    OAppCatalog m_AppCatalog;
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        m_ID = cursor.getAttributeStringValue("ID");
        // LocalPort is stored as text and not parsed into a number, so no port range is checked
        // here.
        m_LocalPort = cursor.getAttributeStringValue("LocalPort");
        m_Path = cursor.getAttributeStringValue("Path");
        m_Mode = cursor.getAttributeStringValue("Mode");
        m_PubKey = cursor.getAttributeStringValue("PubKey");
        
        XMLCursor child = cursor.getChild(0);
        while (!child.isNull())
        {
            if (child.isElement())
            {
                // Only the last AppCatalog child is kept; if there is none, m_AppCatalog stays
                // null.
                if (child.getElementNameString().equals("AppCatalog"))
                {
                    m_AppCatalog = new OAppCatalog();
                    m_AppCatalog.fromXML(child.newClone());
                }
            }
            
            child.gotoNextSibling();
        }
        
    }
}
