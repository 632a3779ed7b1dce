/*
 * Holds the broker, username and password of a trading account, and reads and writes them as
 * attributes of one empty TradingAccount element.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.Writer;

public class OTradingAccountSpecification implements IXMLEntity
{
	String m_Broker;	
	String m_Username;
	String m_Password;

	public OTradingAccountSpecification()
	{
		
	}
	
	public String getBroker()
	{
		return m_Broker;
	}
	
	public String getUsername()
	{
		return m_Username;
	}
	
	public String getElementTag() throws Exception
	{
		return "TradingAccount";
	}
	
	public String getPassword()
	{
		return m_Password;
	}

	public void load(XMLCursor element) throws Exception
	{				
		m_Broker=element.getAttributeStringValue("Broker");
		m_Username=element.getAttributeStringValue("Username");
		m_Password=element.getAttributeStringValue("Password");
	}

	public void save(Writer writer) throws Exception
	{
		writer.write("<"+getElementTag());
		// String.valueOf turns a null field into the text null, and each value is escaped for an
		// attribute before it is written.
		writer.write(" Broker=\""+XMLWriter.convertStringToXMLText(String.valueOf(m_Broker))+"\"");
		writer.write(" Username=\""+XMLWriter.convertStringToXMLText(String.valueOf(m_Username))+"\"");
		writer.write(" Password=\""+XMLWriter.convertStringToXMLText(String.valueOf(m_Password))+"\"");
		writer.write("/>");		
	}

	public IXMLEntity createChild(String tag) throws Exception
	{
		// Returns null because this element has no children to build.
		return null;
	}
}
