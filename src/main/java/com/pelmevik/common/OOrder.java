/*
 * Describes one limit order: the tradable, size, limit price, ticket, owning trading program,
 * fulfilment timestamp and status. It reads and writes itself as a single XML element with one
 * attribute per field.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public class OOrder implements IXMLEntity
{
	public static final int STATUS_NULL = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_BEING_CANCELLED = 2;
	public static final int STATUS_COMPLETED = 3;

	/**
	 * Status is neither saved nor loaded, so an order read back from XML keeps `STATUS_NULL`.
	 */
	int m_Status = STATUS_NULL;
	int m_TicketID;
	int m_TradableID;
	int m_Size;
	double m_LimitPrice;
	int m_FulfilledTimestamp;
	String m_TradingProgramID;

	public String getElementTag()
		throws Exception
	{
		return "OOrder";
	}

	public void load( XMLCursor element )
		throws Exception
	{
		// A numeric attribute that does not parse throws and stops the load partway through.
		m_TicketID = Integer.parseInt( element.getAttributeStringValue( "TicketID" ) );
		m_TradableID = Integer.parseInt( element.getAttributeStringValue( "TradableID" ) );
		m_Size = Integer.parseInt( element.getAttributeStringValue( "Size" ) );
		m_LimitPrice = Double.parseDouble( element.getAttributeStringValue( "LimitPrice" ) );
		m_FulfilledTimestamp = Integer.parseInt( element.getAttributeStringValue( "FulfilledTimestamp" ) );
		m_TradingProgramID = element.getAttributeStringValue( "TradingProgramID" );
	}

	public void save( Writer w )
		throws Exception
	{
		w.write( "<" + getElementTag() );
		w.write( " TicketID=\"" + m_TicketID + "\"" );
		w.write( " TradableID=\"" + m_TradableID + "\"" );
		w.write( " Size=\"" + m_Size + "\"" );
		w.write( " LimitPrice=\"" + m_LimitPrice + "\"" );
		w.write( " FulfilledTimestamp=\"" + m_FulfilledTimestamp + "\"" );
		w.write( " TradingProgramID=\"" + m_TradingProgramID + "\"" );
		w.write( "/>" );
	}

	public IXMLEntity createChild( String xmlelement_tag )
		throws Exception
	{
		return null;
	}
}
