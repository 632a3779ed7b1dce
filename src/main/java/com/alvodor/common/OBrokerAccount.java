/*
 * Base class for a broker connection that owns the trading accounts configured under it and routes
 * their orders and ticks. init builds one OTradingAccount per Trader child, pairing it with saved
 * state by ID, then logs in and subscribes quotes for the union of the accounts' tradables.
 * requestOrder first looks for an opposite resting order among all accounts; if one is found, the
 * two are linked and the resting one is cancelled instead of sending the new one, and the cancel
 * callback then fills both internally. Ticks from onTick are queued in blocks and later handed to
 * every account by deliverTicks.
 */
package com.alvodor.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class OBrokerAccount
{
	public ArrayList <OTradingAccount> m_TradingAccounts = new ArrayList <OTradingAccount> ();

	/**
	 * Positions count every tick ever queued; m_TickerOffset is the absolute position of the first
	 * block still held, so position minus offset indexes m_TickerUnits, whose oldest block is at
	 * index 0.
	 */
	private long m_TickerReadPos;
	private long m_TickerWritePos;
	private long m_TickerOffset;
	private int m_TickerUnitSize = 65536; // 64k ticks per block
	private ArrayList m_TickerUnits = new ArrayList ();
	private String m_Class;
	private String m_InstanceID;

	private boolean m_Modified;
	
	protected abstract void doLogin (XMLCursor broker_config) throws Exception;
	
	protected abstract void doSubscribeQuotes (int [] tradables) throws Exception;
	
	protected abstract void doRequestOrder (OOrder order) throws Exception;
	
	protected abstract void doCancelOrder (OOrder order) throws Exception;
	
	protected abstract void doLogout () throws Exception;
	
	/**
	 * A null broker_account_state gives every account null state; accounts are built before login
	 * so subscribeQuotes can collect their tradables.
	 */
	public void init (XMLCursor broker_account_state, XMLCursor broker_config) throws Exception
	{
		m_Class = broker_config.getAttributeStringValue ("Class");
		m_InstanceID = broker_config.getAttributeStringValue ("InstanceID");
				
		XMLCursor trader_config = broker_config.getChild (0);
		while (!trader_config.isNull ())
		{
			if (trader_config.isElement ())
			{
				String tag = trader_config.getElementNameString ();
				if (tag.equals ("Trader"))
				{
					String traderid = trader_config.getAttributeStringValue ("ID");					
					XMLCursor trading_account_state = findTradingAccountState (broker_account_state, traderid);
					
					OTradingAccount trading_account = new OTradingAccount
						( 
							this, 
							trading_account_state,
							trader_config
						);					
					
					m_TradingAccounts.add (trading_account); 
				}
			}
			
			trader_config.gotoNextSibling ();
		}
		
		// doLogin runs before subscribeQuotes, so a subclass has the broker config before
		// doSubscribeQuotes; OBackTestAccount relies on this for its tape and query.
		doLogin (broker_config);
		
		subscribeQuotes ();
		
		markModified ();
	}
	
	public void term () throws Exception
	{
		doLogout ();
	}
	
	public String getInstanceID ()
	{
		return m_InstanceID;
	}
	
	public String getClassID ()
	{
		return m_Class;
	}
	
	/**
	 * Keys a map by tradable ID, so an ID used by several accounts is subscribed once; e.g.
	 * accounts with {1,2} and {2,3} yield three IDs, in HashMap iteration order rather than config
	 * order.
	 */
	private void subscribeQuotes () throws Exception
	{
		HashMap tradables_map = new HashMap ();
		
		int n = m_TradingAccounts.size ();
		for (int k=0; k<n; k++)
		{
			OTradingAccount trading_account = m_TradingAccounts.get (k);
			
			int [] tradables = trading_account.m_Tradables;
			for (int i=0; i<tradables.length; i++)
			{
				tradables_map.put (new Integer (tradables [i]), new Integer (tradables [i]));				
			}
		}
		
		int subscribesize = tradables_map.size ();
		int [] subscribelist = new int [subscribesize];
		Iterator iter = tradables_map.keySet ().iterator ();
		int pos = 0;
		while (iter.hasNext ())
		{
			subscribelist [pos] = ((Integer) iter.next ()).intValue ();
			pos ++;
		}
		
		doSubscribeQuotes (subscribelist);
	}
	
	/**
	 * Returns the first OTradingAccount child whose ID attribute equals id, or null when none
	 * matches or no state was given.
	 */
	private XMLCursor findTradingAccountState 
		(
			XMLCursor broker_account_state, 
			String id
		) throws Exception
	{
		if (broker_account_state == null) return null;		
		
		XMLCursor trading_account = broker_account_state.getChild (0);
		while (! trading_account.isNull ())
		{
			if (trading_account.isElement ())
			{
				String tag = trading_account.getElementNameString ();
				if (tag.equals ("OTradingAccount"))
				{
					String accountid = trading_account.getAttributeStringValue ("ID");
					if (accountid.equals (id)) return trading_account;
				}
			}
			
			trading_account.gotoNextSibling ();
		}
		
		return null;
	}
	
	public synchronized void saveState (Writer writer) throws Exception
	{
		writer.write ("<OBrokerAccount>\r\n");

		int account_count = m_TradingAccounts.size ();
		for (int i=0; i<account_count; i++)
		{
			OTradingAccount account = m_TradingAccounts.get (i);
			account.saveState (writer);
		}
		
		writer.write ("</OBrokerAccount>\r\n");
		
		m_Modified = false;
	}
	
	public synchronized void requestOrder (OOrder order) throws Exception
	{
		// Matching opposite orders
		OOrder counter_order = matchOrder (order);
		// On a match the two orders point at each other and only the resting one is cancelled; the
		// new order is held back until the cancel or fill callback for the resting order arrives.
		if (counter_order != null)
		{
			counter_order.m_CounterOrder = order;
			order.m_CounterOrder = counter_order;
			
			doCancelOrder (counter_order);
			return;
		}
				
		// Sending to Broker
		doRequestOrder (order);
	}
	
	public synchronized void cancelOrder (OOrder order) throws Exception
	{
		doCancelOrder (order);
	}
	
	/**
	 * Matches an order with a nonzero ticket, the same tradable, exactly opposite size and no
	 * partner yet; a resting positive order needs a limit at least the new one's, a resting
	 * negative order at most. E.g. resting +10 at 105 matches a new -10 at 100 but not one at 110.
	 * First match in account and list order wins.
	 */
	private OOrder matchOrder (OOrder order) 
	{
		int trading_account_count = m_TradingAccounts.size ();
		for (int k=0; k<trading_account_count; k++)
		{
			OTradingAccount trading_account = m_TradingAccounts.get (k);
		
			int order_size = trading_account.m_Orders.size ();
			for (int i=0; i<order_size; i++)
			{
				OOrder counter_order = trading_account.m_Orders.get (i);
				
				if (counter_order.m_TicketID == 0) continue;
				if (counter_order.m_TradableID != order.m_TradableID) continue;
				if (counter_order.m_Size != -order.m_Size) continue;
				if (counter_order.m_CounterOrder != null) continue;
				
				// Zero sizes pass the size test but fall through both branches, so they never
				// match.
				if (counter_order.m_Size > 0)
				{
					if (counter_order.m_LimitPrice >= order.m_LimitPrice) 
						return counter_order;
				}
				else if (counter_order.m_Size < 0)
				{
					if (counter_order.m_LimitPrice <= order.m_LimitPrice) 
						return counter_order;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Each order with this ticket is reported to its own account. If it is still paired, the
	 * resting order was filled rather than cancelled, so its held-back partner is unlinked and
	 * sent to the broker.
	 */
	public synchronized void onOrderFilled (int ticketid, long tick)
	{
		int trading_account_count = m_TradingAccounts.size ();
		for (int k=0; k<trading_account_count; k++)
		{
			OTradingAccount trading_account = m_TradingAccounts.get (k);
		
			int order_size = trading_account.m_Orders.size ();
			for (int i=0; i<order_size; i++)
			{
				OOrder order = trading_account.m_Orders.get (i);
				if (order.m_TicketID == ticketid)
				{
					if (order.m_CounterOrder != null)
					{
						order.m_CounterOrder.m_CounterOrder = null;
						try { this.doRequestOrder (order.m_CounterOrder); }
						catch (Exception e) { e.printStackTrace (); }
					}
					
					order.m_TradingAccount.onOrderOK
						(
							ticketid,
							tick
						);			
				}
			}
		}
	}
	
	/**
	 * For each order with this ticket the owning account is told of the cancel; if it was the
	 * resting half of a pair made by requestOrder, both halves are then filled internally.
	 */
	public synchronized void onOrderCancelled (int ticketid, long tick)
	{
		int trading_account_count = m_TradingAccounts.size ();
		for (int k=0; k<trading_account_count; k++)
		{
			OTradingAccount trading_account = m_TradingAccounts.get (k);
		
			int order_size = trading_account.m_Orders.size ();
			for (int i=0; i<order_size; i++)
			{
				OOrder order = trading_account.m_Orders.get (i);
				if (order.m_TicketID == ticketid)
				{					
					order.m_TradingAccount.onOrderCancel 
						(
							ticketid,
							tick
						);
					
					// matched orders: fill both at the counter order's limit price
					if (order.m_CounterOrder != null)
					{
						// Both are unlinked first, so neither is sent to the broker on fill.
						OOrder counter_order = order.m_CounterOrder;
						order.m_CounterOrder = null;
						counter_order.m_CounterOrder = null;
						
						// Both fills carry the new order's limit times 1000: if a new -10 at 100
						// matched a resting +10 at 105, cancelling the resting order fills both at
						// 100, passed as 100000.
						onOrderFilled (order.m_TicketID, 
								OQuoteTick.makeTick 
									(
										OQuoteTick.ACCOUNT_ORDER_OK, 
										order.m_TradableID, 
										counter_order.m_LimitPrice * 1000));
						
						onOrderFilled (counter_order.m_TicketID,
								OQuoteTick.makeTick
									(
										OQuoteTick.ACCOUNT_ORDER_OK, 
										order.m_TradableID, 
										counter_order.m_LimitPrice * 1000));
					}
				}
			}
		}
	}
	
	public synchronized void closeOut ()
	{
		int trading_account_count = m_TradingAccounts.size ();
		for (int k=0; k<trading_account_count; k++)
		{
			OTradingAccount trading_account = m_TradingAccounts.get (k);		
			trading_account.closeOut ();
		}
	}
	
	public synchronized boolean hasAllClosedOut ()
	{
		int trading_account_count = m_TradingAccounts.size ();
		for (int k=0; k<trading_account_count; k++)
		{
			OTradingAccount trading_account = m_TradingAccounts.get (k);		
			if (!trading_account.hasClosedOut ()) return false;
		}
		
		return true;
	}
	
	/**
	 * Appends at the write position, adding a block when it lands on slot 0, then forwards the
	 * tick to the runtime. E.g. with offset 65536 and write position 131072, the adjusted position
	 * 65536 gives unit 1, slot 0, so a new block is added first.
	 */
	public synchronized void onTick (long tick)
	{
		long adjusted_pos = m_TickerWritePos - m_TickerOffset;				
		int unit = (int) (adjusted_pos / m_TickerUnitSize);
		int unit_pos = (int) (adjusted_pos % m_TickerUnitSize);
		if (unit_pos == 0)
		{
			m_TickerUnits.add (new long [m_TickerUnitSize]);
		}
		
		((long []) m_TickerUnits.get (unit)) [unit_pos] = tick;
		
		m_TickerWritePos ++;
		
		OAlvoDorRuntime.getInstance ().onTick (tick);
	}
	
	private synchronized long availableTickCount ()
	{
		return m_TickerWritePos - m_TickerReadPos;
	}
	
	private synchronized long nextTick ()
	{
		long adjusted_pos = m_TickerReadPos - m_TickerOffset;				
		int unit = (int) (adjusted_pos / m_TickerUnitSize);
		int unit_pos = (int) (adjusted_pos % m_TickerUnitSize);
		long tick = ((long []) m_TickerUnits.get (unit)) [unit_pos];

		m_TickerReadPos ++;

		// drop a block once it has been read completely
		if ((m_TickerReadPos % m_TickerUnitSize) == 0)
		{
			// Dropping index 0 while raising the offset by one block keeps position minus offset
			// on the same ticks; e.g. after reading position 65535 block 0 goes and the offset
			// becomes 65536.
			m_TickerUnits.remove (0);
			m_TickerOffset += m_TickerUnitSize;						
		}
		
		return tick;
	}
	
	/**
	 * Delivers only the ticks queued when it starts, each to every account before the next; the
	 * lock is taken per tick inside nextTick, so onTick can keep appending meanwhile. Returns
	 * false when nothing was queued.
	 */
	public boolean deliverTicks ()
	{
		long available_tick_count = availableTickCount ();
		if (available_tick_count == 0) return false;
		
		for (int i=0; i<available_tick_count; i++)
		{
			long nexttick = nextTick ();
			
			int trading_account_count = m_TradingAccounts.size ();
			for (int k=0; k<trading_account_count; k++)
			{
				OTradingAccount trading_account = m_TradingAccounts.get (k);
				trading_account.onTick (nexttick);		
			}
		}
		
		return true;
	}
	
	public void logout () throws Exception
	{
		doLogout ();
	}
	
	public synchronized void markModified() { m_Modified = true; }
	public synchronized boolean hasModified() { return m_Modified; }
}
