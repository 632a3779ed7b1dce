/*
 * Per-app store of element schemas, read from every file in a folder named after the app id.
 * getRegistry builds and loads a registry on first use and caches it in a static map. getSchema
 * then picks the last loaded schema whose tag matches an element. When nothing matches, a shared
 * default schema with no binding is returned.
 */
package com.jalladex.webtools;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class OSchemaRegistry
{
  /**
   * Keyed by app id; a registry stays here for the life of the class, even if its loading failed.
   */
  static HashMap g_Registries = 
    new HashMap();
    
  /**
   * Never loaded, so its binding is null.
   */
  static OSchema g_DefaultSchema = 
    new OSchema();
  
  public static OSchemaRegistry getRegistry(String appid)
  {
    OSchemaRegistry registry = 
      (OSchemaRegistry) g_Registries.get(appid);
      
    if (registry == null)
    {
      registry = new OSchemaRegistry(appid);
      // Schemas are loaded before caching, so a later setSchemaFolder call does not change this
      // registry's schemas.
      registry.loadSchemas();
      
      g_Registries.put(appid,registry);
    }
    
    return registry;
  }
  
  String m_SchemaFolder = "C:\\localweb\\examplesite\\schema\\";
  String m_AppID;
  ArrayList m_Schemas = new ArrayList();
  
  public OSchemaRegistry(String appid)
  {
    m_AppID = appid;
  }
  
  public void setSchemaFolder(String folderpath)
  {
    m_SchemaFolder = folderpath;    
  }
  
  
  public void loadSchemas()
  {
    // The app id is appended directly to the folder, e.g. app "potluck" reads the schema folder
    // followed by "potluck".
    String schemafolder = m_SchemaFolder+m_AppID;
    File folder = new File(schemafolder);
    
    try
    {
      File [] files = folder.listFiles();
      
      for (int i = 0; i < files.length; i++)
      {
        FileReader reader = new FileReader(files[i]);
        ODOM dom = new ODOM();
        dom.load(reader);
        reader.close();
        
        XMLCursor root = dom.newCursor();
        XMLCursor child = root.getChild(0);
        while (!child.isNull())
        {
          if (child.isElement())
          {
            OSchema schema = new OSchema();
            schema.load(child);
            
            m_Schemas.add(schema);
          }
          child.gotoNextSibling();  
        }

      }
    }
    catch (Exception e)
    {
      // A failure, such as a missing folder where listFiles returns null, stops loading and keeps
      // whatever schemas were added so far.
      e.printStackTrace();
    }
    
  }
  
  public OSchema getSchema(XMLCursor element)throws Exception
  {
    OSchema schema = null;
    
    int n = m_Schemas.size();
    // Searching from the end lets later schemas override earlier ones with the same tag, e.g. a
    // tag defined in two files resolves to the one loaded last.
    for (int i = n-1; i >= 0; i--)
    {
      schema = (OSchema)m_Schemas.get(i);
      if (schema.isSchemaFor(element))
      {
        return schema;
      }
    }
    
    return g_DefaultSchema;
  }
}
