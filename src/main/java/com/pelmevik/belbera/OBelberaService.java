package com.pelmevik.belbera;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The service component of the belbera (cloud aggregated quotes) module.
 * Quotes delivered by the registered OBelberaServiceProvider instances are
 * buffered and published to the quote subscribers by a background thread.
 * 
 * @see	OBelberaServiceProvider
 */
public class OBelberaService implements Runnable
{
	// Singletons pattern - setup
	static OBelberaService g_Instance ;
	/**
	 * Created lazily on first call. Every provider in this module reaches the service through
	 * here.
	 */
	public static OBelberaService getInstance()
	{
		if ( g_Instance == null )
			g_Instance = new OBelberaService() ;
		return g_Instance ;
	}
	// ----------------------------
	
	boolean m_Live ;
	/**
	 * Read under the lock by the publishing thread on each loop pass, so shutDown() takes effect
	 * within about one 10 ms wait.
	 */
	public synchronized boolean isLive() { return m_Live ; }
	public synchronized void shutDown() { m_Live = false ; }
	
	/**
	 * Register order is kept. A provider registered twice appears twice until it is removed twice.
	 */
	ArrayList<OBelberaServiceProvider> m_ServiceProviders = new ArrayList<OBelberaServiceProvider>() ;
	/**
	 * A provider is missing from this map until it reports its exchanges. Until then
	 * listTradablesForProvider returns null for it.
	 */
	HashMap<OBelberaServiceProvider,int[]> m_ExchangesSupportedByProvider =
		new HashMap<OBelberaServiceProvider,int[]>() ;

	public synchronized void registerServiceProvider( OBelberaServiceProvider svc_provider )
		{ m_ServiceProviders.add( svc_provider ) ; }
	public synchronized void unregisterServiceProvider( OBelberaServiceProvider svc_provider )
		{ m_ServiceProviders.remove( svc_provider ) ; }
	/**
	 * Returns a snapshot, so callers can loop over it while providers register or unregister.
	 */
	public synchronized OBelberaServiceProvider[] listServiceProviders()
	{
		int n = m_ServiceProviders.size() ;
		OBelberaServiceProvider[] providers = new OBelberaServiceProvider[n] ;
		m_ServiceProviders.toArray( providers ); 
		return providers;
	}

	/**
	 * A later report from the same provider replaces the earlier one.
	 */
	public synchronized void onListExchanges(
			OBelberaServiceProvider svc_provider, int[] exchangeids )
	{
		m_ExchangesSupportedByProvider.put( svc_provider, exchangeids );
	}
	
	/**
	 * Called by lower level, to deliver quotes
	 * 
	 * @param svc_provider	The provider delivering the quotes
	 * @param quotecount	Number of quotes
	 * @param quotes		The quotes
	 */
	public synchronized void onQuotes( OBelberaServiceProvider svc_provider,
			int quotecount,	long[] quotes )
	{
		// Grow buffer if necessary
		if ( m_BufferedQuoteCount + quotecount > m_BufferedQuotes.length )
		{
			// Grows to the exact size needed and never shrinks. For example, 100 buffered plus 30
			// new gives a 130-long buffer.
			resizeBuffer( m_BufferedQuoteCount + quotecount ) ;
		}

		// Copy new quotes
		System.arraycopy( quotes, 0, m_BufferedQuotes,	m_BufferedQuoteCount, quotecount ) ;
		// The caller's array is copied first, so the caller may reuse it as soon as this returns.
		m_BufferedQuoteCount += quotecount ;
		
		// Wakes run() at once instead of after its 10 ms timeout.
		notifyAll(); // Wake up OBelberaService so that it will publish buffered quotes
	}
	
	/**
	 * Only the first m_BufferedQuoteCount entries are carried over. The rest are zero.
	 */
	private void resizeBuffer( int size )
	{
		long[] new_BufferedQuotes = new long[size] ;
		System.arraycopy( m_BufferedQuotes,0,new_BufferedQuotes,0,m_BufferedQuoteCount ) ;
		m_BufferedQuotes = new_BufferedQuotes ;
	}


	/**
	 * Works on a snapshot of providers. An exception from one provider stops the remaining ones
	 * from being updated.
	 */
	public void updateQuoteListForAllProviders() throws Exception
	{
		OBelberaServiceProvider[] providers = listServiceProviders();
		for ( int i=0; i<providers.length; i++ )
		{
			updateQuoteListForProvider( providers[i] );
		}
	}
	
	public void updateQuoteListForProvider( OBelberaServiceProvider provider ) throws Exception
	{
		// Null when the provider has not reported its exchanges yet: their report brings its list.
		int[] tradables = listTradablesForProvider(	provider ) ;	
		if ( tradables != null ) provider.updateQuoteList( tradables ) ;
	}
	
	/**
	 * Iterates through all subscribers and collects the list of tradables those are only supported
	 * by the given provider, which will be included in quote list of the provider
	 * <p>
	 * Note that if a subscriber requires a tradable with an exchange that is not a member
	 * of the given provider's exchange list, then it will not be included in the
	 * tradable list of the given provider. However; if it related to other providers'
	 * exchange list, then it will be included in the quote list of the other providers.  
	 * @param provider	The provider
	 * @return			The tradables for the provider, or null if its exchanges are unknown
	 */
	private synchronized int[] listTradablesForProvider( OBelberaServiceProvider provider )
	{
		int[] exchanges_supported_by_provider = m_ExchangesSupportedByProvider.get( provider ) ;
		if ( exchanges_supported_by_provider == null )
			return null ;

		// Subscribers are queried while the service lock is held.
		int n = m_QuoteSubscribers.size() ;
		ArrayList list = new ArrayList() ;
		for ( int i = 0; i < n ; i++ )
		{
			WeakReference weakref = m_QuoteSubscribers.get(i) ;
			IBelberaServiceSubscriber subscriber =
				(IBelberaServiceSubscriber) weakref.get();
			if ( subscriber == null )
				continue ;

			int[] subscriber_tradables = subscriber.listSubscribedTradables() ;
			for ( int j = 0; j < subscriber_tradables.length; j++ )
			{
				// Zero entries are skipped. The exchange id is bits 16 to 23, so 0x05123456 gives
				// 0x12.
				if ( subscriber_tradables[j] == 0 )
					continue ;

				// Check if tradable's exchange is belongs to the given provider
				int exchangeid = com.pelmevik.common.OTradable.getExchangeIDFromTradableID( subscriber_tradables[j] ) ;
				boolean is_in = false ;
				for ( int k = 0; k < exchanges_supported_by_provider.length; k++ )
				{
					if ( exchangeid == exchanges_supported_by_provider[k] )
					{
						is_in = true ;
						break ;
					}
				}
				
				// Add tradable to the list
				if ( is_in )
				{
					// Each tradable is kept once, in order of first appearance, even when several
					// subscribers ask for it.
					Integer itradable = new Integer(subscriber_tradables[j]) ;
					if ( ! list.contains( itradable ) ) {
						list.add( itradable );
					}
				}
			}
		}

		// List of Integers -> array of ints
		int[] tradables_for_provider = new int[list.size()] ;
		for ( int i = 0; i < tradables_for_provider.length; i++ )
		{
			tradables_for_provider[i] = ((Integer)list.get(i)).intValue() ;
		}
		return tradables_for_provider ;
	}

	/**
	 * Every subscriber goes here. Only those wanting quotes also go in m_QuoteSubscribers.
	 */
	ArrayList<WeakReference> m_ServiceSubscribers =
		new ArrayList<WeakReference>() ;
	ArrayList<WeakReference> m_QuoteSubscribers =
		new ArrayList<WeakReference>() ;
	
	/**
	 * Add a new subscriber
	 * 
	 * @param svc_subscriber The subscriber
	 */
	public synchronized void subscribeService( IBelberaServiceSubscriber svc_subscriber )
	{
		// wantsQuotes() is read only once, at subscription. The two lists hold separate weak
		// references to the same object.
		WeakReference ref = new WeakReference( svc_subscriber ) ;
		m_ServiceSubscribers.add( ref );
		
		if ( svc_subscriber.wantsQuotes() )
		{
			WeakReference qref = new WeakReference( svc_subscriber ) ;
			m_QuoteSubscribers.add( qref ) ;
		}
		try { updateQuoteListForAllProviders() ; } catch ( Exception e ) { e.printStackTrace() ; }
	}
	
	int m_BufferedQuoteCount ;
	long[] m_BufferedQuotes = new long[0] ;

	/**
	 * Delivers collected quotes to all subscribers
	 */
	public synchronized void publishQuotes()
	{
		// Subscribers are never called with zero quotes.
		if ( m_BufferedQuoteCount == 0 )
			return ;
		
		boolean has_removed_subscribers = false ;
		int n = m_QuoteSubscribers.size() ;
		// Runs backwards so that remove(i) does not shift entries that have not been visited yet.
		for ( int i = n-1; i >=0 ; i-- )
		{
			WeakReference weakref = m_QuoteSubscribers.get(i);
			IBelberaServiceSubscriber subscriber =
				(IBelberaServiceSubscriber) weakref.get();
			if ( subscriber != null )
			{
				// Only the first m_BufferedQuoteCount entries are valid. The array is the shared
				// buffer that the next onQuotes reuses, so anything kept must be copied. The call
				// runs with the service lock held.
				subscriber.onQuotes( m_BufferedQuoteCount, m_BufferedQuotes ) ;
			}
			else
			{
				m_QuoteSubscribers.remove( i ) ;
				has_removed_subscribers = true ;
			}
		}
		// Quotes are dropped after one pass, including when no quote subscriber is left.
		m_BufferedQuoteCount = 0 ;
		
		if ( has_removed_subscribers )
		{
			// The service list is swept only after a cleared quote subscriber was found.
			clearRemovedSubscribers();
		}
	}

	private void clearRemovedSubscribers()
	{
		int n = m_ServiceSubscribers.size() ;
		for ( int i = n-1; i >=0 ; i-- )
		{
			WeakReference weakref = m_ServiceSubscribers.get(i);
			IBelberaServiceSubscriber subscriber =
				(IBelberaServiceSubscriber) weakref.get();
			if ( subscriber == null )
				m_ServiceSubscribers.remove( i ) ;
		}
	}
	
	
/**************** Implement Runnable  ***************/

	public void init()
	{
		// Set before the thread starts so the loop does not exit on its first check.
		m_Live = true ;
		Thread t = new Thread( this ) ;
		t.start();
	}
	
	public void run()
	{
		while ( isLive() )
		{
			publishQuotes();

			try
			{
				synchronized(this)
				{
					// wait releases the lock so providers can deliver quotes. The timeout makes
					// the loop check isLive() again even without a notify.
					wait(10) ;
				}
			}
			catch (InterruptedException e) { }
		}
	}
	
}
