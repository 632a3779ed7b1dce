/*
 * Groups a session's trading programs and routes lifecycle calls to each of them in list order.
 * `instantiate` builds the programs from the portfolio specification, which it fetches from the
 * task's specification by session ID and caches. `load` instead rebuilds the list from saved XML.
 * `reinstantiate`, `update`, `listTradingPrograms` and `getTradingProgram` all need the list to
 * have been set by one of these two paths.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;

// A Portfolio is a set of trading programs running within a session.
// It can be thought of as a "sub account" of the session's trading account.
public class OPortfolio implements IXMLEntity
{
	ISession m_Session;
	ArrayList m_TradingPrograms;
	/**
	 * Captured once at construction, so it reflects the session's account at that moment.
	 */
	ITradingAccount m_TradingAccount;
	OPortfolioSpecification m_PortfolioSpecification;
	
	/**
	 * The session must already hold its trading account, or this field stays null for the life of
	 * the portfolio.
	 */
	public OPortfolio( ISession session )
	{
		m_Session = session;
		m_TradingAccount = m_Session.getTradingAccount();
	}
	
	public String getElementTag()
		throws Exception
	{
		return "OPortfolio";
	}
	
	// Creates the trading programs named in the portfolio specification.
	public void instantiate()
		throws Exception
	{
		m_TradingPrograms = new ArrayList();
		OPortfolioSpecification portfolio_spec = loadPortfolioSpecification();
		String[] programnames = portfolio_spec.listTradingProgramNames();
		for( int i = 0; i < programnames.length; i++ )
		{
			OTradingProgram program = new OTradingProgram( this );
			// Each program is added to the list before its own `instantiate` runs, so if that call
			// throws, the half-built program remains in the list.
			m_TradingPrograms.add( program );
			program.instantiate( programnames[i] );
		}
	}
	
	/**
	 * Walks the list built by `instantiate` or `load`; a list that was never set makes this throw.
	 */
	public void reinstantiate()
		throws Exception
	{
		int n = m_TradingPrograms.size();
		for( int i = 0; i < n; i++ )
		{
			OTradingProgram program = (OTradingProgram)m_TradingPrograms.get( i );
			program.reinstantiate();
		}
	}

	public void load( XMLCursor portfolio_element )
		throws Exception
	{
		// Only an `ArrayListTradingPrograms` child sets the list. Without one, `m_TradingPrograms`
		// keeps its previous value, which may be null.
		XMLCursor child = portfolio_element.getChild( 0 );
		while( child.isNull() == false )
		{
			if( child.isElement() )
			{
				String tag = child.getElementNameString();
				if( tag.equals( "ArrayListTradingPrograms" ) )
				{
					m_TradingPrograms = OXMLCollection.createArrayList( this, child );
				}
			}
			child.gotoNextSibling();
		}
	}
	
	public void save( Writer w )
		throws Exception
	{
		w.write( "<" + getElementTag() + ">" );
		OXMLCollection.writeArrayList( m_TradingPrograms, "ArrayListTradingPrograms", w );
		w.write( "</" + getElementTag() + ">" );
    }

	/**
	 * Gives a new program bound to this portfolio for the `OTradingProgram` tag and null for any
	 * other tag.
	 */
	public IXMLEntity createChild( String xmlelement_tag )
		throws Exception
	{
		if( xmlelement_tag.equals( "OTradingProgram" ) )
		{
			return new OTradingProgram( this );
		}
		return null;
	}
	
	public OTradingProgram[] listTradingPrograms()
	{
		// The array is sized to the list, so `toArray` fills it in place and returns the programs
		// in list order.
		OTradingProgram[] programs = new OTradingProgram[m_TradingPrograms.size()];
		m_TradingPrograms.toArray( programs );
		return programs;
	}
	
	/**
	 * Linear search by program ID that returns the first match, or null when no program has that
	 * ID.
	 */
	public OTradingProgram getTradingProgram( String programid )
	{
		int n = m_TradingPrograms.size();
		for( int i = 0; i < n; i++ )
		{
			OTradingProgram program = (OTradingProgram)m_TradingPrograms.get( i );
			if( program.m_ID.equals( programid ) )
			{
				return program;
			}
		}
		return null;
	}

	/**
	 * The specification is fetched once and reused, so later changes to the task specification are
	 * not picked up by this portfolio.
	 */
	public OPortfolioSpecification loadPortfolioSpecification()
		throws Exception
	{
		if( m_PortfolioSpecification == null )
		{
			OTask task = m_Session.getTask();
			OTaskSpecification task_spec = task.loadTaskSpecification();
			m_PortfolioSpecification = task_spec.getSessionPortfolioSpecification( m_Session.getID() );
		}
		return m_PortfolioSpecification;
	}

	/**
	 * Programs are updated one at a time in list order. An exception stops the loop and leaves the
	 * later programs without an update.
	 */
	public void update()
		throws Exception
	{
		int n = m_TradingPrograms.size();
		for( int i = 0; i < n; i++ )
		{
			OTradingProgram program = (OTradingProgram)m_TradingPrograms.get( i );
			program.update();
		}
	}
	
}
