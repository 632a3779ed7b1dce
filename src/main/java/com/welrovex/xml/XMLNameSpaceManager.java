/*
 * Keeps a process-wide registry that maps namespace URIs to namespace IDs and gives each ID an
 * XMLNameSpace of local names; the two combine into one int global ID, (uriid << 16) + local ID.
 * The constructor registers the default, XMLNS, XML and XSD URIs, seeds the XMLNS namespace with
 * the standard prefixes, and fills the default namespace from WelroVexNameSpace or from a class
 * the caller names. The QName methods split a name at its colon, look the prefix up in the XMLNS
 * namespace, and ask the XMLParserStack to resolve that alias to a URI ID for the current context.
 */
package com.welrovex.xml;

import com.welrovex.system.CharArray;
import com.welrovex.system.CharBuffer;
import com.welrovex.system.IntBuffer;
import com.welrovex.system.NameTable;

import java.lang.reflect.Method;

public class XMLNameSpaceManager {
	
	/**
	 * Size of the namespace array; any namespace ID of 256 or more would index past it.
	 */
	public static final int NAMESPACE_DEFAULTMAX =  256;
	
	public static final int NSID_DEFAULT         =  0;
	public static final int NSID_XMLNS           =  1;
	public static final int NSID_XML             =  2;
	public static final int NSID_XSD             =  3;
	public static final int NSID_XHTML           =  4;
	public static final String NSURI_DEFAULT     =  "";
	public static final String NSURI_XMLNS       =  "http://www.w3.org/1999/XMLNS";
	public static final String NSURI_XML         =  "http://www.w3.org/1999/XML";
	public static final String NSURI_XSD         =  "http://www.w3.org/2001/XMLSchema";
	public static final String NSURI_XHTML       =  "http://www.w3.org/1999/xhtml";
	
    public static final int NAMEID_XML_LANG               = 3;
	public static final int NAMEID_XML_CHARDATA_NODE      = 4;
	public static final int NAMEID_XML_PI_NODE            = 5;
	public static final int NAMEID_XML_COMMENT_NODE       = 6;
	public static final int NAMEID_XML_DTD_NODE           = 7;
	
	private static XMLNameSpaceManager g_Instance = null;
	
	public static XMLNameSpaceManager getInstance() {
		return getInstance(null);
	}
	
	/**
	 * Creates the shared instance on the first call only; the namespace argument is ignored on
	 * every later call.
	 */
	public static XMLNameSpaceManager getInstance(String namespace) {
		if( g_Instance==null ) {
			g_Instance = new XMLNameSpaceManager(namespace);
		}
		return g_Instance;
	}
	
    private NameTable m_NameSpaceTable;
	private XMLNameSpace[] m_NameSpace;

	public XMLNameSpaceManager(String namespace) {
		
		m_NameSpaceTable = new NameTable();
		m_NameSpace = new XMLNameSpace[NAMESPACE_DEFAULTMAX];
		try {
			// nsid_xhtml is set to the default ID, so the XHTML namespace is the same object as
			// the default one and NSURI_XHTML is not registered here.
			int nsid_default = getNameSpaceIDFromURI(NSURI_DEFAULT),
			    nsid_xmlns   = getNameSpaceIDFromURI(NSURI_XMLNS),
			    nsid_xml     = getNameSpaceIDFromURI(NSURI_XML),
			    nsid_xsd     = getNameSpaceIDFromURI(NSURI_XSD),
			    nsid_xhtml   = nsid_default;
			XMLNameSpace ns_default = getNameSpace(nsid_default),
			             ns_xmlns   = getNameSpace(nsid_xmlns),
			             ns_xml     = getNameSpace(nsid_xml),
			             ns_xsd     = getNameSpace(nsid_xsd),
			             ns_xhtml   = getNameSpace(nsid_xhtml);
            
			// Seeds the prefix table: the empty prefix, "xmlns", "xml" and "xsd" are added with
			// the NSID constants as entry IDs, and the QName methods look prefixes up in this same
			// namespace.
			ns_xmlns.addName("",      NSID_DEFAULT);
			ns_xmlns.addName("xmlns", NSID_XMLNS);
			ns_xmlns.addName("xml",   NSID_XML);
			ns_xmlns.addName("xsd",   NSID_XSD);
			
			if( namespace==null ) {
				WelroVexNameSpace.initNameSpace(ns_default);
			} else {
				try {
					// Loads the named class, keeps the last declared method called initNameSpace,
					// and invokes it statically with the default namespace; any failure, including
					// a missing method (initns_method stays null), is printed and construction
					// continues with the default namespace unfilled.
					Class ns_class = Class.forName(namespace);
					Method[] methods = ns_class.getDeclaredMethods();
					Method initns_method = null;
					for(int i=0; i<methods.length; i++) {
						if( methods[i].getName().equals("initNameSpace") ) {
							initns_method = methods[i];
						}
					}  
					Object[] params = new Object[1];
					params[0] = ns_default;
					initns_method.invoke(null, params);
				} catch(Throwable e) {
					e.printStackTrace();
				}
			}
			// Set only after the initializer has added its names to the default namespace.
			ns_default.setFirstCustomID(16385);
		} catch(Exception e) {
			// Any setup failure becomes a RuntimeException with no message or cause.
			throw new RuntimeException();
		}
	}
	
	public int getGlobalIDFromQName(XMLParserStack stack, char[] buf, int begin, int len) throws Exception {
		return getGlobalIDFromQNameANY(stack, buf, begin, len);
	}
	
	/**
	 * Example: "xsd:string" with begin 0, len 10 finds the colon at 3, so the prefix is 3 chars,
	 * the local part starts at 4 and has length 10 - 4 = 6; with uriid 3 and local ID 5 the result
	 * is 196608 + 5 = 196613.
	 */
	private int getGlobalIDFromQNameANY(XMLParserStack stack, Object buffer, int begin, int len) throws Exception {
		int prefix_end, alias_id, unqname_begin, unqname_len;
		
		if( buffer instanceof CharBuffer ) {
			prefix_end = ((CharBuffer)buffer).findNext(begin, ':', len);
		} else if( buffer instanceof char[] ) {
			prefix_end = CharArray.findNext((char[])buffer, begin, ':', len);
		} else {
			throw new XMLException();
		}
		    
		if( prefix_end==-1 ) {
			alias_id     = NSID_DEFAULT;
			unqname_begin = begin;
			unqname_len   = len;
		} else {
			alias_id     = m_NameSpace[NSID_XMLNS].addNameANY(buffer, begin, (prefix_end-begin));
			unqname_begin = prefix_end+1;
			unqname_len   = len - (unqname_begin - begin);
		}
		
		int                      uriid  =  stack.getContextURIIDFromAliasID(alias_id);
		// Only an unprefixed name falls back to NSID_DEFAULT when no default namespace is in
		// context (stack returns -1); a prefixed name keeps the stack's answer.
		if( alias_id==NSID_DEFAULT && uriid == -1 ) {
			uriid         =  NSID_DEFAULT;
		}
		XMLNameSpace             ns     =  stack.getNameSpaceFromURIID(uriid);
		return (uriid<<16) + ns.addNameANY(buffer, unqname_begin, unqname_len);
	}
	
	/**
	 * Same prefix split as above, but the name is registered in the parser stack's local table
	 * instead of being resolved to a URI; resolution is left to getGlobalIDFromNameID.
	 */
	public int getNameIDFromQName(XMLParserStack stack, CharBuffer buffer, int begin, int len) throws Exception {
		int prefix_end, alias_id, unqname_begin, unqname_len;
		
		prefix_end = buffer.findNext(begin, ':', len);
		    
		if( prefix_end==-1 ) {
			alias_id     = NSID_DEFAULT;
			unqname_begin = begin;
			unqname_len   = len;
		} else {
			alias_id     = m_NameSpace[NSID_XMLNS].addNameANY(buffer, begin, (prefix_end-begin));
			unqname_begin = prefix_end+1;
			unqname_len   = len - (unqname_begin - begin);
		}
		
		return stack.registerLocalName(alias_id, buffer, unqname_begin, unqname_len);
	}
	
	/**
	 * Unprefixed element names take the context's default namespace, while unprefixed attribute
	 * names always go to NSID_DEFAULT, as XML Namespaces keeps the default namespace off
	 * attributes. Aliases equal to NSID_XMLNS or NSID_XML map to those fixed namespaces without
	 * consulting the stack.
	 */
	public int getGlobalIDFromNameID(XMLParserStack stack, int nameid, boolean is_element_name) throws Exception {
		XMLName     name   =  stack.getLocalName(nameid);
		XMLNameSpace   ns;
		int uriid;
		
		if( name.m_AliasID==NSID_DEFAULT ) {
			if( is_element_name==true ) {
				uriid  =  stack.getContextURIIDFromAliasID(name.m_AliasID);
				if( uriid == -1 ) {
					uriid         =  NSID_DEFAULT;
				}
			} else {
				uriid             =  NSID_DEFAULT;
			}
			ns = getNameSpace(uriid);
		} else if( name.m_AliasID==NSID_XMLNS ) {
			uriid = NSID_XMLNS;
			ns = getNameSpace(NSID_XMLNS);
		} else if( name.m_AliasID==NSID_XML ) {
			uriid = NSID_XML;
			ns = getNameSpace(NSID_XML);
		} else {
			uriid  =  stack.getContextURIIDFromAliasID(name.m_AliasID);
			ns         =  stack.getNameSpaceFromURIID(uriid);
		}
		
		return (uriid<<16) + ns.addNameANY(name.m_Buffer, name.m_Begin, name.m_Len);
	}
	
	public XMLNameSpace getNameSpace(int hashkey, CharBuffer buffer, int begin, int len) throws Exception {
		return getNameSpace(getNameSpaceIDFromURI(hashkey, buffer, begin, len));
	}
	
	public XMLNameSpace getNameSpace(CharBuffer buffer, int begin, int len) throws Exception {
		return getNameSpace(getNameSpaceIDFromURI(buffer, begin, len));
	}
	
	/**
	 * Reads the namespace ID and the local ID back out of a global ID with IntBuffer.getHInt16 and
	 * getLInt16; returns null if that namespace slot was never created.
	 */
	public String getNameFromGlobalID(int globalid) {
		int nsid = IntBuffer.getHInt16(globalid);
		if( m_NameSpace[nsid]==null ) {
			return null;
		} else {
	        return m_NameSpace[nsid].getName(IntBuffer.getLInt16(globalid));
		}
	}
	
	/**
	 * Creates an empty XMLNameSpace on first use; nsid must lie in 0..255.
	 */
	synchronized public XMLNameSpace getNameSpace(int nsid) {
		if( m_NameSpace[nsid]==null ) {
			m_NameSpace[nsid] = new XMLNameSpace();
		}
		return m_NameSpace[nsid];
	}
	
	/**
	 * Passes the URI to NameTable.addName and makes sure the returned slot holds an XMLNameSpace,
	 * so getNameSpace on this ID finds an existing object.
	 */
	synchronized public int getNameSpaceIDFromURI(String uri) throws Exception {
		int nsid = m_NameSpaceTable.addName(uri);
		if( m_NameSpace[nsid]==null ) {
		    m_NameSpace[nsid] = new XMLNameSpace();
		}
		return nsid;
	}
	
	synchronized public int getNameSpaceIDFromURI(CharBuffer buffer, int begin, int len) throws Exception {
		int nsid = m_NameSpaceTable.addName(buffer, begin, len);
		if( m_NameSpace[nsid]==null ) {
		    m_NameSpace[nsid] = new XMLNameSpace();
		}
		return nsid;
	}
	
	/**
	 * Same as the other URI lookups, with the caller's precomputed hash key passed through to
	 * NameTable.
	 */
	synchronized public int getNameSpaceIDFromURI(int hashkey, CharBuffer buffer, int begin, int len) throws Exception {
		int nsid = m_NameSpaceTable.addName(hashkey, buffer, begin, len);
		if( m_NameSpace[nsid]==null ) {
		    m_NameSpace[nsid] = new XMLNameSpace();
		}
		return nsid;
	}

}
