/*
 * User entry whose fromXML hook OUserCatalog calls for each User element.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

public class OUser
{
    public void fromXML(XMLCursor cursor) throws Exception
    {
        
    }
}
