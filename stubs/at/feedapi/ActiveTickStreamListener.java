// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines): receives the quote and
// trade updates of a session's subscribed symbols.
package at.feedapi;

import at.shared.ATServerAPIDefines;

public class ActiveTickStreamListener
{
	public ActiveTickStreamListener(Session session)
	{
		session.m_StreamListener = this;
	}

	public void OnATStreamQuoteUpdate(ATServerAPIDefines.ATQUOTESTREAM_QUOTE_UPDATE update) { }

	public void OnATStreamTradeUpdate(ATServerAPIDefines.ATQUOTESTREAM_TRADE_UPDATE update) { }
}
