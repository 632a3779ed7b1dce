/*
 * Declares the abstract cursor contract for reading and editing an XML tree. A cursor stands on
 * one node, whose kind is one of the node-type constants. Callers read that node, move the cursor
 * with the void goto methods, get further cursors from the get methods, or change the tree through
 * the insert, append, set and delete methods. Every operation declares Exception, so each call
 * site must handle failure. Concrete cursors also inherit the isNull and isEqualTo contract from
 * XMLObject; XMLFilterCursor is a subclass that forwards these calls to a wrapped cursor.
 */
package com.welrovex.xml;

import com.welrovex.system.CharBuffer;
import com.welrovex.system.URITable;

public abstract class XMLCursor extends XMLObject {
	
	/**
	 * The values are the W3C DOM node-type codes, so the gaps (4, 5, 6, 10, 11) are DOM node kinds
	 * that have no constant here.
	 */
	public static final int ELEMENT_NODE               = 1;
	public static final int ATTRIBUTE_NODE             = 2;
	public static final int TEXT_NODE                  = 3;
	public static final int PROCESSING_INSTRUCTION_NODE = 7;
	public static final int COMMENT_NODE               = 8;
	public static final int DOCUMENT_NODE              = 9;
	public static final int NOTATION_NODE              = 12;

	/**
	 * Takes no position argument, unlike insertChild, which also receives an index.
	 */
	public abstract void appendChild(XMLCursor cursor) throws Exception;

	public abstract void appendChildElement(String element) throws Exception;
	
    public abstract void appendChildText(String text) throws Exception;
    
	/**
	 * Returns nothing, so it can only act by changing this cursor to match the given one;
	 * XMLFilterCursor, for example, requires the argument to be another XMLFilterCursor.
	 */
	public abstract void copyCursor(XMLCursor cursor) throws Exception;

	public abstract void deleteAttribute(int nameid) throws Exception;

	public abstract void deleteChild(int child_begin) throws Exception;

	public abstract void deleteElement() throws Exception;
	
	/**
	 * The get methods that return XMLCursor hand back a cursor object, while the matching goto
	 * methods return void and so can only reposition this one; XMLFilterCursor builds a fresh
	 * wrapper for each get result.
	 */
	public abstract XMLCursor getAttributeByNameID(int nameid) throws Exception;

	public abstract XMLCursor getAttributeByOrder(int order) throws Exception;

	public abstract int getAttributeCount() throws Exception;

	public abstract int getAttributeNameID() throws Exception;
	
	public abstract String getAttributeNameString() throws Exception;
	
	public abstract String getAttributeStringValue() throws Exception;
	
	/**
	 * Overloads select the attribute by name ID or by name string; the no-argument form has no
	 * selector and works from where the cursor stands.
	 */
	public abstract String getAttributeStringValue(int nameid) throws Exception;
	
	public abstract String getAttributeStringValue(String name) throws Exception;

	public abstract int getAttributeSchemaType() throws Exception;

	public abstract int getAttributeSchemaValue() throws Exception;

	public abstract XMLCursor getChild(int child_begin) throws Exception;

	public abstract XMLCursor getCopy() throws Exception;

	public abstract int getChildCount() throws Exception;

	public abstract int getElementNameID() throws Exception;
	
	public abstract String getElementNameString() throws Exception;
	
	public abstract String getElementStringValue() throws Exception;

	public abstract int getElementSchemaType() throws Exception;
	
	public abstract int getElementSchemaValue() throws Exception;

	public abstract int getNodeType() throws Exception;

	public abstract int getLevel() throws Exception;

	public abstract boolean hasParent() throws Exception;

	public abstract boolean hasPreviousSibling() throws Exception;

	public abstract boolean hasNextSibling() throws Exception;

	public abstract XMLCursor getPreviousSibling() throws Exception;

	public abstract XMLCursor getNextSibling() throws Exception;

	public abstract XMLCursor getParent() throws Exception;

	public abstract int getSiblingOrder() throws Exception;

	public abstract String getTextStringValue() throws Exception;

	public abstract URITable getURITable() throws Exception;

	public abstract String getStringValue() throws Exception;

	/**
	 * Returns nothing: goto navigation moves the cursor in place, so anything tied to the old
	 * position must be read before the call.
	 */
	public abstract void gotoAttributeByOrder(int order) throws Exception;

	public abstract void gotoAttributeByNameID(int nameid) throws Exception;

	public abstract void gotoChild(int order) throws Exception;

	public abstract void gotoDocumentRoot() throws Exception;

	public abstract void gotoNextSibling() throws Exception;

	public abstract void gotoParent() throws Exception;

	public abstract void gotoPreviousSibling() throws Exception;

	public abstract boolean hasAttribute(int nameid) throws Exception;

	public abstract boolean hasAttribute(String name) throws Exception;

	public abstract void insertChild(int index, XMLCursor cursor) throws Exception;

	public abstract void insertChildElement(int index, String elementstring) throws Exception;

	public abstract void insertChildText(int index, String textstring) throws Exception;

	public abstract void insertElement(XMLCursor cursor) throws Exception;

	public abstract boolean isAttribute() throws Exception;

	public abstract boolean isElement() throws Exception;

	/**
	 * Declared again here although XMLObject already requires it; XMLFilterCursor answers true
	 * when it has no source yet.
	 */
	public abstract boolean isNull() throws Exception;

	public abstract boolean isText() throws Exception;

	public abstract XMLCursor newClone() throws Exception;

	public abstract void release() throws Exception;
	
	public abstract void setAttributeStringValue(String stringvalue) throws Exception;

	public abstract void setAttributeStringValue(int nameid, String stringvalue) throws Exception;
	
	public abstract void setAttributeStringValue(String name, String stringvalue) throws Exception;

	public abstract void setAttributeSchemaType(int schematype) throws Exception;

	public abstract void setAttributeSchemaValue(int schemavalue) throws Exception;

	public abstract void setChild(int index, XMLCursor cursor) throws Exception;

	public abstract void setElement(XMLCursor cursor) throws Exception;
	
	public abstract void setElementSchemaType(int schematype) throws Exception;
	
	public abstract void setElementSchemaValue(int schemavalue) throws Exception;

	public abstract void setStringValue(String stringvalue) throws Exception;
	
	public abstract void setElementStringValue(String stringvalue) throws Exception;
	
	public abstract void setTextStringValue(String stringvalue) throws Exception;

	/**
	 * Output is appended to the caller's CharBuffer rather than returned as a String.
	 */
	public abstract void writeXML(CharBuffer outputbuffer) throws Exception;

}
