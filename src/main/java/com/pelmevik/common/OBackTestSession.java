/*
 * Back-test session that owns a test trading account and a portfolio, each built with the session
 * as its owner. load reads the ID attribute and walks the child elements, building an account or a
 * portfolio for the matching tags and skipping the others. save writes the ID and then both parts,
 * so both must exist, as after OBackTestTask.createSession or after a load whose XML contained
 * both.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public class OBackTestSession implements ISession
{
	String m_ID ;
	OBackTestTask m_BackTestTask ;
	OTestTradingAccount m_TestTradingAccount ;
	OPortfolio m_Portfolio ;

	public OBackTestSession( OBackTestTask task )
	{
		m_BackTestTask = task ;
	}

	public OTask getTask()
	{
		return m_BackTestTask ;
	}

	public String getID()
	{
		return m_ID ;
	}

	/**
	 * Narrows the return type to OTradingAccount while returning m_TestTradingAccount.
	 */
	public OTradingAccount getTradingAccount()
	{
		return m_TestTradingAccount ;
	}

	public OPortfolio getPortfolio()
	{
		return m_Portfolio ;
	}
	
	public String getElementTag() throws Exception
	{
		return "OBackTestSession" ;
	}

	public void load( XMLCursor element ) throws Exception 
	{
		m_ID = element.getAttributeStringValue( "ID" ) ;
		
		XMLCursor child = element.getChild( 0 ) ;
		// A later element with the same tag replaces the object built from an earlier one.
		while ( ! child.isNull() )
		{
			if ( child.isElement() )
			{
				String childtag = child.getElementNameString() ;
				if ( childtag.equals( "OTestTradingAccount" ) )
				{
					m_TestTradingAccount = new OTestTradingAccount( this ) ;
					m_TestTradingAccount.load( child ) ;
				}
				else if ( childtag.equals( "OPortfolio" ) )
				{
					m_Portfolio = new OPortfolio( this ) ;
					m_Portfolio.load( child ) ;
				}
			}

			child.gotoNextSibling() ;
		}		
	}
	
	public void save( Writer writer ) throws Exception
	{
		writer.write( "<" + getElementTag() + " ID=\"" + m_ID + "\">" ) ;

		m_TestTradingAccount.save( writer ) ;
		m_Portfolio.save( writer ) ;
		
		writer.write( "</" + getElementTag() + ">" ) ;
	}

	public IXMLEntity createChild( String tag ) throws Exception
	{
		// Children are built inside load, so none is created here.
		return null ;
	}
}
