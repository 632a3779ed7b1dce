/*
 * Holds one attribute of a schema element, where OSchema.load passes the attribute's name and its
 * string value as the description.
 */
package com.jalladex.webtools;

public class OAttributeSchema
{
  public String m_Name;
  public String m_Description;
  public boolean m_IsProperty;
  public boolean m_IsPrmitive;

  public OAttributeSchema(String name,String desc)
  {
    m_Name = name;
    m_Description = desc;
    
    if (m_Name.startsWith("m_"))
    {
      
    }
    if (desc.equals("int"))
    {
    }
  }
}
