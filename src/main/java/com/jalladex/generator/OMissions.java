/*
 * Holds the mission focus name and description shown on the landing page, read from the Name and
 * Description children of the given node; other children are skipped and a missing one leaves its
 * field null.
 */
package com.jalladex.generator;

import com.welrovex.xml.XMLCursor;

public class OMissions {
    String m_Name;
    String m_Description;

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
                }
            }
            child.gotoNextSibling();
        }
    }
}
