/*
 * A live-test session that owns a test trading account and a portfolio, identified by an ID. The
 * `OLiveTestTask` sets its fields directly when the session is created. `load` rebuilds them from
 * a saved element, and `save` writes them back out in the same nesting.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public class OLiveTestSession implements ISession
{
	OLiveTestTask m_LiveTestTask;
	String m_ID;
	OTestTradingAccount m_TestTradingAccount;
	OPortfolio m_Portfolio;

	public OLiveTestSession( OLiveTestTask task )
	{
		m_LiveTestTask = task;
	}
	
	public OTask getTask()
	{
		return m_LiveTestTask;
	}

	public String getID()
	{
		return m_ID;
	}

	public OTradingAccount getTradingAccount()
	{
		return m_TestTradingAccount;
	}

	public OPortfolio getPortfolio()
	{
		return m_Portfolio;
	}

	public String getElementTag()
		throws Exception
	{
		return "OLiveTestSession";
	}

	/**
	 * Child elements are taken in document order, and tags it does not recognise are skipped. A
	 * repeated tag replaces the earlier object. The account must come before the portfolio,
	 * because the `OPortfolio` constructor reads the session's trading account.
	 */
	public void load( XMLCursor element )
		throws Exception
	{
		m_ID = element.getAttributeStringValue( "ID" );
		XMLCursor child = element.getChild( 0 );
		while( child.isNull() == false )
		{
			if( child.isElement() )
			{
				String childtag = child.getElementNameString();
				if( childtag.equals( "OTestTradingAccount" ) )
				{
					m_TestTradingAccount = new OTestTradingAccount( this );
					m_TestTradingAccount.load( child );
				}
				else if( childtag.equals( "OPortfolio" ) )
				{
					m_Portfolio = new OPortfolio( this );
					m_Portfolio.load( child );
				}
			}
			child.gotoNextSibling();
		}
	}

	/**
	 * The account is written before the portfolio, which keeps the order that `load` needs. Both
	 * fields must already be set.
	 */
	public void save( Writer w )
		throws Exception
	{
		w.write( "<" + getElementTag() + " ID=\"" + m_ID + "\">" );
		m_TestTradingAccount.save( w );
		m_Portfolio.save( w );
		w.write( "</" + getElementTag() + ">" );
	}

	public IXMLEntity createChild( String xmlelement_tag )
		throws Exception
	{
		return null;
	}

}
