/*
 * A production session that owns a broker-backed trading account and a portfolio, identified by an
 * ID. It reads and writes itself as an XML element that nests the account and then the portfolio.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public class OProductionSession implements ISession
{
	OProductionTask m_ProductionTask;
	String m_ID;
	OBrokerTradingAccount m_BrokerTradingAccount;
	OPortfolio m_Portfolio;

	public OProductionSession( OProductionTask task )
	{
		m_ProductionTask = task;
	}
	
	public OTask getTask()
	{
		return m_ProductionTask;
	}

	public String getID()
	{
		return m_ID;
	}

	public OTradingAccount getTradingAccount()
	{
		return m_BrokerTradingAccount;
	}

	public OPortfolio getPortfolio()
	{
		return m_Portfolio;
	}

	/**
	 * Unrecognised child tags are skipped, and a repeated tag replaces the earlier object. The
	 * account element must come before the portfolio element, because the `OPortfolio` constructor
	 * reads the session's trading account.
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
				if( childtag.equals( "OBrokerTradingAccount" ) )
				{
					m_BrokerTradingAccount = new OBrokerTradingAccount( this );
					m_BrokerTradingAccount.load( child );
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

	public void save( Writer w )
		throws Exception
	{
		// The account is written before the portfolio, which preserves the order that `load`
		// depends on. Both fields must already be set.
		w.write( "<" + getElementTag() + " ID=\"" + m_ID + "\">" );
		m_BrokerTradingAccount.save( w );
		m_Portfolio.save( w );
		w.write( "</" + getElementTag() + ">" );
	}

	/**
	 * Returns null for every tag, because `load` builds the account and portfolio itself.
	 */
	public IXMLEntity createChild( String xmlelement_tag )
		throws Exception
	{
		return null;
	}
	
	public String getElementTag()
	throws Exception
	{
		return "OProductionSession";
	}
}
