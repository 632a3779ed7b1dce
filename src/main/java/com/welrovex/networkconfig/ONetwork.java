/*
 * Root of the configuration tree: scans the given node's children for DomainCatalog and
 * CredentialCatalog, and each parses its own subtree down to domains, hosts, spots, users and
 * credentials. The node's own name and attributes are not checked.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

public class ONetwork
{
    ODomainCatalog m_DomainCatalog;
    OCredentialCatalog m_CredentialCatalog;
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        XMLCursor child = cursor.getChild(0);
        while (!child.isNull())
        {
            if (child.isElement())
            {
                // If a catalog element is missing, its field stays null; if one is repeated, the
                // later object replaces the earlier one.
                if (child.getElementNameString().equals("DomainCatalog"))
                {
                    m_DomainCatalog = new ODomainCatalog();
                    m_DomainCatalog.fromXML(child.newClone());
                }

                else if (child.getElementNameString().equals("CredentialCatalog"))
                {
                    m_CredentialCatalog = new OCredentialCatalog();
                    m_CredentialCatalog.fromXML(child.newClone());
                }
            }
            
            child.gotoNextSibling();
        }
    }
}
