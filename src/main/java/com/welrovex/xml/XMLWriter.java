/*
 * Writes an XML tree, reached through XMLCursor, to a character Writer and indents with tabs.
 * writeDocument writes a header, the root element recursively and a footer. writeElementNode walks
 * the attributes and children and asks overridable hooks which nodes to output, which names and
 * values to use and what extra content to add. By default the hooks output everything, resolve
 * names through XMLNameSpaceManager's global IDs and escape text, so a subclass changes the output
 * by overriding them. m_IndentLevel is shared across the recursion.
 */
package com.welrovex.xml;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class XMLWriter
{
	/**
	 * Every write goes through this writer, whichever constructor set it.
	 */
	Writer m_Writer;
	int m_IndentLevel;
	/**
	 * When false, text nodes are written without escaping; attribute values are escaped either
	 * way.
	 */
	boolean m_EncodeTextNode = true;

	public XMLWriter(OutputStream out) 
	{
		try {
			// Every Java platform must support UTF-8, so the catch is not expected to run.
			m_Writer = new OutputStreamWriter(out, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public XMLWriter(Writer writer)
	{
		m_Writer = writer;
	}

	public XMLWriter(String filename)
			throws IOException
	{
		m_Writer = new FileWriter(filename);
	}
	
	public void setEncodeTextNode(boolean flag)
	{
		m_EncodeTextNode = flag;
	}
	
	public void close()
		throws Exception
	{
		// Closing also closes the stream or writer passed to the constructor.
		m_Writer.close();
	}
	
	public void flush()
		throws Exception
	{
		m_Writer.flush();
	}
	
	public void write(String text)
		throws Exception
	{
		m_Writer.write(text);
	}

	public void writeIndent()
		throws Exception
	{
		for (int i = 0; i < m_IndentLevel; i++)
		{
			m_Writer.write("\t");
		}
	}
	
	public void writeDocument(XMLCursor cursor)
		throws Exception
	{
		writeDocumentHeader();
		writeElementNode(cursor);
		writeDocumentFooter();
	}

	public void writeElementNode(XMLCursor cursor)
		throws Exception
	{
		writeIndent();
		int id = cursor.getElementNameID();
		int child_count = cursor.getChildCount();
		if (!outputsElement(cursor, id))
		{
			return;
		}
		String name = translateElementName(cursor, id);
		
		// A null name leaves out this element's tags but still writes its custom content and
		// children, which lets a subclass flatten a wrapper element.
		if (name != null)
		{
			m_Writer.write("<"+name);
			int n = cursor.getAttributeCount();
			for (int i=0; i < n; i++)
			{
				XMLCursor attrib = cursor.getAttributeByOrder(i);
				int attrib_id = attrib.getAttributeNameID();
				if (!outputsAttribute(cursor, id, attrib_id)) continue;
				String attrib_name = translateAttributeName(attrib, id, attrib_id);
				if (attrib_name == null) continue;
				// The value is read from the element's cursor by attribute ID, not from the
				// attribute's cursor.
				String value = cursor.getAttributeStringValue(attrib_id);
				m_Writer.write(" "+attrib_name+"=\""+translateAttributeValue(attrib, id, attrib_id, value)+"\"");
			}
			writeCustomAttributes(cursor, id);
			// An element with no children is closed as "<name .../>" when canSelfEnd allows it,
			// and its custom content is then skipped.
			if (child_count == 0 && canSelfEnd(id))//self-contained
			{
				m_Writer.write("/>\n");
				return;
			}
			m_Writer.write(">"); //Do not add \n!! It messes up any actual text node. If actual text is needed, add \n somewhere else.
		}
		writeCustomContent(cursor, id);
		m_IndentLevel++;
		boolean text_last = false;
		for(int i=0;i<child_count;i++)
		{
			XMLCursor child = cursor.getChild(i);
			if (child.isText())
			{
				writeTextNode(child);
				// text_last records whether the last child written was non-blank text, so the
				// closing tag gets no indent and <a>hello</a> stays on one line. A blank text
				// child writes nothing and clears the flag.
				text_last = child.getTextStringValue().trim().length() > 0;
			}
			else if (child.isElement())
			{
				writeElementNode(child);
				text_last = false;
			}
		}
		m_IndentLevel--;
		if (name != null)
		{
			if (!text_last)
				writeIndent();
			m_Writer.write("</"+name+">\n");
		}
	}
	
	public void writeTextNode(XMLCursor cursor)
		throws Exception
	{
		String text = cursor.getTextStringValue();
		
		String trimtext = text.trim();
		// Whitespace-only text is dropped. Other text is written with its surrounding whitespace
		// intact.
		if (trimtext.length() == 0) return;
		
		if (m_EncodeTextNode)
			text = translateStringToXMLText(cursor, text);
		m_Writer.write(text);
	}

	public boolean canSelfEnd(int elementid)
	{
		// Returning false in an override forces an open and close tag pair even for an empty
		// element.
		return true;
	}
	
	public void writeDocumentHeader()
		throws Exception
	{
		// The declaration names no encoding.
		m_Writer.write("<?xml version=\"1.0\" ?>\n");
	}

	public void writeDocumentFooter()
		throws Exception
	{
	}

	public boolean outputsElement(XMLCursor context_element, int elementid)
		throws Exception
	{
		return true;
	}

	public boolean outputsAttribute(XMLCursor context_attrib, int elementid, int attributeid)
		throws Exception
	{
		return true;
	}
	
	public String translateElementName(XMLCursor context_element, int elementid)
		throws Exception
	{
		// The element ID is treated as a global name ID, and the attribute hook below does the
		// same.
		return XMLNameSpaceManager.getInstance().getNameFromGlobalID(elementid);
	}

	public String translateAttributeName(XMLCursor context_attrib, int elementid, int attributeid)
		throws Exception
	{
		return XMLNameSpaceManager.getInstance().getNameFromGlobalID(attributeid);
	}

	/**
	 * By default the value is escaped with convertStringToXMLText.
	 */
	public String translateAttributeValue(XMLCursor context_attrib, int elementid, int attributeid, String attribute_value)
		throws Exception
	{
		return convertStringToXMLText(attribute_value);
	}
	
	public void writeCustomAttributes(XMLCursor context_element, int elementid)
		throws Exception
	{
	}
	
	public void writeCustomContent(XMLCursor context_element, int elementid)
		throws Exception
	{
	}
	
	public String translateStringToXMLText(XMLCursor cursor, String text)
		throws Exception
	{
		return convertStringToXMLText(text);
	}

	
	/**
	 * Escapes the five predefined XML entities, so the result fits text and either quote style.
	 * Null gives an empty string. Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
	 */
	public static String convertStringToXMLText(String text)
	{
		if (text == null) return "";
		StringBuffer buf = new StringBuffer();
		int n = text.length();
		for(int i=0;i<n;i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&':
					buf.append("&amp;");
					break;
				case '<':
					buf.append("&lt;");
					break;
				case '>':
					buf.append("&gt;");
					break;
				case '\"':
					buf.append("&quot;");
					break;
				case '\'':
					buf.append("&apos;");
					break;
				default:
					buf.append(c);
					break;
			}
		}
		return buf.toString();
	}

}
