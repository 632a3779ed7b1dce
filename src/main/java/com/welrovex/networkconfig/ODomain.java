/*
 * Reads one Domain element: its Name and DomainServer attributes, then scans its children for a
 * HostCatalog and a UserCatalog, each parsed by its own class from a newClone() of the cursor.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

public class ODomain
{
    String m_Name;
    String m_DomainServer;
    OHostCatalog m_HostCatalog;
    OUserCatalog m_UserCatalog;
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        m_Name = cursor.getAttributeStringValue("Name");
        m_DomainServer = cursor.getAttributeStringValue("DomainServer");
                
        // Nested catalogs receive newClone() copies, while this loop advances only child itself
        // with gotoNextSibling.
        XMLCursor child = cursor.getChild(0);
        while (!child.isNull())
        {
            if (child.isElement())
            {
                if (child.getElementNameString().equals("HostCatalog"))
                {
                    // A repeated HostCatalog replaces the earlier object, so only the last one is
                    // kept; if none appears the field stays null. UserCatalog behaves the same
                    // way.
                    m_HostCatalog = new OHostCatalog();
                    m_HostCatalog.fromXML(child.newClone());
                }
                else if (child.getElementNameString().equals("UserCatalog"))
                {
                    m_UserCatalog = new OUserCatalog();
                    m_UserCatalog.fromXML(child.newClone());
                }
            }
            
            child.gotoNextSibling();
        }
    }
}
