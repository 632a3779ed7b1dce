/*
 * Describes one XML element kind, loaded from a schema element: its tag, the class it binds to,
 * its attributes and nested element schemas. The registry matches documents against a schema only
 * by tag, through isSchemaFor. The binding then decides what item class OElementProcessor creates.
 */
package com.jalladex.webtools;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OSchema
{
  public String m_ElementTag;
  public String m_Binding;
  public ArrayList m_AttributeSchemas = new ArrayList();
  public ArrayList m_ChildElementSchemas = new ArrayList();
  
  public OSchema()
  {
  }
  
  public void load(XMLCursor schemaelement)throws Exception
  {
    m_ElementTag = 
      schemaelement.getElementNameString();
    // With no binding attribute this stays null, and matching elements are skipped during
    // processing.
    m_Binding = 
      schemaelement.getAttributeStringValue("binding");
      
      
    // Every attribute is recorded, including binding itself; for example, binding="X" size="int"
    // gives two attribute schemas.
    int attribcount = schemaelement.getAttributeCount();
    for (int i = 0; i < attribcount; i++)
    {
      XMLCursor attrib =
        schemaelement.getAttributeByOrder(i);
      
      OAttributeSchema attribute_schema = 
        new OAttributeSchema(
        attrib.getAttributeNameString(),
        attrib.getAttributeStringValue());
      
      m_AttributeSchemas.add(attribute_schema);
    }
    
    // Each child element becomes a nested schema, loaded recursively from a clone of the cursor;
    // nested schemas are kept here but take no part in matching.
    XMLCursor child = schemaelement.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        OSchema child_element_schema = 
          new OSchema();
        child_element_schema.load(child.newClone());
        m_ChildElementSchemas.add(child_element_schema);
      }
      child.gotoNextSibling();
    }
    
  }
  
  public boolean isSchemaFor(XMLCursor element)throws Exception
  {
    if (!m_ElementTag.equals(element.getElementNameString()))
    {
      return false;
    }
    
    // TODO :check if the atributes match
    return true;
  }
  
  public String getBinding() 
  {
    return m_Binding;
  }
}
