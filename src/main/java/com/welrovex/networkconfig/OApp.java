/*
 * Application entry with a name field and a fromXML hook taking an XMLCursor.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

public class OApp
{
    String m_Name;
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        
    }
}
