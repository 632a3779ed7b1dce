/*
 * Namespace tables that the binary coder resolves name IDs against, looked up by numeric ID, URI
 * or prefix.
 */
package com.welrovex.xml;

import java.util.ArrayList;
import java.util.HashMap;

public class OXMLBinaryFormat{
	ArrayList m_NameSpacesByID=new ArrayList();
	HashMap m_NameSpacesByURI=new HashMap();
	HashMap m_NameSpacesByPrefix=new HashMap();
	
	public OXMLBinaryFormat(){
		
	}
	
	/**
	 * The ID is a list index, so an out-of-range ID throws IndexOutOfBoundsException, while the
	 * URI and prefix lookups return null when missing.
	 */
	public OXMLNameSpace getXMLNameSpaceByID(int nsid){
		return (OXMLNameSpace)m_NameSpacesByID.get(nsid);
	}
	
	public OXMLNameSpace getXMLNameSpaceByURI(String uri){
		return (OXMLNameSpace)m_NameSpacesByURI.get(uri);
	}
	
	public OXMLNameSpace getXMLNameSpaceByPrefix(String prefix){
		return (OXMLNameSpace)m_NameSpacesByPrefix.get(prefix);
	}
}
