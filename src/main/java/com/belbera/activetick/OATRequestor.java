package com.belbera.activetick;

import at.feedapi.ActiveTickServerRequester;
import at.shared.ATServerAPIDefines;

import java.util.Vector;

/**
 * Sends the data source's requests on the shared ActiveTick session and hands the quote and bar
 * replies back to the data source.
 */
public class OATRequestor extends ActiveTickServerRequester
{
	OActiveTickDataSource m_DS;

	public OATRequestor(OATAPISession session, OActiveTickDataSource ds)
	{
		super(session.m_ATServerAPI, session.GetSession(), ds.m_StreamListener);
		m_DS = ds;
	}

	public void OnQuoteDbResponse(long request, String symbol, Vector<ATServerAPIDefines.QuoteDbDataItem> items)
	{
		for (ATServerAPIDefines.QuoteDbDataItem item : items)
			m_DS.onQuoteData(symbol, item);
	}

	public void OnBarHistoryDbResponse(long request, Vector<ATServerAPIDefines.ATBARHISTORY_RECORD> records)
	{
		m_DS.onHistoricalDataBegin();
		for (ATServerAPIDefines.ATBARHISTORY_RECORD record : records)
			m_DS.onHistoricalData(record);
		m_DS.onHistoricalDataEnd();
	}
}
