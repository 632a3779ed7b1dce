/*
 * XML persistence contract: an element tag, loading from a cursor, writing to a Writer, and
 * creating a child entity for a tag.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public interface IXMLEntity
{
	public String getElementTag() throws Exception ;
	public void load( XMLCursor element ) throws Exception ;
	public void save( Writer writer ) throws Exception ;
	public IXMLEntity createChild( String childtag ) throws Exception ;
}
