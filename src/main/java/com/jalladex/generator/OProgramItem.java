/*
 * Holds one program entry with name, title, speaker, scripture and link, read from the child
 * elements of an XML node; the landing page shows only the name and, when present, the speaker.
 */
package com.jalladex.generator;

import com.welrovex.xml.XMLCursor;

public class OProgramItem {
    String m_Name;
    String m_Title;
    String m_Speaker;
    String m_Scripture;
    String m_Link;

    /**
     * Child elements are matched by exact, case-sensitive name as the cursor moves from the first
     * child across its siblings; anything else is skipped, and a field with no matching child
     * remains null.
     */
    public void readFromXML(XMLCursor xRoot) throws Exception
    {
        XMLCursor child = xRoot.getChild(0);
        while(!child.isNull())
        {
            if(child.isElement()) {
                if(child.getElementNameString().equals("Name"))
                {
                    m_Name = child.getElementStringValue();
                }else if(child.getElementNameString().equals("Title"))
                {
                    m_Title = child.getElementStringValue();
                }else if(child.getElementNameString().equals("Speaker"))
                {
                    m_Speaker = child.getElementStringValue();
                }else if(child.getElementNameString().equals("Scripture"))
                {
                    m_Scripture = child.getElementStringValue();
                }else if(child.getElementNameString().equals("Link"))
                {
                    m_Link = child.getElementStringValue();
                }
            }
            child.gotoNextSibling();
        }
    }

}
