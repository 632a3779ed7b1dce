/*
 * Holds the Name and Project attributes read from an XML element for a build step; each field
 * stays null when its attribute is absent.
 */
package com.jalladex.builder;

import com.welrovex.xml.XMLCursor;

public class OLearnerBuilder extends OBuilder {
    
    private String m_Name;
    
    private String m_Project;
    
    public OLearnerBuilder(XMLCursor learnerbuilder)throws Exception{
        
        String name = learnerbuilder.getAttributeStringValue("Name");
        if(name!=null)
            m_Name = name;
        
        String project = learnerbuilder.getAttributeStringValue("Project");
        if(project!=null)
            m_Project = project;
    }
    
    @Override
    public void build()throws Exception{
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
