/*
 * Reads the template and replace attributes of every Parameter and Tradable child into four
 * arrays, two per kind, keeping each template at the same index as its replacement.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;

public class OTestSpecification implements IXMLEntity
{
    /**
     * Index i here pairs with index i of m_ReplaceParameters, and the two tradable arrays pair the
     * same way.
     */
    String[] m_TemplateParameters;
    String[] m_ReplaceParameters;
    
    String[] m_TemplateTradables;
    String[] m_ReplaceTradables;
    
    @Override
    public void load(XMLCursor element) throws Exception
    {
        // Both lists of a kind grow together, one entry per element, which keeps each pair the
        // same length. For example, two Parameter children and one Tradable give parameter arrays
        // of length 2 and tradable arrays of length 1.
        ArrayList template_parameters = new ArrayList();
        ArrayList replace_parameters = new ArrayList();
        
        ArrayList template_tradables = new ArrayList();
        ArrayList replace_tradables = new ArrayList();
        
        XMLCursor item = element.getChild(0);
        while(!item.isNull())
        {
            if (item.isElement())
            {
                String itemtag = item.getElementNameString();
                if (itemtag.equals("Parameter"))
                {
                    String template_attr = item.getAttributeStringValue("template");
                    String replace_attr = item.getAttributeStringValue("replace");
                    
                    template_parameters.add(template_attr);
                    replace_parameters.add(replace_attr);
                }
                else if (itemtag.equals("Tradable"))
                {
                    String template_attr = item.getAttributeStringValue("template");
                    String replace_attr = item.getAttributeStringValue("replace");
                    
                    template_tradables.add(template_attr);
                    replace_tradables.add(replace_attr);
                }
            }
            
            item.gotoNextSibling();
        }
        
        // Each load replaces all four arrays rather than adding to them, and child tags other than
        // Parameter and Tradable leave no trace.
        m_TemplateParameters = new String[template_parameters.size()];
        template_parameters.toArray(m_TemplateParameters);
        
        m_ReplaceParameters = new String[replace_parameters.size()];
        replace_parameters.toArray(m_ReplaceParameters);
        
        m_TemplateTradables = new String[template_tradables.size()];
        template_tradables.toArray(m_TemplateTradables);
        
        m_ReplaceTradables = new String[replace_tradables.size()];
        replace_tradables.toArray(m_ReplaceTradables);
    }
    
    @Override
    public void save(Writer writer) throws Exception
    {
        
    }
    
    @Override
    public IXMLEntity createChild(String tag) throws Exception
    {
        return null;
    }
    
    
    @Override
    public String getElementTag() throws Exception
    {
        return "OTestSpecification";
    }
}
