/*
 * Builds m_Domains from the Domain children of the given node in document order; other elements
 * and non-element nodes are skipped.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class ODomainCatalog
{
    ArrayList<ODomain> m_Domains = new ArrayList<ODomain>();
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        XMLCursor child = cursor.getChild(0);
        while (!child.isNull())
        {
            if (child.isElement())
            {
                if (child.getElementNameString().equals("Domain"))
                {
                    ODomain domain = new ODomain();
                    // The loop cursor itself is handed over, so ODomain.fromXML must leave its
                    // position unchanged before gotoNextSibling runs.
                    domain.fromXML(child);
                    m_Domains.add(domain);
                }
            }
            
            child.gotoNextSibling();
        }
    }
}
