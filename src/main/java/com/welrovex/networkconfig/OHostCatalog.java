/*
 * Fills m_Hosts with one OHost per Host child element in document order; a node with no Host
 * children leaves the list empty but not null.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OHostCatalog
{
    ArrayList<OHost> m_Hosts = new ArrayList<OHost>();
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        XMLCursor hostCursor = cursor.getChild(0);
        while (!hostCursor.isNull())
        {
            if (hostCursor.isElement())
            {
                if (hostCursor.getElementNameString().equals("Host"))
                {
                    OHost host = new OHost();
                    // OHost.fromXML receives newClone() rather than hostCursor, and only
                    // hostCursor is advanced by gotoNextSibling below.
                    host.fromXML(hostCursor.newClone());
                    m_Hosts.add(host);
                }
            }
            
            hostCursor.gotoNextSibling();
        }
    }
}
