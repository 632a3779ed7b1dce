/*
 * Decorates another XMLCursor held in m_Source by forwarding nearly every call to it unchanged.
 * Methods that return a cursor (children, siblings, parent, attributes, copies) wrap the source's
 * result in a new XMLFilterCursor, so results stay filters. The goto and mutating methods act
 * directly on the wrapped source. m_Source starts null, so setFilterSource or copyCursor must run
 * before anything except isNull or getFilterSource.
 */
package com.welrovex.xml;

import com.welrovex.system.CharBuffer;
import com.welrovex.system.URITable;

public class XMLFilterCursor extends XMLCursor {
	
	/**
	 * The wrapped cursor; stays null until setFilterSource or copyCursor assigns it, and only
	 * isNull checks for null, so every other method that uses it throws NullPointerException on an
	 * unset filter.
	 */
	protected XMLCursor m_Source;
	
	/**
	 * Returns the held object itself, not a clone, so goto calls made on it move this filter as
	 * well.
	 */
	public XMLCursor getFilterSource() {
		return m_Source;
	}

	/* XMLCursor's method overriding */
	public void appendChild(XMLCursor cursor) throws Exception {
		m_Source.appendChild(cursor);
	}

	public void appendChildElement(String element) throws Exception {
		m_Source.appendChildElement(element);
	}
	
	public void appendChildText(String text) throws Exception {
		m_Source.appendChildText(text);
	}

	/**
	 * Stores source.newClone() rather than source, so the filter holds whatever newClone returns
	 * instead of the caller's object; a null source throws NullPointerException.
	 */
	public void setFilterSource(XMLCursor source) throws Exception {
		m_Source = source.newClone();
	}

	/**
	 * The argument is cast to XMLFilterCursor, so passing any other XMLCursor throws
	 * ClassCastException; the other filter's source is cloned and replaces this one's.
	 */
	public void copyCursor(XMLCursor cursor) throws Exception {
		m_Source = (((XMLFilterCursor)cursor).m_Source).newClone();
	}

	public void deleteAttribute(int nameid) throws Exception {
		m_Source.deleteAttribute(nameid);
	}

	public void deleteChild(int child_begin) throws Exception {
		m_Source.deleteChild(child_begin);
	}

	public void deleteElement() throws Exception {
		m_Source.deleteElement();
	}
	
	/**
	 * newClone first yields a filter with a cloned source, which is then overwritten by the
	 * source's answer; the result is a separate wrapper and this filter's m_Source is not
	 * reassigned. getAttributeByOrder, getChild and the sibling and parent getters follow the same
	 * pattern.
	 */
	public XMLCursor getAttributeByNameID(int nameid) throws Exception {
		XMLFilterCursor cur = (XMLFilterCursor)newClone();
		cur.m_Source = m_Source.getAttributeByNameID(nameid);
		return cur;
	}

	public XMLCursor getAttributeByOrder(int order) throws Exception {
		XMLFilterCursor cur = (XMLFilterCursor)newClone();
		cur.m_Source = m_Source.getAttributeByOrder(order);
		return cur;
	}

	public int getAttributeCount() throws Exception {
		return m_Source.getAttributeCount();
	}

	public int getAttributeNameID() throws Exception {
		return m_Source.getAttributeNameID();
	}
	
	public String getAttributeNameString() throws Exception {
		return m_Source.getAttributeNameString();
	}
	
	public String getAttributeStringValue() throws Exception {
		return m_Source.getAttributeStringValue();
	}
	
	public String getAttributeStringValue(int nameid) throws Exception {
		return m_Source.getAttributeStringValue(nameid);
	}
	
	public String getAttributeStringValue(String name) throws Exception {
		return m_Source.getAttributeStringValue(name);
	}

	public int getAttributeSchemaType() throws Exception {
		return m_Source.getAttributeSchemaType();
	}

	public int getAttributeSchemaValue() throws Exception {
		return m_Source.getAttributeSchemaValue();
	}

	public XMLCursor getChild(int child_begin) throws Exception {
		XMLFilterCursor cur = (XMLFilterCursor)newClone();
		cur.m_Source = m_Source.getChild(child_begin);
		return cur;
	}

	/**
	 * Built with new XMLFilterCursor() instead of newClone, so no extra clone of m_Source is made;
	 * the wrapper holds the source's getCopy result.
	 */
	public XMLCursor getCopy() throws Exception {
		XMLFilterCursor cur = new XMLFilterCursor();
		cur.m_Source = m_Source.getCopy();
		return cur;
	}
	
	public int getChildCount() throws Exception {
		return m_Source.getChildCount();
	}

	public int getElementNameID() throws Exception {
		return m_Source.getElementNameID();
	}
	
	public String getElementNameString() throws Exception {
		return m_Source.getElementNameString();
	}
	
	public String getElementStringValue() throws Exception {
		return m_Source.getElementStringValue();
	}

	public int getElementSchemaType() throws Exception {
		return m_Source.getElementSchemaType();
	}

	public int getElementSchemaValue() throws Exception {
		return m_Source.getElementSchemaValue();
	}

	public int getNodeType() throws Exception {
		return m_Source.getNodeType();
	}

	public int getLevel() throws Exception {
		return m_Source.getLevel();
	}

	public XMLCursor getPreviousSibling() throws Exception {
		XMLFilterCursor cur = (XMLFilterCursor)newClone();
		cur.m_Source = m_Source.getPreviousSibling();
		return cur;
	}

	public XMLCursor getNextSibling() throws Exception {
		XMLFilterCursor cur = (XMLFilterCursor)newClone();
		cur.m_Source = m_Source.getNextSibling();
		return cur;
	}

	public XMLCursor getParent() throws Exception {
		XMLFilterCursor cur = (XMLFilterCursor)newClone();
		cur.m_Source = m_Source.getParent();
		return cur;
	}

	public int getSiblingOrder() throws Exception {
		return m_Source.getSiblingOrder();
	}

	public String getTextStringValue() throws Exception {
		return m_Source.getTextStringValue();
	}

	public URITable getURITable() throws Exception {
		return m_Source.getURITable();
	}

	public String getStringValue() throws Exception {
		return m_Source.getStringValue();
	}

	/**
	 * Moves the wrapped source in place; wrappers returned earlier by getChild and similar getters
	 * hold their own source objects.
	 */
	public void gotoAttributeByOrder(int order) throws Exception {
		m_Source.gotoAttributeByOrder(order);
	}

	public void gotoAttributeByNameID(int nameid) throws Exception {
		m_Source.gotoAttributeByNameID(nameid);
	}

	public void gotoChild(int order) throws Exception {
		m_Source.gotoChild(order);
	}

	public void gotoDocumentRoot() throws Exception {
		m_Source.gotoDocumentRoot();
	}

	public void gotoNextSibling() throws Exception {
		m_Source.gotoNextSibling();
	}

	public void gotoParent() throws Exception {
		m_Source.gotoParent();
	}

	public void gotoPreviousSibling() throws Exception {
		m_Source.gotoPreviousSibling();
	}

	public boolean hasAttribute(int nameid) throws Exception {
		return m_Source.hasAttribute(nameid);
	}

	public boolean hasAttribute(String name) throws Exception {
		return m_Source.hasAttribute(name);
	}

	public boolean hasParent() throws Exception {
		return m_Source.hasParent();
	}

	public boolean hasNextSibling() throws Exception {
		return m_Source.hasNextSibling();
	}
	
	public boolean hasPreviousSibling() throws Exception {
		return m_Source.hasPreviousSibling();
	}

	public void insertChild(int index, XMLCursor cursor) throws Exception {
		m_Source.insertChild(index, cursor);
	}

	public void insertChildElement(int index, String elementstring) throws Exception {
		m_Source.insertChildElement(index, elementstring);
	}
	
	public void insertChildText(int index, String textstring) throws Exception {
		m_Source.insertChildText(index, textstring);
	}

	public void insertElement(XMLCursor cursor) throws Exception {
		m_Source.insertElement(cursor);
	}

	public boolean isAttribute() throws Exception {
		return m_Source.isAttribute();
	}

	public boolean isElement() throws Exception {
		return m_Source.isElement();
	}

	/**
	 * Equality is decided by the wrapped sources and only between filters: comparing a filter with
	 * a cursor that is not an XMLFilterCursor, even the one it wraps, returns false.
	 */
	public boolean isEqualTo(XMLObject cursor) throws Exception {
		if( cursor instanceof XMLFilterCursor ) {
			return m_Source.isEqualTo(((XMLFilterCursor)cursor).m_Source);
		} else {
			return false;
		}
	}

	/**
	 * A new XMLFilterCursor with no source counts as null; otherwise the source decides.
	 */
	public boolean isNull() throws Exception {
		if( m_Source==null ) {
			return true;
		}
		return m_Source.isNull();
	}

	public boolean isText() throws Exception {
		return m_Source.isText();
	}

	/**
	 * Builds a plain XMLFilterCursor, not a subclass instance, so in a subclass every
	 * cursor-returning getter yields the base class unless newClone and getCopy are overridden
	 * too.
	 */
	public XMLCursor newClone() throws Exception {
		XMLFilterCursor cur = new XMLFilterCursor();
		cur.m_Source = m_Source.newClone();
		return cur;
	}

	/**
	 * Forwards release but leaves m_Source assigned, so isNull afterwards reports whatever the
	 * released source reports.
	 */
	public void release() throws Exception {
		m_Source.release();
	}

	public void setAttributeStringValue(int nameid, String stringvalue) throws Exception {
		m_Source.setAttributeStringValue(nameid, stringvalue);
	}

	public void setAttributeStringValue(String name, String stringvalue) throws Exception {
		m_Source.setAttributeStringValue(name, stringvalue);
	}

	public void setAttributeSchemaType(int schematype) throws Exception {
		m_Source.setAttributeSchemaType(schematype);
	}

	public void setAttributeSchemaValue(int schemavalue) throws Exception {
		m_Source.setAttributeSchemaValue(schemavalue);
	}

	public void setChild(int index, XMLCursor cursor) throws Exception {
		m_Source.setChild(index, cursor);
	}

	public void setElement(XMLCursor cursor) throws Exception {
		m_Source.setElement(cursor);
	}

	public void setElementSchemaType(int schematype) throws Exception {
		m_Source.setElementSchemaType(schematype);
	}

	public void setElementSchemaValue(int schemavalue) throws Exception {
		m_Source.setElementSchemaValue(schemavalue);
	}

	public void setStringValue(String stringvalue) throws Exception {
		m_Source.setStringValue(stringvalue);
	}

	public void setAttributeStringValue(String stringvalue) throws Exception {
		m_Source.setAttributeStringValue(stringvalue);
	}

	public void setElementStringValue(String stringvalue) throws Exception {
		m_Source.setElementStringValue(stringvalue);
	}

	public void setTextStringValue(String stringvalue) throws Exception {
		m_Source.setTextStringValue(stringvalue);
	}

	/**
	 * Serialization is entirely the source's; the filter adds nothing to the output.
	 */
	public void writeXML(CharBuffer outputbuffer) throws Exception {
		m_Source.writeXML(outputbuffer);
	}

}
