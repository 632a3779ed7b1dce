/*
 * Base for entities that convert to and from XML: subclasses supply a type code, toXML and
 * fromXML, and build them from the shared helpers here. Each get helper reads one attribute from
 * an XMLCursor and parses it, while each write helper appends one name="value" pair, starting with
 * a space, to a Writer.
 */
package com.brabelia.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public abstract class OXMLEntity {

	int m_ID;

	public OXMLEntity() {
		
	}
	
	public abstract int getEntityType();
	public abstract String toXML() throws Exception;
	public abstract void fromXML(XMLCursor cursor) throws Exception;
		
	public int getID() {
		return m_ID;
	}
	
	public void setID(int id) {
		m_ID = id;		
	}		
	
	public boolean getBoolean(XMLCursor cursor, String attribute) throws Exception {
		// Boolean.parseBoolean gives true only for a case-insensitive "true"; any other text, and
		// null, read as false.
		return Boolean.parseBoolean(cursor.getAttributeStringValue(attribute));
	}
	
	public int getInt(XMLCursor cursor, String attribute) throws Exception {
		// Integer.parseInt throws NumberFormatException on an empty, null or non-numeric value.
		return Integer.parseInt(cursor.getAttributeStringValue(attribute));
	}
	
	public long getLong(XMLCursor cursor, String attribute) throws Exception {
		return Long.parseLong(cursor.getAttributeStringValue(attribute));
	}
	
	public String getString(XMLCursor cursor, String attribute) throws Exception {
		return cursor.getAttributeStringValue(attribute);
	}
	
	public void writeBooleanAttr(Writer writer, String attribute, boolean value) throws Exception {
		
		writer.write(" " + attribute);
		writer.write("=\"");
		if (value) {
			writer.write("true");
		} else {
			writer.write("false");
		}
		writer.write("\"");
				
	}
	
	public void writeIntAttr(Writer writer, String attribute, int value) throws Exception {
		
		writer.write(" " + attribute);
		writer.write("=\"");
		writer.write(Integer.toString(value));
		writer.write("\"");
		
	}
	
	public void writeLongAttr(Writer writer, String attribute, long value) throws Exception {
		
		writer.write(" " + attribute);
		writer.write("=\"");
		writer.write(Long.toString(value));
		writer.write("\"");
		
	}
	
	/**
	 * The value is written exactly as given; null yields an empty value, e.g. Name="".
	 */
	public void writeStringAttr(Writer writer, String attribute, String value) throws Exception {
		
		writer.write(" " + attribute);
		writer.write("=\"");
		if (value != null) {
			writer.write(value);
		}
		writer.write("\"");
		
	}
	
	public void writeEnumAttr(Writer writer, String attribute, Enum value) throws Exception {
		
		writer.write(" " + attribute);
		writer.write("=\"");
		if (value != null) {
			writer.write(value.name());
		}
		writer.write("\"");
		
	}
	
}
