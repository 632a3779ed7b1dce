/*
 * Holds the Name and RsrcDir attributes read from an XML element for a build step; each field
 * stays null when its attribute is absent.
 */
package com.jalladex.builder;

import com.welrovex.xml.XMLCursor;

public class OResourceArchiveBuilder extends OBuilder {
    
    private String m_Name;
    
    private String m_RsrcDir;
    
    public OResourceArchiveBuilder(XMLCursor builder)throws Exception{
        
        String name = builder.getAttributeStringValue("Name");
        if(name!=null)
            m_Name = name;
        
        String rsrcdir = builder.getAttributeStringValue("RsrcDir");
        if(rsrcdir!=null)
            m_RsrcDir = rsrcdir;
    }
    
    @Override
    public void build()throws Exception{
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
