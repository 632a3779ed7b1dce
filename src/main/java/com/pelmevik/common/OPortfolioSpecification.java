/*
 * Describes a portfolio as an ordered list of trading program names, each with an optional weight
 * and a specification, all read from a `TradingPrograms` element. Lookups by name go through the
 * two maps, and `save` writes the specifications back in name order.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

public class OPortfolioSpecification implements IXMLEntity
{
	/**
	 * Null until `load` meets a `TradingPrograms` element. Names keep document order, so
	 * `OPortfolio` instantiates programs in that order.
	 */
	String[] m_TradingProgramNames;

	// Weights and specifications of the trading programs, keyed by program name.
	HashMap<String,String> m_TradingProgramWeights = new HashMap<String,String>();
	HashMap<String,OTradingProgramSpecification> m_TradingProgramSpecifications = new HashMap<String,OTradingProgramSpecification>();

	public String[] listTradingProgramNames()
	{
		return m_TradingProgramNames;
	}

	public String getTradingProgramWeight( String trading_program_id )
	{
		return m_TradingProgramWeights.get( trading_program_id );
	}

	public OTradingProgramSpecification getTradingProgramSpecification( String trading_program_name )
	{
		return m_TradingProgramSpecifications.get( trading_program_name );
	}

	public String getElementTag()
		throws Exception
	{
		return "Portfolio";
	}

	/**
	 * Only `TradingProgram` elements inside `TradingPrograms` are read. A name that appears twice
	 * is listed twice, but the maps keep the later entry. A second `TradingPrograms` element
	 * replaces the names array while both maps keep their earlier entries.
	 */
	public void load( XMLCursor element )
		throws Exception
	{
		XMLCursor collection = element.getChild( 0 );
		while( collection.isNull() == false )
		{
			if( collection.isElement() )
			{
				String collection_tag = collection.getElementNameString();
				if( collection_tag.equals( "TradingPrograms" ) )
				{
					ArrayList programs = new ArrayList();
					XMLCursor program = collection.getChild(0);
					while( program.isNull() == false )
					{
						if( program.isElement() )
						{
							String program_tag = program.getElementNameString();
							if( program_tag.equals( "TradingProgram" ) )
							{
								String program_name = program.getAttributeStringValue( "Name" );
								programs.add( program_name );
								String weight = program.getAttributeStringValue( "Weight" );
								// A weight is stored only when the attribute lookup returns
								// non-null, so `getTradingProgramWeight` can return null for a
								// listed program.
								if( weight != null )
								{
									m_TradingProgramWeights.put( program_name, weight );
								}
								OTradingProgramSpecification program_spec = new OTradingProgramSpecification();
								// The same `TradingProgram` element is handed to the program
								// specification, which reads its own fields from it.
								program_spec.load( program );
								m_TradingProgramSpecifications.put( program_name, program_spec );
							}
						}
						program.gotoNextSibling();
					}
					m_TradingProgramNames = new String[programs.size()];
					programs.toArray( m_TradingProgramNames );
				}
			}
			collection.gotoNextSibling();
		}
	}

	/**
	 * Needs `load` to have run, since it walks the names array and looks up each specification by
	 * name.
	 */
	public void save( Writer w )
		throws Exception
	{
		w.write( "<" + getElementTag() + ">" );
		w.write( "<TradingPrograms>" );
		for( int i = 0; i < m_TradingProgramNames.length; i++ )
		{
			OTradingProgramSpecification tradingprogramspec = m_TradingProgramSpecifications.get( m_TradingProgramNames[i] );
			tradingprogramspec.save( w );
		}
		w.write( "</TradingPrograms>" );
		w.write( "</" + getElementTag() + ">" );
	}

	public IXMLEntity createChild( String xmlelement_tag )
		throws Exception
	{
		return null;
	}

}
