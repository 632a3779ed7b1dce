/*
 * Assigns integer ids to URI strings through a NameTable, with the empty URI and three XML
 * namespace URIs registered under fixed ids at construction. Ids from another table's numbering
 * can be translated into this one, and each id resolves lazily to an XMLNameSpace that is then
 * cached by id. Public methods lock the instance whose table they touch.
 */
package com.welrovex.system;

import com.welrovex.xml.OXMLBinaryFormat;
import com.welrovex.xml.XMLNameSpace;
import com.welrovex.xml.XMLNameSpaceManager;

public class URITable
{
	NameTable m_NameTable;
	ObjectArray m_XMLNameSpaceLinks;
	ObjectArray m_XSchemaLinks;
	OXMLBinaryFormat m_XMLBinaryFormat;
	
	public URITable()
	{
		m_NameTable = new NameTable();
		m_XMLNameSpaceLinks = new ObjectArray();
		m_XSchemaLinks = new ObjectArray();
		m_XMLBinaryFormat = new OXMLBinaryFormat();
		
    try {
	  	m_NameTable.addName("", XMLNameSpaceManager.NSID_DEFAULT);
	  	m_NameTable.addName("http://www.w3.org/1999/XMLNS", XMLNameSpaceManager.NSID_XMLNS);
	  	m_NameTable.addName("http://www.w3.org/1999/XML", XMLNameSpaceManager.NSID_XML);
	  	m_NameTable.addName("http://www.w3.org/2001/XMLSchema", XMLNameSpaceManager.NSID_XSD);
    }
    catch(Exception e) { e.printStackTrace(); }
	}
	
	
	public OXMLBinaryFormat getXMLBinaryFormat()
	{
		return(m_XMLBinaryFormat);
	}
	
	
	public int mapURIID(URITable foreign_table, int uriid) throws Exception
	{
		// short circuit if tables are the same
		
		CharBufferBaseImpl temp = new CharBufferBaseImpl();
  	if(foreign_table == this)
  		return(uriid);
  	
  	int len;
  	int hashkey;
  	
  	// The foreign entry's characters are copied under its lock, then added here under this table's
  	// lock; the two locks are taken one after the other, never together, and the stored hash key
  	// is reused.
  	synchronized(foreign_table)
  	{
    	int[] entry = foreign_table.m_NameTable.getEntry(uriid);
    	CharBuffer buf = foreign_table.m_NameTable.getBuffer();
  	  	
  	  int begin = entry[NameTable.ENTRY_BEGIN];
    	len = entry[NameTable.ENTRY_LEN];
    	hashkey = entry[NameTable.ENTRY_HASHKEY];
    	temp.append(buf, begin, len);
  	}
  	
  	synchronized(this)
  	{
	    int id = m_NameTable.addName(hashkey, temp, 0, len);
	    return(id);
  	}
	}
	
	public synchronized int getURIID(String uri) throws Exception
	{
		// A null URI maps to id 0 without touching the name table.
		if(uri == null)
			return(0);
		return(m_NameTable.addName(uri));
	}

	public synchronized int getURIID(CharBuffer buffer, int begin, int len) throws Exception
	{
		return(m_NameTable.addName(buffer, begin, len));
	}
	
	public synchronized XMLNameSpace getXMLNameSpace(int uriid) throws Exception
	{
  	// The first lookup of an id asks the shared namespace manager and stores the result at index
  	// uriid, so later calls return that same object.
  	XMLNameSpace ns = (XMLNameSpace)m_XMLNameSpaceLinks.getElement(uriid);
  	if(ns != null)
  		return(ns);
  	
		int[] entry = m_NameTable.getEntry(uriid);
	  ns = XMLNameSpaceManager.getInstance().getNameSpace(
	  					entry[NameTable.ENTRY_HASHKEY], m_NameTable.getBuffer(), entry[NameTable.ENTRY_BEGIN], entry[NameTable.ENTRY_LEN]);
	
  	m_XMLNameSpaceLinks.setElement(uriid, ns);
  	return(ns);
	}
	
}
