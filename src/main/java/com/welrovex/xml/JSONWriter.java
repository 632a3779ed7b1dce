/*
 * Writes an XMLCursor subtree to the wrapped Writer as XML-style tags. Despite the class name, the
 * output is markup, not JSON.
 */
package com.welrovex.xml;

import java.io.Writer;

public class JSONWriter
{
   Writer m_Writer;
   
   public JSONWriter ( Writer writer )
   {
      m_Writer = writer;
   }
   
   public void writerDocument ( XMLCursor cursor ) throws Exception 
   {
      
   }
   
   public void writeElementNode ( XMLCursor cursor ) throws Exception 
   {
      int child_count = cursor.getChildCount();
      
      // An element with a null name writes no tags of its own; only its children are output.
      String name = cursor.getElementNameString();
      if ( name != null )
      {
         m_Writer.write ( "<" + name ); 
         int n = cursor.getAttributeCount();
         for ( int i = 0; i < n; i++ )
         {
            XMLCursor attrib = cursor.getAttributeByOrder ( i );
            int attrib_id = attrib.getAttributeNameID();
            
            String attrib_name = attrib.getAttributeNameString();
            if ( attrib_name != null )
            {
               // The value is looked up on the element's cursor by the attribute's numeric ID.
               // Attributes with no name string are skipped.
               String value = cursor.getAttributeStringValue ( attrib_id );
               m_Writer.write ( " " + attrib_name + "=\"" + value + "\"" );
            }
         }
         m_Writer.write ( ">" );
      }
      
      // Text children go to writeTextNode and element children recurse; any other kind of child is
      // skipped.
      for ( int i = 0; i < child_count; i++ )
      {
         XMLCursor child = cursor.getChild ( i );
         if ( child.isText() ) writeTextNode ( child );
         else if ( child.isElement() ) writeElementNode ( child );
      }
      
      if ( name != null )
         m_Writer.write ( "</" + name + ">\n" ); 
   }
   
   public void writeTextNode ( XMLCursor cursor ) throws Exception
   {
      
   }
}
