/*
 * Brokers tape loads and saves between subscribers and providers. Providers register and then
 * report the exchanges they serve. A request maps a tradable id to its exchange and goes to that
 * exchange's provider, while the subscriber waits in m_Requests under a string key. The matching
 * provider callback then notifies all waiting subscribers and clears the key. The cache hooks
 * store nothing and find nothing, so every load reaches a provider.
 */
package com.pelmevik.solleren;

import com.pelmevik.common.OTradable;

import java.util.ArrayList;
import java.util.HashMap;

public class 
OSolleRenService
{
	/**
	 * Created on the first getInstance call and shared by all providers and subscribers.
	 */
	public static OSolleRenService
		g_Instance;
	
	public static OSolleRenService
	getInstance()
	{
		if(g_Instance==null)g_Instance=new OSolleRenService();
		return g_Instance;
	}
	
	/**
	 * Kept in step with the map below: this one maps a provider to its reported exchanges, and the
	 * other routes each exchange to the provider that reported it last.
	 */
	HashMap<OSolleRenServiceProvider,int[]>
		m_ExchangesSupportedByProvider;
	HashMap<Integer,OSolleRenServiceProvider>
		m_ProviderFromExchange;
	
	ArrayList<OSolleRenServiceProvider>
	m_ServiceProviders;
	
	/**
	 * Key forms for tradable 1201 and expression "ma" are "1201" for a load, "1201:ma" for a
	 * computed load and "S1201:ma" for a save; the S prefix keeps saves apart from loads.
	 */
	HashMap<String,ArrayList<ISolleRenServiceSubscriber>>
		m_Requests;
	
	public OSolleRenService()
	{
		m_ServiceProviders=new ArrayList();
		m_ExchangesSupportedByProvider=new HashMap();
		m_ProviderFromExchange=new HashMap();
		
		m_Requests=new HashMap();
	}
	
	public synchronized void
	registerServiceProvider(OSolleRenServiceProvider svc_provider)
	{
		/// Lets just add
		m_ServiceProviders.add(svc_provider);
	}
	
	public synchronized void 
	unregisterServiceProvider(OSolleRenServiceProvider svc_provider)
	{
		m_ServiceProviders.remove(svc_provider);
		int[] exchangeids=m_ExchangesSupportedByProvider.remove(svc_provider);
		if(exchangeids!=null)
		{
			for(int i=0;i<exchangeids.length;i++)
			{
				// Removes the route only if it still points here, so an exchange that another
				// provider claimed later keeps that provider's route.
				if(m_ProviderFromExchange.get(new Integer(exchangeids[i]))==svc_provider)
					m_ProviderFromExchange.remove(new Integer(exchangeids[i]));
			}
		}
	}
	
	public synchronized OSolleRenServiceProvider[]
	listServiceProviders()
	{
		int n=m_ServiceProviders.size();
		OSolleRenServiceProvider[] providers=new OSolleRenServiceProvider[n];
		m_ServiceProviders.toArray(providers);
		
		return providers;
	}
	
	public synchronized void 
	onListExchanges(OSolleRenServiceProvider svc_provider,int[] exchangeids)
	{
		m_ExchangesSupportedByProvider.put(svc_provider,exchangeids);
		for(int i=0;i<exchangeids.length;i++)
		{
			m_ProviderFromExchange.put(new Integer(exchangeids[i]),svc_provider);
		}
	}
	
	public synchronized OSolleRenServiceProvider
	findServiceProvider(int exchangeid)
	{
		// Null when no provider has listed the exchange.
		return m_ProviderFromExchange.get(new Integer(exchangeid));
	}
	
	/**
	 * A cached path answers the subscriber at once. Otherwise the provider is asked, and the
	 * subscriber waits under the tradable's key until onLoadedSolleRen.
	 */
	public synchronized void 
	loadSolleRen(int tradableid,ISolleRenServiceSubscriber subscriber)
	throws Exception
	{
		String path=this.getCachedSolleRen(tradableid);
		if(path!=null)
		{
			subscriber.onLoadedSolleRen(tradableid,path);
			return;
		}
		
		int exchangeid=OTradable.getExchangeIDFromTradableID(tradableid);
		OSolleRenServiceProvider provider=this.findServiceProvider(exchangeid);
		// A null provider makes this throw NullPointerException before the subscriber is queued.
		// The request goes out before queuing, but the callbacks are also synchronized on this
		// service, so a reply on another thread waits until the subscriber is in the list.
		provider.loadSolleRen(tradableid);
		
		// A repeat request for the same tradable is sent again and its subscriber appended; the
		// first reply notifies both and removes the key.
		ArrayList<ISolleRenServiceSubscriber> list= m_Requests.get(Integer.toString(tradableid));
		if(list!=null)
		{
			list.add(subscriber);
		}
		else
		{
			list=new ArrayList<ISolleRenServiceSubscriber>();
			list.add(subscriber);
			m_Requests.put(Integer.toString(tradableid),list);
		}
	}
	
	/**
	 * Works like loadSolleRen, but the key joins the tradable and the expression, so each
	 * expression waits separately.
	 */
	public synchronized void 
	loadComputedTape(int base_tradableid,String expression,ISolleRenServiceSubscriber subscriber)
		throws Exception
	{
		String path=this.getCachedComputedTape(base_tradableid,expression);
		if(path!=null)
		{
			subscriber.onLoadedComputedTape(base_tradableid, expression,path);
			return;
		}
		
		int exchangeid=OTradable.getExchangeIDFromTradableID(base_tradableid);
		OSolleRenServiceProvider provider=this.findServiceProvider(exchangeid);
		provider.loadComputedTape(base_tradableid,expression);

		ArrayList<ISolleRenServiceSubscriber> list=m_Requests.get(Integer.toString(base_tradableid)+":"+expression);
		if(list!=null)
		{
			list.add(subscriber);
		}
		else
		{
			list=new ArrayList<ISolleRenServiceSubscriber>();
			list.add(subscriber);
			m_Requests.put(Integer.toString(base_tradableid)+":"+expression,list);
		}
	}
	
	public synchronized void
	saveComputedTape(int base_tradable,String expression,String path,ISolleRenServiceSubscriber subscriber) 
	throws Exception
	{
		int exchangeid=OTradable.getExchangeIDFromTradableID(base_tradable);
		OSolleRenServiceProvider provider=this.findServiceProvider(exchangeid);
		provider.saveComputedTape(base_tradable,expression,path);
		// The path is cached as soon as the request is sent, without waiting for
		// onSavedComputedTape.
		this.cacheComputedTape(base_tradable,expression,path);
		
		ArrayList<ISolleRenServiceSubscriber> list=m_Requests.get("S"+Integer.toString(base_tradable)+":"+expression);
		if(list!=null)
		{
			list.add(subscriber);
		}
		else
		{
			list=new ArrayList<ISolleRenServiceSubscriber>();
			list.add(subscriber);
			m_Requests.put("S"+Integer.toString(base_tradable)+":"+expression,list);
		}
	}
	
	public synchronized void
	onLoadedSolleRen(int tradable,String path)
	{
		// With no waiting subscribers the list is null, and size() throws NullPointerException.
		ArrayList<ISolleRenServiceSubscriber> list=m_Requests.get(Integer.toString(tradable));
		int n=list.size();
		for(int i=0;i<n;i++)
		{
			ISolleRenServiceSubscriber subscriber=list.get(i);
			subscriber.onLoadedSolleRen(tradable,path);
		}
		// The key is removed only after every subscriber has been called, and the path is cached
		// last.
		m_Requests.remove(Integer.toString(tradable));
		
		this.cacheSolleRen(tradable,path);
	}
	
	public synchronized void
	onLoadedComputedTape(int base_tradable,String expression,String path)
	{
		ArrayList<ISolleRenServiceSubscriber> list=m_Requests.get(Integer.toString(base_tradable)+":"+expression);
		int n=list.size();
		for(int i=0;i<n;i++)
		{
			ISolleRenServiceSubscriber subscriber=list.get(i);
			subscriber.onLoadedComputedTape(base_tradable,expression,path);
		}
		
		m_Requests.remove(Integer.toString(base_tradable)+":"+expression);
		
		this.cacheComputedTape(base_tradable, expression,path);
	}
	
	public synchronized void
	onSavedComputedTape(int base_tradable,String expression)
	{
		ArrayList<ISolleRenServiceSubscriber> list=m_Requests.get("S"+Integer.toString(base_tradable)+":"+expression);
		int n=list.size();
		for(int i=0;i<n;i++)
		{
			ISolleRenServiceSubscriber subscriber=list.get(i);
			subscriber.onSavedComputedTape(base_tradable,expression);
		}
		
		m_Requests.remove("S"+Integer.toString(base_tradable)+":"+expression);
	}	
	
	/**
	 * Always null, so loadSolleRen and loadComputedTape never answer from the cache; the cache
	 * methods below store nothing.
	 */
	public String
	getCachedSolleRen(int tradableid)
	{
		return null;
	}
	
	public String
	getCachedComputedTape(int base_tradableid,String expression)
	{
		return null;
	}
	
	public void 
	cacheSolleRen(int tradableid,String path)
	{
		
	}
	
	public void
	cacheComputedTape(int base_tradableid,String expression,String path)
	{
		
	}
}
