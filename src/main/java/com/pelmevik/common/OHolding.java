/*
 * Holds one position in a tradable, with its size, average price and last sale price. It reads and
 * writes itself as a single XML element whose attributes carry these four values. `newClone` gives
 * a separate object with the same four values.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public class OHolding implements IXMLEntity
{
	int m_TradableID;
	double m_Position;
	double m_AveragePrice;
	double m_LastSalePrice;

	/**
	 * All fields are primitives, so the clone shares no state with the original.
	 */
	public OHolding newClone()
	{
		OHolding clone = new OHolding();
		clone.m_Position = m_Position;
		clone.m_AveragePrice = m_AveragePrice;
		clone.m_TradableID = m_TradableID;
		clone.m_LastSalePrice = m_LastSalePrice;
		return clone;
	}

	public String getElementTag()
		throws Exception
	{
		return "OHolding";
	}

	public void load( XMLCursor element )
		throws Exception
	{
		// Each attribute is parsed by name. Text that is not a number makes the parse throw, which
		// aborts the load and leaves any earlier fields already set.
		m_Position = Double.parseDouble( element.getAttributeStringValue( "Position" ) );
		m_AveragePrice = Double.parseDouble( element.getAttributeStringValue( "AveragePrice" ) );
		m_TradableID = Integer.parseInt( element.getAttributeStringValue( "TradableID" ) );
		m_LastSalePrice = Double.parseDouble( element.getAttributeStringValue( "LastSalePrice" ) );

		XMLCursor prop = element.getChild( 0 );
		while( prop.isNull() == false )
		{
			if( prop.isElement() );
			{
			}
			prop.gotoNextSibling();
		}
	}

	public void save( Writer w )
		throws Exception
	{
		// The attributes are written in a different order than `load` reads them, which is
		// harmless because `load` looks each one up by name. `Double.toString` output parses back
		// to the same double.
		w.write( "<" + getElementTag() );
		w.write( " Position=\"" + Double.toString( m_Position ) + "\"" );
		w.write( " TradableID=\"" + m_TradableID + "\"" );
		w.write( " AveragePrice=\"" + Double.toString( m_AveragePrice ) + "\"" );
		w.write( " LastSalePrice=\"" + Double.toString( m_LastSalePrice ) + "\"" );
		w.write( "/>" );
	}

	public IXMLEntity createChild( String xmlelement_tag )
		throws Exception
	{
		return null;
	}
}
