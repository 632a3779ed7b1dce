/*
 * Holds one news item whose description is the string value of the given node itself, when it is
 * an element.
 */
package com.jalladex.generator;

import com.welrovex.xml.XMLCursor;

public class ONewsItem {
    String m_Description;

    public void readFromXML(XMLCursor xRoot) throws Exception
    {
        if(xRoot.isElement()) {
            m_Description = xRoot.getElementStringValue();
        }
    }
}
