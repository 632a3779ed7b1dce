/*
 * Holds a prayer request's name, description, image URL and link, which the landing page renders
 * with an optional anchor and image.
 */
package com.jalladex.generator;

import com.welrovex.xml.XMLCursor;

public class OPrayerItem {
     String m_Name;
     String m_Description;
     String m_ImageURL;
     String m_Link;

    /**
     * Reads the matching child elements in sibling order; unknown names and non-element nodes are
     * skipped, a repeated name keeps the last value, and absent ones stay null, which is what lets
     * the page leave out the link and image.
     */
    public void readFromXML(XMLCursor xRoot) throws Exception
    {
        XMLCursor child = xRoot.getChild(0);

        while(!child.isNull())
        {
            if(child.isElement())
            {
                if(child.getElementNameString().equals("Name"))
                {
                    m_Name = child.getElementStringValue();
                }else if(child.getElementNameString().equals("Description"))
                {
                    m_Description = child.getElementStringValue();
                }else if(child.getElementNameString().equals("ImageURL"))
                {
                    m_ImageURL = child.getElementStringValue();
                }else if(child.getElementNameString().equals("Link"))
                {
                    m_Link = child.getElementStringValue();
                }
            }
            child.gotoNextSibling();
        }

    }
}
