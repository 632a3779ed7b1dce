/*
 * Holds a person's name, title, bio, bio URL and photo URL, read from the child elements of an XML
 * node; OProgramTeam builds one for each team role.
 */
package com.jalladex.generator;

import com.welrovex.xml.XMLCursor;

public class OPerson {
    String m_Name;
    String m_Title;
    String m_Bio;
    String m_BioURL;
    String m_PhotoURL;

    /**
     * Children are scanned in sibling order with exact, case-sensitive name matching; a later
     * duplicate overwrites the earlier one, unmatched or non-element children are skipped, and
     * absent fields stay null.
     */
    public void readFromXML(XMLCursor root) throws Exception
    {
        XMLCursor child = root.getChild(0);
        while(!child.isNull()) {
            if(child.isElement()) {
                if (child.getElementNameString().equals("Name")) {
                    m_Name = child.getElementStringValue();
                } else if (child.getElementNameString().equals("Title")) {
                    m_Title = child.getElementStringValue();
                } else if (child.getElementNameString().equals("Bio")) {
                    m_Bio = child.getElementStringValue();
                } else if (child.getElementNameString().equals("BioURL")) {
                    m_BioURL = child.getElementStringValue();
                } else if (child.getElementNameString().equals("PhotoURL")) {
                    m_PhotoURL = child.getElementStringValue();
                }
            }
            child.gotoNextSibling();
        }
    }
}
