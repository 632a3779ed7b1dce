/*
 * Filters a buffer of 8-byte quote ticks. Timestamp ticks are kept, other ticks are kept only if
 * their tradable ID is accepted, and each kept tick is rewritten to a caller-chosen ID. setFilter
 * builds the paired accept and remap arrays from URL-style arguments, and filterTicks reads them
 * for each buffer.
 */
package com.belbera.filter;

import com.belbera.rawtape.IRawTapeFilter;
import com.welrovex.client.OTypeCoder;
import com.welrovex.server.OHTTPServiceSession;
import com.pelmevik.catalog.OTradableCatalog;
import com.pelmevik.common.OQuoteTick;

import java.util.Hashtable;

public class OTickFilter implements IRawTapeFilter
{

	// - Private Data -----------------------------------------
	int m_Count;
	/**
	 * Entry i of this array pairs with entry i of m_RemapTradables; with both empty, only
	 * timestamp ticks pass.
	 */
	int[] m_AcceptTradables = new int[0];
	int[] m_RemapTradables = new int[0];
	// - - Data Transferring Request --------------------------
	public void setFilter(String filter)
	{
		try 
		{
			Hashtable args = OHTTPServiceSession.decodeURLArgs(filter);
			
			// Indexed keys run from 0 to Count-1. A missing or non-numeric value throws before the
			// fields below are set, so the previous filter stays in force.
			int count = Integer.parseInt( (String)args.get("Count") );
			int[] accept = new int[count];
			int[] remap = new int[count];
			
			for ( int i=0 ; i < count ; i++ )
			{
				int id = Integer.parseInt( (String)args.get("ID"+i) );
				int type = Integer.parseInt( (String)args.get("Type"+i) );
				String exchange = (String)args.get("Exchange"+i);
				String symbol = (String)args.get("Symbol"+i);
				String expiry = (String)args.get("Expiry"+i);
				int strikeprice = Integer.parseInt( (String)args.get("StrikePrice"+i) );
				
				remap[i] = id;
				
				// The catalog ID comes from exchange and symbol only.
				accept[i] = OTradableCatalog.getInstance().toTradableID(exchange,symbol);
			}
			
			m_Count = count;
			m_AcceptTradables = accept;
			m_RemapTradables = remap;
			
		} catch (Exception ee) { ee.printStackTrace(); }
	}
	
	/**
	 * Returns the number of bytes written. Each input tick yields at most one output tick, so
	 * filtered_data needs at least datasize bytes.
	 */
	public int filterTicks(byte[] data, int datasize, byte[] filtered_data)
	{
		int output_datasize = 0;
		for ( int i=0 ; i < datasize ; i+=8 )
		{
			long tick = OTypeCoder.toLong(data,i);
			int type = OQuoteTick.getType(tick);
			int tradableid = OQuoteTick.getTradableID(tick);
			int value = OQuoteTick.getValue(tick);
			
			// ticks of type 1 pass through unchanged
			if ( type == OQuoteTick.QT_TIMESTAMP )
			{
				OTypeCoder.toBytes(tick, filtered_data, output_datasize);
				output_datasize += 8;
			}
			else
			{
				// The first matching entry wins, and ticks matching no entry are dropped.
				for ( int j = 0 ; j < m_AcceptTradables.length ; j++ )
				{
					if ( tradableid == m_AcceptTradables[j] )
					{
						// With accept {500} and remap {7}, a tick for ID 500 is written again with
						// ID 7 and the same type and value.
						long remaptick = OQuoteTick.makeTick(type, m_RemapTradables[j], value);
						OTypeCoder.toBytes(remaptick, filtered_data, output_datasize);
						output_datasize += 8;
						break;
					}
				}
			}
		}
		
		return output_datasize;
	}
}
