/*
 * Keeps one broker account's holdings, pending orders and queues of recently completed and
 * cancelled orders, and sends order requests for that account. Outgoing requests wrap an order's
 * XML in a sendOrder or cancelOrder element and pass it to the shared ODeskBrokerService under the
 * key brokerID/username. Incoming account messages are parsed, and their root tag picks which list
 * to refresh, with this object acting as the factory for the child entities. Holdings and pending
 * orders are replaced whole on each update, while completed and cancelled orders pile up until a
 * read method drains them. The list methods are synchronized, so message delivery and readers
 * share the lists under this object's lock.
 */
package com.pelmevik.broker;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IXMLEntity;
import com.pelmevik.common.OHolding;
import com.pelmevik.common.OOrder;
import com.pelmevik.common.OXMLCollection;
import com.pelmevik.deskbroker.IDeskBrokerServiceSubscriber;
import com.pelmevik.deskbroker.ODeskBrokerService;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class OBrokerAccountInstance implements IDeskBrokerServiceSubscriber, IXMLEntity 
{
    /**
     * OBrokerAccountManager sets these three fields directly, from the same package, before it
     * subscribes the instance; brokerID + "/" + username is the account key used for sending, for
     * listAccounts and for filtering incoming messages.
     */
    String m_BrokerID;
    String m_Username;
    String m_Password;
    
    /**
     * The holdings and pending lists are snapshots replaced by each update; the completed and
     * cancelled lists act as queues that updates append to and the read methods empty.
     */
    ArrayList   m_Holdings = new ArrayList();                    // OHolding[]
    ArrayList   m_PendingOrders = new ArrayList();               // OOrder[]
    ArrayList   m_RecentlyCompletedOrders = new ArrayList();
    ArrayList   m_RecentlyCancelledOrders = new ArrayList();

    public String getBrokerID()
    {
        return m_BrokerID;
    }

    public String getUsername()
    {
        return m_Username;
    }

    public String getPassword()
    {
        return m_Password;
    }

    /**
     * The message is "<sendOrder>\n", then the order's own XML, then "</sendOrder>". Nothing comes
     * back from this call, and the order's outcome appears only through later account messages. It
     * touches no list, so it is not synchronized.
     */
    public void sendOrder( OOrder order ) throws Exception
    {
        StringWriter writer = new StringWriter();
        
        writer.write( "<sendOrder>\n" );
        
        order.save( writer );
        
        writer.write( "</sendOrder>" );
        
        String msg = writer.toString();

        ODeskBrokerService.getInstance().sendAccountMessage( m_BrokerID+"/"+m_Username, msg );
    }
    
    /**
     * Builds the same envelope as sendOrder under a cancelOrder tag, with a trailing newline.
     */
    public void cancelOrder( OOrder order ) throws Exception
    {
        StringWriter writer = new StringWriter();
        
        writer.write( "<cancelOrder>\n" );
        
        order.save( writer );
        
        writer.write( "</cancelOrder>\n" );
        
        String msg = writer.toString();

        ODeskBrokerService.getInstance().sendAccountMessage( m_BrokerID+"/"+m_Username, msg );  
    }
    
    public synchronized OOrder[] listPendingOrders()
    {
        int n = m_PendingOrders.size();
        // Passing an array of exactly the list's size makes toArray fill that array, so callers
        // get a separate array that later updates won't resize; an empty list gives a zero-length
        // array.
        OOrder[] orders = new OOrder[n];
        m_PendingOrders.toArray( orders );
        return orders;
    }

    public synchronized OHolding[] listHoldings()
    {
        int n = m_Holdings.size();
        OHolding[] holdings = new OHolding[n];
        m_Holdings.toArray( holdings );
        return holdings;
    }
    
    /**
     * Copying and clearing happen under one lock, so an order appended by a concurrent update is
     * never lost between the two steps. Each order is handed out once, and a second caller sees
     * only what arrived after the first read.
     */
    public synchronized OOrder[] readRecentlyCompletedOrders()
    {
        int n = m_RecentlyCompletedOrders.size();
        OOrder[] orders = new OOrder[n];
        m_RecentlyCompletedOrders.toArray( orders );
        m_RecentlyCompletedOrders.clear();
        return orders;
    }

    public synchronized OOrder[] readRecentlyCancelledOrders()
    {
        int n = m_RecentlyCancelledOrders.size();
        OOrder[] orders = new OOrder[n];
        m_RecentlyCancelledOrders.toArray( orders );
        m_RecentlyCancelledOrders.clear();
        return orders;
    }

    
    /**
     * Replaces the holdings with the incoming list's elements; an empty input leaves no holdings,
     * and the input list itself is not kept.
     */
    public synchronized void updateHoldings( ArrayList holdings )
    {
        m_Holdings.clear();
        
        int n = holdings.size();
        for ( int i=0; i<n; i++ )
            m_Holdings.add( holdings.get( i ) );
    }
    
    public synchronized void updatePendingOrders( ArrayList pending_orders )
    {
        m_PendingOrders.clear();
        
        int n = pending_orders.size();
        for ( int i=0; i<n; i++ )
            m_PendingOrders.add( pending_orders.get( i ) );
    }
    
    /**
     * Appends rather than replaces, so completed orders collect until readRecentlyCompletedOrders
     * takes them; the same order delivered twice is kept twice.
     */
    public synchronized void updateRecentlyCompletedOrders( ArrayList recently_completed_orders )
    {
        int n = recently_completed_orders.size();
        for ( int i=0; i<n; i++ )
            m_RecentlyCompletedOrders.add( recently_completed_orders.get( i ) );
    }
    
    public synchronized void updateRecentlyCancelledOrders( ArrayList recently_cancelled_orders )
    {
        int n = recently_cancelled_orders.size();
        for ( int i=0; i<n; i++ )
            m_RecentlyCancelledOrders.add( recently_cancelled_orders.get( i ) );
    }
    
    
    
    // IDeskBrokerServiceSubscriber
    public String[] listAccounts()
    {
        // The array has one entry because each instance serves a single account, and its format
        // must match the key checked in onAccountMessage.
        String[] accounts = new String[1];
        accounts[0] = m_BrokerID+"/"+m_Username;
        
        return accounts;
    }

    // IDeskBrokerServiceSubscriber
    public void onAccountMessage( String account, String msg )
    {
        // Messages addressed to any other account key are dropped before any parsing.
        if ( !account.equals( m_BrokerID+"/"+m_Username ) ) return;

        try
        {
            ODOM dom = new ODOM();
            // The message is a fragment whose root element name decides which list it refreshes; a
            // root tag matching none of the four below is silently ignored.
            dom.createFromFragment( msg );

            XMLCursor cursor = dom.newCursor();

            String tag = cursor.getElementNameString();

            if ( tag.equals( "ArrayListHoldings" ) )
            {
                // Passing this makes createChild the factory for child elements, so OHolding and
                // OOrder tags become new entities.
                ArrayList holdings = OXMLCollection.createArrayList( this, cursor );
                updateHoldings( holdings );
            }
            else if ( tag.equals( "ArrayListPendingOrders" ) )
            {
                ArrayList pending_orders = OXMLCollection.createArrayList( this, cursor );
                updatePendingOrders( pending_orders );            
            }
            else if ( tag.equals( "ArrayListCompletedOrders" ) )
            {
                ArrayList completed_orders = OXMLCollection.createArrayList( this, cursor );
                updateRecentlyCompletedOrders( completed_orders );
            }
            else if ( tag.equals( "ArrayListCancelledOrders" ) )
            {
                ArrayList cancelled_orders = OXMLCollection.createArrayList( this, cursor );
                updateRecentlyCancelledOrders( cancelled_orders );            
            }
        }
        catch ( Exception e ) { e.printStackTrace(); }           
    }

    
    // IXMLEntity
    public String getElementTag() throws Exception
    {
        return "OBrokerAccountInstance";
    }

    // IXMLEntity
    public void load( XMLCursor element ) throws Exception
    {
        // Do Nothing
    }

    // IXMLEntity
    public void save( Writer writer ) throws Exception
    {
        // Do Nothing        
    }

    // IXMLEntity
    public IXMLEntity createChild( String tag ) throws Exception
    {
        // Maps the child tags found in account messages to fresh empty entities; any other tag
        // gives null.
        if      ( tag.equals( "OHolding" ) ) return new OHolding();
        else if ( tag.equals( "OOrder"   ) ) return new OOrder();
        else
            return null;
    }
}
