/*
 * Builds an in-memory tree of ODOMElementNode and ODOMNode objects from XML-like text read from a
 * URL, stream, reader or string, and hands out cursors onto it. read pulls tokens from OXMLScanner
 * and routes them to onStartTag, onEndTag and onText. Those handlers share m_ContextNode as the
 * currently open element and set m_RootNode from the first element. Entity references in attribute
 * values and text are turned back into characters by collapseEscapeSequence. Something must be
 * loaded or created before newCursor, since the cursor just points at m_RootNode.
 */
package com.welrovex.xml;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ODOM 
{
   /**
    * Pairs of entity text and the character it becomes, searched in order. Each form with a
    * semicolon comes before its bare form, so "&amp;" is consumed whole instead of matching "&amp"
    * and leaving a stray ";".
    */
   public static final String[] ESCAPE_SEQUENCES =
   {
      "&amp;", "&", 
      "&amp",  "&",
      "&quot;", "\"",
      "&quot", "\"",
      "&apos;", "'",
      "&apos",  "'",
      "&gt;",  ">",
      "&gt",   ">",
      "&lt;",  "<",
      "&lt",   "<",
      "&nbsp;", " ",
      "&nbsp",  " "
   };
   
   OXMLScanner m_Scanner;
   String m_LastElementName;
   /**
    * The element that new children and text attach to; it is null before the first start tag.
    */
   ODOMElementNode m_ContextNode;
   ODOMElementNode m_RootNode;

   /**
    * The response is decoded with the platform default charset, because InputStreamReader is built
    * without one.
    */
   public void download ( String szurl ) throws Exception
   {
      URL url = new URL ( szurl );
      URLConnection connection = url.openConnection();
      InputStream is = new BufferedInputStream ( connection.getInputStream() );
      
      Reader reader = new InputStreamReader ( is );
      read ( reader );
      reader.close();
      is.close();
   }
   
   public void load ( InputStream is ) throws Exception 
   {
      InputStreamReader isreader = new InputStreamReader ( is );
      read ( isreader );
   }
   
   public void load ( Reader reader ) throws Exception
   {
      read ( reader ); 
   }
   
   public void load ( String content ) throws Exception
   {
      StringReader sreader = new StringReader ( content );
      read ( sreader );
   }
   
   /**
    * Parses a self-closing tag, so the result is a single childless root; for example "doc" parses
    * "<doc/>".
    */
   public void create ( String roottag ) throws Exception
   {
      load ( "<" + roottag + "/>" );
   }
   
   /**
    * The cursor must be an ODOMCursor, or the cast throws; its node's newClone becomes the root.
    */
   public void create ( XMLCursor cursor ) throws Exception
   {
      m_RootNode = (ODOMElementNode) ((ODOMCursor)cursor).m_Node.newClone();
   }
   
   public void createFromFragment ( String fragment ) throws Exception
   {
      load ( fragment );
   }
   
   public void appendChildElement ( XMLCursor cursor, String tag ) throws Exception
   {
      ((ODOMCursor)cursor).appendChildElement ( tag );
   }
   
   public void appendChildText ( XMLCursor cursor, String text ) throws Exception
   {
      ((ODOMCursor)cursor).appendChildText ( text );
   }
   
   /**
    * The cursor starts at m_RootNode, which stays null until something has been loaded or created.
    */
   public XMLCursor newCursor() throws Exception
   {
      ODOMCursor cursor = new ODOMCursor ();
      cursor.m_Node = m_RootNode;
      return cursor;
   }
   
   public void read ( Reader html_reader ) throws Exception
   {
      OXMLScanner scanner = new OXMLScanner ( html_reader );
      
      onStartDocument();
      for ( ;; )
      {
         // The loop ends only on TOKEN_EOF; a token matching no case falls out of the switch and
         // is peeked again.
         int token = scanner.peekToken();
         switch ( token )
         {
            // start tag
            case OXMLScanner.TOKEN_STARTTAG :
            {
               String starttag = scanner.getStartTag();
               ArrayList attributes = scanner.getStartTagAttributes();
               onStartTag ( starttag, attributes );
               break;
            }
            // end tag
            case OXMLScanner.TOKEN_ENDTAG :
            {
               String endtag = scanner.getEndTag();
               onEndTag ( endtag );
               break;
            }
            // empty tag
            case OXMLScanner.TOKEN_SELFEND_STARTTAG :
            {
               // A self-ending tag such as <br/> is reported as a start followed at once by its
               // end. It becomes a childless element, and the context goes back to its parent.
               String starttag = scanner.getStartTag();
               ArrayList attributes = scanner.getStartTagAttributes();
               onStartTag ( starttag, attributes );
               onEndTag ( starttag );
               break;
            }
            // text
            case OXMLScanner.TOKEN_TEXT :
            {
               String text = scanner.getText();
               onText ( text );
               break;
            }
            // end of input
            case OXMLScanner.TOKEN_EOF :
            {
               onEndDocument();
               scanner = null;
               return;
            }
         }
      }
   }
   
   private void onStartDocument()
   {

   }

   private void onEndDocument()
   {
   }
   
   private void onStartTag( String tag, ArrayList attributes )
   {
      ODOMElementNode element_node = new ODOMElementNode();
      element_node.m_Name = tag;
      
      int n = attributes.size();
      for ( int i = 0; i < n; i++ )
      {
         // Each attribute entry is a two-element array of name then raw value; entities in the
         // value are collapsed before it is stored.
         String[] pairs = (String[]) attributes.get(i);
         String value = collapseEscapeSequence ( pairs[1].toCharArray() );
         ODOMNode attribute_node = new ODOMNode ( ODOMNode.TYPE_ATTRIBUTE );
         attribute_node.m_Name = pairs[0];
         attribute_node.m_Value = value;
         element_node.addAttributeNode ( attribute_node );
      }
      
      // With no open element, the new node becomes the root instead of a child.
      if ( m_ContextNode != null )
         m_ContextNode.addChildNode ( element_node );
      else
         m_RootNode = element_node;
      
      // The new element becomes the context, so later text and tags nest inside it until its end
      // tag arrives.
      m_ContextNode = element_node;
   }
   
   private void onEndTag( String tag )
   {
      // A mismatched end tag is printed and ignored, leaving the context unchanged. For example,
      // in <a><b></a> the element b stays open and later content nests under b.
      if ( !tag.equals(m_ContextNode.m_Name) )
      {
         System.out.println ( "Illegal XML, unmatched tag: " + m_ContextNode.m_Name );
         return;
      }
      m_ContextNode = m_ContextNode.m_ParentNode;
   }

   private void onText( String text )
   {
      // Text before the first element has no parent and is dropped.
      if ( m_ContextNode == null ) return;
      ODOMNode node = new ODOMNode ( ODOMNode.TYPE_TEXT );
      node.m_Value = collapseEscapeSequence ( text.toCharArray() );
      m_ContextNode.addChildNode ( node );
   }
   
   /**
    * Scans left to right, and at each '&' the first matching table entry wins; otherwise the '&'
    * is copied literally. For example, "x&ltb&gt;" gives "x<b>", while "&copy;" is kept as typed.
    */
   public String collapseEscapeSequence ( char[] seq )
   {
      StringBuffer buf = new StringBuffer();
      int n = seq.length;
      for ( int i = 0; i < n; )
      {
         char c = seq[i];
         if ( c == '&' )
         {
            boolean found_escape = false;
            for ( int j = 0; j < ESCAPE_SEQUENCES.length; j += 2 )
            {
               if ( matchEscapeSequence ( seq, i, ESCAPE_SEQUENCES[j].length(), ESCAPE_SEQUENCES[j] ) )
               {
                  buf.append ( ESCAPE_SEQUENCES[j+1] );
                  i += ESCAPE_SEQUENCES[j].length();
                  found_escape = true;
                  break;
               }
            }
            if ( found_escape ) continue;
         }
         buf.append ( c );
         i++;
      }
      return buf.toString();
   }
   
   public boolean matchEscapeSequence ( char[] seq, int begin, int len, String match )
   {
      // Rejects any match that would run past the end of seq, which also keeps the String
      // constructor within bounds.
      if ( seq.length-begin < len ) return false;
      return match.equals ( new String ( seq, begin, len ) );
   }
}
