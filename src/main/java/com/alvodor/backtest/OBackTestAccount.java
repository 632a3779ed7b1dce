package com.alvodor.backtest;

import com.alvodor.common.ISolleRen;
import com.alvodor.common.OAlvoDorRuntime;
import com.alvodor.common.OTradingAccount;
import com.alvodor.livetest.OLiveTestAccount;
import com.welrovex.xml.XMLCursor;

/**
 * Quotes come from a tape rather than a live feed. Ticks are pulled through nextTick instead of
 * being pushed.
 */
public class OBackTestAccount extends OLiveTestAccount
{
	protected ISolleRen m_SolleRen;
	protected String m_Tape;
	protected String m_Query;
	protected XMLCursor m_BrokerConfig;
	long m_ReplayedTickCount;

	protected void doLogin (XMLCursor broker_config)
	{
		try
		{
			m_Tape = broker_config.getAttributeStringValue ("Tape");		
			m_Query = broker_config.getAttributeStringValue ("Query");
			m_BrokerConfig = broker_config.getCopy ();
		}
		catch (Exception e)
		{
			// A failure is only printed, which leaves the tape, query or config null.
			e.printStackTrace ();
		}
	}
	
	protected void doSubscribeQuotes (int[] tradables) throws Exception
	{
		// The tape exists only after quotes are subscribed. getSolleRen and availableTickCount
		// depend on this having run.
		m_SolleRen = OAlvoDorRuntime.getInstance ().newSolleRen (m_Tape);
		m_SolleRen.subscribeQuotes (tradables, m_Query, m_BrokerConfig);
		
		m_SolleRen.openFile ();
	}
	
	protected void doUnsubscribeQuotes () throws Exception
	{
	}
	
	public void onTick (long tick) 
	{
	}

	public ISolleRen getSolleRen () { return m_SolleRen; }
	
	public long availableTickCount ()
	{
		return m_SolleRen.availableTickCount ();
	}
	
	/**
	 * The runtime asks for ticks: each call replays the next tape tick, fills orders against it
	 * and hands it to the trading accounts, until the tape ends.
	 */
	public boolean deliverTicks ()
	{
		if (m_ReplayedTickCount == availableTickCount ()) return false;
		long tick = nextTick ();
		m_ReplayedTickCount++;
		for (OTradingAccount account : m_TradingAccounts) account.onTick (tick);
		return true;
	}

	public long nextTick ()
	{
		// Each tick taken from the tape is also passed to onQuoteTick before it is returned.
		long quotetick = m_SolleRen.nextTick ();
		onQuoteTick (quotetick);
		return quotetick;
	}
}
