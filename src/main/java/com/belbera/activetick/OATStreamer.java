package com.belbera.activetick;

import at.feedapi.ActiveTickStreamListener;
import at.feedapi.Session;
import at.shared.ATServerAPIDefines;

/**
 * Receives the quote stream of the ActiveTick session and queues each update on the data source.
 */
public class OATStreamer extends ActiveTickStreamListener
{
	OActiveTickDataSource m_DS;

	public OATStreamer(Session session, OActiveTickDataSource ds)
	{
		super(session);
		m_DS = ds;
	}

	public void OnATStreamQuoteUpdate(ATServerAPIDefines.ATQUOTESTREAM_QUOTE_UPDATE update)
	{
		m_DS.onQuote(update);
	}

	public void OnATStreamTradeUpdate(ATServerAPIDefines.ATQUOTESTREAM_TRADE_UPDATE update)
	{
		m_DS.onTrade(update);
	}
}
