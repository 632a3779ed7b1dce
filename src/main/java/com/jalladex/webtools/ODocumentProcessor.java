/*
 * Drives one document through the schema-driven build. processXML walks the root's top-level
 * elements through an OElementProcessor, and the loaded items collect in a fresh ORootContainer.
 * generateHTML then writes those items in order. generateHTML needs processXML to have run first,
 * since the container only exists after it.
 */
package com.jalladex.webtools;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.Iterator;

public class ODocumentProcessor
{
  String m_AppID;
  OSchemaRegistry m_SchemaRegistry;
  ORootContainer m_Container;
  
  public ODocumentProcessor(String appid)
  {
    m_AppID = appid;
    // Registries are cached per app id, so processors for the same app share one set of loaded
    // schemas.
    m_SchemaRegistry = 
      OSchemaRegistry.getRegistry(appid);
  }
  
  public OSchemaRegistry getSchemaRegistry()
  {
    return m_SchemaRegistry;
  }
  
  public String getAppID()
  {
    return m_AppID;
  }
  
  public void processXML(XMLCursor root)throws Exception
  {
    m_Container = new ORootContainer();
    OElementProcessor element_processor =
      new OElementProcessor(this);
      
    // Only element children are passed on; text and other node kinds are skipped.
    XMLCursor child = root.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        element_processor.processXML(
          m_Container,child);
      }
      child.gotoNextSibling();  
    }
  }
  
  public void generateHTML(Writer writer)throws Exception
  {
    // Items are written in the order the root container received them.
    Iterator eitor = m_Container.m_Items.iterator();
    while(eitor.hasNext())
    {
      IItem elem = (IItem)eitor.next();
      elem.writeHTML(writer);
    }
    
  }
}
