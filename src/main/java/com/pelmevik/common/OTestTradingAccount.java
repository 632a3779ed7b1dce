/*
 * Simulates a trading account by filling its own pending limit orders against quotes from the
 * Belbera service. Fills change cloned holdings and per-currency cash in m_UpdatedHoldings and are
 * logged as completed orders. update then passes completed, cancelled and still-pending orders,
 * with those holdings, to updateAccount and re-clones the holdings. The set of tradables it wants
 * quotes for is recomputed from pending orders and holdings after each order change and update.
 * onQuotes and update are both synchronized on the account, so a fill never interleaves with an
 * update.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.catalog.OTradableCatalog;
import com.pelmevik.belbera.IBelberaServiceSubscriber;
import com.pelmevik.belbera.OBelberaService;

import java.io.Writer;
import java.util.ArrayList;

public class OTestTradingAccount extends OTradingAccount implements ITradingAccount, IBelberaServiceSubscriber
{
    /**
     * Tradable IDs to receive quotes for, padded with zeros after the used entries. It stays null
     * until instantiate runs, and reinstantiate uses that null as its test.
     */
    int[] m_SubscribedTradables;
    /**
     * Last QT_TIMESTAMP value seen. processQuote sets it, and nothing else in this class reads it.
     */
    int m_Now;
    
    /**
     * Orders filled since the last update, drained by update.
     */
    ArrayList m_RecentlyCompletedOrders = new ArrayList();
    ArrayList m_RecentlyCancelledOrders = new ArrayList();
    /**
     * Working copies of the holdings, cash included, that fills change. update hands them on and
     * then reseeds them as fresh clones of m_Holdings.
     */
    ArrayList m_UpdatedHoldings = new ArrayList();
    
    public OTestTradingAccount(ISession session)
    {
        super(session);
    }
    
    @Override
    public void instantiate() throws Exception
    {
        // Computed first so m_SubscribedTradables is non-null before the account subscribes.
        recomputeSubscribedTradables();
        
        // Seed the working list with clones of the current holdings unless it holds copies already.
        if (m_UpdatedHoldings.size()==0)
        {
            // Holds clones rather than the holdings themselves, so fills leave m_Holdings
            // untouched until update passes the changes on.
            for(int i=0; i<m_Holdings.size(); i++)
            {
                OHolding holding = (OHolding)m_Holdings.get(i);
                m_UpdatedHoldings.add(holding.newClone());
            }
        }
        OBelberaService.getInstance().subscribeService(this);
    }
    
    /**
     * A loaded account subscribes here; one that is subscribed already stays so.
     */
    @Override
    public void reinstantiate() throws Exception
    {
        if (m_SubscribedTradables==null)
            instantiate();
    }
    
    @Override
    public String getElementTag() throws Exception
    {
        return "OTestTradingAccount";
    }
    
    @Override
    public synchronized void sendOrder(OOrder order)
        throws Exception
    {
        // Recomputed after the base class has handled the order, so the subscription reflects the
        // resulting order list.
        super.sendOrder(order);
        
        // Recompute the subscription.
        recomputeSubscribedTradables();
    }
    
    @Override
    public synchronized void cancelOrder(OOrder order)
        throws Exception
    {
        super.cancelOrder(order);
        // Logged so the next update reports the cancellation.
        m_RecentlyCancelledOrders.add(order);
        
        // Recompute the subscription.
        recomputeSubscribedTradables();
    }
    
    /**
     * update()
     * Pushes the orders and holdings changed by the quotes since the last call to the account.
     */
    @Override
    public synchronized void update()
    {
        // Only fills and cancellations trigger an update. Last-sale price changes alone, which
        // touch m_Holdings directly, do not.
        if (m_RecentlyCompletedOrders.size()==0 && 
            m_RecentlyCancelledOrders.size()==0)
            return; // Nothing to update.
        
        // Collect the orders that are still pending.
        int new_pending_count = 0;
        int pending_orders_count = m_PendingOrders.size();
        // Two passes: one counts and one fills an exactly sized array. Completed orders stay in
        // m_PendingOrders but are left out, so three orders of which one filled give an array of
        // two.
        for(int i=0; i<pending_orders_count; i++)
        {
            OOrder order = (OOrder)m_PendingOrders.get(i);
            if (order.m_Status==OOrder.STATUS_PENDING)
                new_pending_count++;
        }
        
        OOrder[] pending_orders = new OOrder[new_pending_count];
        int pending_index = 0;
        for(int i=0; i<pending_orders_count; i++)
        {
            OOrder order = (OOrder)m_PendingOrders.get(i);
            if (order.m_Status==OOrder.STATUS_PENDING)
                pending_orders[pending_index++] = order;
        }
        
        OOrder[] recently_completed_orders = new OOrder[m_RecentlyCompletedOrders.size()];
        m_RecentlyCompletedOrders.toArray(recently_completed_orders);
        // Both logs are copied and cleared before updateAccount runs, so each order is reported
        // once.
        m_RecentlyCompletedOrders.clear();
        
        OOrder[] recently_cancelled_orders = new OOrder[m_RecentlyCancelledOrders.size()];
        m_RecentlyCancelledOrders.toArray(recently_cancelled_orders);
        m_RecentlyCancelledOrders.clear();
        
        OHolding[] updated_holdings = new OHolding[m_UpdatedHoldings.size()];
        m_UpdatedHoldings.toArray(updated_holdings);
        
        updateAccount(recently_completed_orders, recently_cancelled_orders, pending_orders, updated_holdings);
        
        recomputeSubscribedTradables();
        // Cleared and rebuilt after updateAccount, so the next fills start from clones of whatever
        // holdings the account now has.
        m_UpdatedHoldings.clear();
        
        // Create snapshots of the current holdings.
        for(int i=0; i<m_Holdings.size(); i++)
        {
            OHolding holding = (OHolding)m_Holdings.get(i);
            m_UpdatedHoldings.add(holding.newClone());
        }
    }
    
    /**
     * Recompute the subscription for this trading account.
     */
    private synchronized void recomputeSubscribedTradables()
    {
        int pending_order_size = m_PendingOrders.size();  //order
        int holding_size = m_Holdings.size(); //holdings
        
        int count = 0;
        // Each order and each holding adds at most one ID, so their sum bounds the count. The
        // array only grows and never shrinks.
        int maxtradables = pending_order_size + holding_size;
        if (m_SubscribedTradables==null || m_SubscribedTradables.length< maxtradables)
        {
            m_SubscribedTradables = new int[maxtradables];
        }
        
        // Start from an empty subscription.
        for(int i=0; i<m_SubscribedTradables.length; i++)
            m_SubscribedTradables[i] = 0;
        
        // Clearing first means isSubscribed, which scans the whole array, sees only IDs added in
        // this pass, so each tradable appears once. For example, two orders and one holding all on
        // tradable 7 give {7, 0, 0}.
        for(int i=0; i<pending_order_size; i++)
        {
            OOrder order = (OOrder)m_PendingOrders.get(i);
            if (isSubscribed(order.m_TradableID)==false)
                m_SubscribedTradables[count++] = order.m_TradableID;
        }
        
        for(int i=0; i<holding_size; i++)
        {
            OHolding holding = (OHolding)m_Holdings.get(i);
            if (isSubscribed(holding.m_TradableID)==false)
                m_SubscribedTradables[count++] = holding.m_TradableID;
        }
        
        // Every slot after the last used one is left at zero.
        for(int i=count; i<m_SubscribedTradables.length; i++)
            m_SubscribedTradables[i] = 0;
    }
    
    private boolean isSubscribed(int tradableid)
    {
        for(int i=0; i<m_SubscribedTradables.length; i++)
        {
            if (tradableid==m_SubscribedTradables[i])
                return true;
        }
        
        return false;
    }
    
    @Override
    public synchronized int[] listSubscribedTradables()
    {
        // Returns the array itself, trailing zeros included.
        return m_SubscribedTradables;
    }
    
    
    // ========================
    // IBelberaServiceSubscriber
    // ========================
    @Override
    public boolean wantsQuotes()
    {
        return true;
    }
    
     
    /**
     * Each quote is handled on its own, so one that throws is printed and skipped and the rest
     * still run. Quotes come on the Belbera service's thread, fills under the account lock that
     * update() takes on the task's.
     */
    @Override
    public synchronized void onQuotes(int quotecount, long[] quotes)
    {
        // The loop is bounded by quotecount, not quotes.length, so only the first quotecount
        // entries are read.
        for(int i=0; i<quotecount; i++)
        {
            try
            {
                processQuote(quotes[i]);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    
    
    private void processQuote(long quote) throws Exception
    {
        // Timestamps only set m_Now. Last-sale, bid and ask ticks go to their handlers, and any
        // other type is ignored.
        int type = OQuoteTick.getType(quote);
        
        switch(type)
        {    
            case OQuoteTick.QT_TIMESTAMP:
            {
                m_Now = OQuoteTick.getValue(quote);
                break;
            }
            
            case OQuoteTick.QT_LASTSALE:
            {
                onLastSale(OQuoteTick.getTradableID(quote), OQuoteTick.getValue(quote));
                break;
            }
            
            case OQuoteTick.QT_BID:
            {
                onBid(OQuoteTick.getTradableID(quote), OQuoteTick.getValue(quote));
                break;
            }
            
            case OQuoteTick.QT_ASK:
            {
                onAsk(OQuoteTick.getTradableID(quote), OQuoteTick.getValue(quote));
                break;
            }
            
            default:
                break;
        }
    }

    
    private void onBid(int tradableid, int value) throws Exception
    {
        // Quote values carry prices in thousandths: 12050 becomes 12.05.
        double bidprice = (double)value * 0.001;
        int pending_orders_count = m_PendingOrders.size();
        for(int i=0; i<pending_orders_count; i++)
        {
            OOrder order = (OOrder)m_PendingOrders.get(i);
            // A bid fills each pending sell order (negative size) on the tradable whose limit it
            // meets. A sell limited at 12.0 fills on a bid of 12.05, at the bid price rather than
            // the limit.
            if (order.m_Status==OOrder.STATUS_PENDING && order.m_TradableID==tradableid && 
                order.m_Size<0 &&  /* for sell orders only */
                bidprice>=order.m_LimitPrice)
            {
                order.m_Status = OOrder.STATUS_COMPLETED;
                
                // Recently completed orders log.
                m_RecentlyCompletedOrders.add(order);
                
                // Collect the change in holding - held for a holding update on the next iteration.
                this.changeHolding(order, bidprice);
            }
        }
    }

    private void onAsk(int tradableid, int value) throws Exception
    {
        double askprice = (double)value * 0.001;
        int pending_orders_count = m_PendingOrders.size();
        for(int i=0; i<pending_orders_count; i++)
        {
            OOrder order = (OOrder)m_PendingOrders.get(i);
            // The mirror of onBid: an ask at or below the limit fills every pending buy (positive
            // size) on the tradable, at the ask price.
            if (order.m_Status==OOrder.STATUS_PENDING && order.m_TradableID==tradableid && 
                order.m_Size>0 &&  /* for buy orders only */
                askprice<=order.m_LimitPrice)
            {
                order.m_Status = OOrder.STATUS_COMPLETED;
                
                // Recently completed orders log.
                m_RecentlyCompletedOrders.add(order);
                
                // Collect the change in holding - held for a holding update on the next iteration.
                this.changeHolding(order, askprice);
            }
        }
    }

    /**
     * Changes only the last-sale price on the live m_Holdings, not on the clones, and gives update
     * nothing to report.
     */
    private void onLastSale(int tradableid, int value)
    {
        // Update holdings for performance calculation.
        int holdings_count = m_Holdings.size();
        
        double price = (double)value*0.001;
        
        for(int i=0; i<holdings_count; i++)
        {
            OHolding holding = (OHolding)m_Holdings.get(i);
            if (holding.m_TradableID==tradableid)
            {
                holding.m_LastSalePrice = price;
            }
        }
    }
    
    /**
     * Applies a fill to the working holding for its tradable, creating one if none exists. It then
     * moves the opposite cash amount in the tradable's currency, looked up in OTradableCatalog.
     * Buying 50 at 13.0 takes 650 off cash, and selling 50 adds 650.
     */
    private void changeHolding(OOrder completed_order, double price) throws Exception
    {
        double cashchange = 0;
        
        int tradableid = completed_order.m_TradableID;
        
        int holdings_count = m_UpdatedHoldings.size();
        for(int i=0; i<holdings_count; i++)
        {
            OHolding holding = (OHolding)m_UpdatedHoldings.get(i);
            if (holding.m_TradableID==tradableid)
            {
                holding.m_LastSalePrice = price;
                
                // Weighted average cost. Example: 100 held at 10.0 plus a buy of 50 at 13.0 gives
                // (1000 + 650) / 150 = 11.0. An order that only reduces the position keeps the cost.
                if ((holding.m_Position>=0) == (completed_order.m_Size>=0) ||
                    Math.abs(completed_order.m_Size) > Math.abs(holding.m_Position))
                    holding.m_AveragePrice = 
                        (holding.m_Position*holding.m_AveragePrice + completed_order.m_Size*price)/(holding.m_Position + completed_order.m_Size);
                // Reducing a position keeps the average cost: 100 held at 10.0, after selling 40,
                // leaves 60 at 10.0. Closing exactly to zero also skips the formula, so its zero
                // divisor is not reached in that case, and the cost is then reset to 0.
                holding.m_Position += completed_order.m_Size;
                if (holding.m_Position == 0) holding.m_AveragePrice = 0;
                
                cashchange = -(completed_order.m_Size*price);
                changeCashHolding(OTradableCatalog.getInstance().getCurrency(tradableid),cashchange);
                return;
            }
        }
        
        // No holding exists - create a new holding.
        OHolding newholding = new OHolding();
        // A new holding takes the fill price as both its average cost and its last sale.
        newholding.m_AveragePrice = price;
        newholding.m_LastSalePrice = price;
        newholding.m_Position = completed_order.m_Size;
        newholding.m_TradableID = tradableid;
        m_UpdatedHoldings.add(newholding);
        
        cashchange = -(completed_order.m_Size*price);
        changeCashHolding(OTradableCatalog.getInstance().getCurrency(tradableid),cashchange);
    }
    
    /**
     * Cash holdings are keyed by the currency's tradable ID and carry only a position. A missing
     * one starts at the change itself, so a first sale of 50 at 13.0 creates cash of 650.
     */
    private void changeCashHolding(int currency_tradableid, double cashvalue)
    {
        int updated_holdings_count = m_UpdatedHoldings.size();
        for(int i=0; i<updated_holdings_count; i++)
        {
            OHolding holding = (OHolding)m_UpdatedHoldings.get(i);
            if (holding.m_TradableID==currency_tradableid)
            {
                holding.m_Position += cashvalue;
                return;
            }
        }
        
        // If we reach here, there is no cash holding for the currency. Create one.
        OHolding newholding = new OHolding();
        newholding.m_TradableID = currency_tradableid;
        newholding.m_Position = cashvalue;
        m_UpdatedHoldings.add(newholding);
    }
        
    
    // ==================
    // IXMLEntity
    // ==================
    
    @Override
    public void load(XMLCursor element) throws Exception
    {
        // The base class reads the element first. Only the three working lists are picked out
        // here, and each one found replaces the list built by its field initializer.
        super.load(element);
        
        // For each collection, iterate over, create the items and store them.
        XMLCursor collection = element.getChild(0);
        while(!collection.isNull())
        {
            if (collection.isElement())
            {
                String tag = collection.getElementNameString();
                if (tag.equals("ArrayListUpdatedHoldings"))
                    m_UpdatedHoldings = OXMLCollection.createArrayList(this, collection);
                else if (tag.equals("ArrayListRecentlyCancelledOrders"))
                    m_RecentlyCancelledOrders = OXMLCollection.createArrayList(this, collection);
                else if (tag.equals("ArrayListRecentlyCompletedOrders"))
                    m_RecentlyCompletedOrders = OXMLCollection.createArrayList(this, collection);
            }
            
            collection.gotoNextSibling();
        }
    }
    
    @Override
    public void save(Writer writer) throws Exception
    {
        // The five lists are written in a fixed order inside one OTestTradingAccount element.
        // m_SubscribedTradables and m_Now are not written.
        writer.write("<"+getElementTag()+">");
        
        OXMLCollection.writeArrayList(m_Holdings, "ArrayListHoldings", writer);
        OXMLCollection.writeArrayList(m_PendingOrders, "ArrayListPendingOrders", writer);
        OXMLCollection.writeArrayList(m_UpdatedHoldings, "ArrayListUpdatedHoldings", writer);
        OXMLCollection.writeArrayList(m_RecentlyCancelledOrders, "ArrayListRecentlyCancelledOrders", writer);
        OXMLCollection.writeArrayList(m_RecentlyCompletedOrders, "ArrayListRecentlyCompletedOrders", writer);
        
        writer.write("</"+getElementTag()+">");
    }
}
