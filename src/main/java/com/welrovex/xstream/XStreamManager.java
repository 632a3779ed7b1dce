package com.welrovex.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

public class XStreamManager 
{
	/**
	 * Each call builds a new instance and a new XStream.
	 */
	static public XStreamManager getInstance()
	{
		return new XStreamManager();
	}
	
	XStream m_XStream = createXStream();

	private static XStream createXStream()
	{
		XStream xstream = new XStream(new StaxDriver());
		XStream.setupDefaultSecurity(xstream);
		// After default security, fromXML also accepts the types of the project's own packages
		// whose messages it carries.
		xstream.allowTypesByWildcard(new String[] { "com.welrovex.**", "com.ixlalix.**", "com.jalladex.**", "com.lanvitec.**", "com.solroza.**" });
		return xstream;
	}

	public XStream getXStream()
	{
		return m_XStream;
	}
	
	public String toXML(Object o)
	{
		return m_XStream.toXML(o);
	}
	
	public Object fromXML(String xml)
	{
		return m_XStream.fromXML(xml);
	}
}
