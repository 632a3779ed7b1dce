/*
 * Collects every Credential child element of the given node into m_Credentials in document order,
 * parsing each with OCredential.fromXML.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OCredentialCatalog
{
    ArrayList<OCredential> m_Credentials = new ArrayList<OCredential>();
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        XMLCursor child = cursor.getChild(0);
        while (!child.isNull())
        {
            // Non-element children are skipped, and names are matched case-sensitively, so a
            // lowercase credential element is ignored.
            if (child.isElement())
            {
                if (child.getElementNameString().equals("Credential"))
                {
                    OCredential credential = new OCredential();
                    // The loop cursor itself is passed, not newClone(), and gotoNextSibling runs
                    // on it afterwards. If fromXML throws, the credential is never added and the
                    // exception leaves this method.
                    credential.fromXML(child);
                    m_Credentials.add(credential);
                }
            }
            
            child.gotoNextSibling();
        }
    }
}
