/*
 * Reads one Host element's Name, IP4 and PubKey attributes and then an optional SpotCatalog child,
 * which fills the host's spot list.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

public class OHost
{
    String m_Name;
    String m_IP4;
    String m_PubKey;
    OSpotCatalog m_SpotCatalog;
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        m_Name = cursor.getAttributeStringValue("Name");
        m_IP4 = cursor.getAttributeStringValue("IP4");
        m_PubKey = cursor.getAttributeStringValue("PubKey");
        
        XMLCursor child = cursor.getChild(0);
        while (!child.isNull())
        {
            if (child.isElement())
            {
                // Example: with children Note, SpotCatalog and SpotCatalog, only the second
                // catalog remains, because each match builds a fresh OSpotCatalog; with none,
                // m_SpotCatalog stays null.
                if (child.getElementNameString().equals("SpotCatalog"))
                {
                    m_SpotCatalog = new OSpotCatalog();
                    m_SpotCatalog.fromXML(child.newClone());

                }
            }
            
            child.gotoNextSibling();
        }
    }
}
