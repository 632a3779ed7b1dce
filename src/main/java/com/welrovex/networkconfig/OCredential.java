/*
 * Reads a Credential element's Service, UsedBy, Login and Password attributes into string fields;
 * OCredentialCatalog creates one instance per such element. Child elements are not read.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

public class OCredential
{
    String m_Service;
    String m_UsedBy;
    String m_Login;
    String m_Password;
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        m_Service = cursor.getAttributeStringValue("Service");
        m_UsedBy = cursor.getAttributeStringValue("UsedBy");
        m_Login = cursor.getAttributeStringValue("Login");
        m_Password = cursor.getAttributeStringValue("Password");
    }
}
