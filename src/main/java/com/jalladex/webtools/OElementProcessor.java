/*
 * Turns one XML element into an IItem by looking up its schema and instantiating the class named
 * in the schema's binding. It then recurses into the element's children when the item is itself a
 * container. The item's load gets the parent container; this class never adds the item to it.
 */
package com.jalladex.webtools;

import com.welrovex.xml.XMLCursor;

public class OElementProcessor
{
  ODocumentProcessor m_DocumentProcessor;
  
  public OElementProcessor(ODocumentProcessor docproc)
  {
    m_DocumentProcessor = docproc;
    
    
  }
  
  public void processXML(IContainer container ,XMLCursor element)throws Exception
  {
    System.out.println(element.getElementNameString());
    
    
    OSchema schema = 
      m_DocumentProcessor.getSchemaRegistry().getSchema(element);
      
    // Unmatched elements get the default schema, whose binding is null, so the element and its
    // whole subtree produce nothing.
    String binding = schema.getBinding();
    if (binding != null)
    {
      // The bound class needs a public no-argument constructor and must implement IItem, or the
      // cast fails.
      Class c = Class.forName(binding);
      IItem item = (IItem)c.newInstance(); 
      item.load(container,element);
      // Children of an item that is not a container are ignored.
      if (item instanceof IContainer)
      {
        XMLCursor child = element.getChild(0);
        while (!child.isNull())
        {
          if (child.isElement())
          {
            processXML((IContainer)item,child);
          }
          child.gotoNextSibling();  
        }
      } 
    }
  }
      
}
