/*
 * Catalog with a list of OApp entries and the fromXML hook that networkconfig OSpot calls for an
 * AppCatalog element.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OAppCatalog
{
    ArrayList<OApp> m_Apps;
    
    public void fromXML(XMLCursor cursor) throws Exception
    {

    }
}
