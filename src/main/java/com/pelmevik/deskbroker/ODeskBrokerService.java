/*
 * Routes account messages between desk-broker providers and subscribers through one shared
 * instance. A registered provider reports its accounts through onListAccounts, which fills both
 * account maps. sendAccountMessage then finds the provider for an account and hands the message to
 * it. Messages from providers come in through onAccountMessage and go to every subscriber still
 * reachable. Subscribers are held weakly, so one that is garbage collected drops out without
 * unsubscribing.
 */
package com.pelmevik.deskbroker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ODeskBrokerService
{
	public static ODeskBrokerService getInstance()
	{
		if (g_Instance==null)
		{
			g_Instance = new ODeskBrokerService();
		}
		return g_Instance;
	}

	public ODeskBrokerService()
	{
		m_ServiceProviders = new ArrayList<ODeskBrokerServiceProvider>();
		m_ServiceSubscribers = new ArrayList<WeakReference>();
		m_ProviderFromAccount = new HashMap<String,ODeskBrokerServiceProvider>();
		m_AccountsSupportedByProvider = new HashMap<ODeskBrokerServiceProvider,String[]>();
	}

	/**
	 * The account must already be mapped by onListAccounts; exceptions from the provider reach the
	 * caller.
	 */
	public void sendAccountMessage(String account,String msg) throws Exception
	{
		ODeskBrokerServiceProvider provider = m_ProviderFromAccount.get(account);
		provider.sendAccountMessage(account,msg);
	}

	public synchronized void registerServiceProvider(ODeskBrokerServiceProvider svc_provider)
	{
		m_ServiceProviders.add(svc_provider);
	}

	public synchronized void unregisterServiceProvider(ODeskBrokerServiceProvider svc_provider)
	{
		m_ServiceProviders.remove(svc_provider);
		// An account is unmapped only if it still points at this provider: if P1 and then P2 list
		// "a", removing P1 leaves "a" mapped to P2.
		String[] accounts = m_AccountsSupportedByProvider.remove(svc_provider);
		if (accounts!=null)
		{
			for (int i=0;i<accounts.length;i++)
			{
				if (m_ProviderFromAccount.get(accounts[i])==svc_provider)
				{
					m_ProviderFromAccount.remove(accounts[i]);
				}
			}
		}
	}

	public synchronized ODeskBrokerServiceProvider[] listServiceProviders()
	{
		int n = m_ServiceProviders.size();
		ODeskBrokerServiceProvider[] providers = new ODeskBrokerServiceProvider[n];
		m_ServiceProviders.toArray(providers);
		return providers;
	}

	public synchronized void onListAccounts(ODeskBrokerServiceProvider svc_provider,String[] accounts)
	{
		m_AccountsSupportedByProvider.put(svc_provider,accounts);
		for (int i=0;i<accounts.length;i++)
		{
			// When several providers list the same account, the latest report wins.
			m_ProviderFromAccount.put(accounts[i],svc_provider);
		}
	}

	public synchronized ODeskBrokerServiceProvider findServiceProvider(String account)
	{
		return m_ProviderFromAccount.get(account);
	}

	public void onAccountMessage(ODeskBrokerServiceProvider svcprovider,String account, String message)
	{
		ArrayList<IDeskBrokerServiceSubscriber> subscribers = new ArrayList<IDeskBrokerServiceSubscriber>();
		synchronized (this)
		{
			int n = m_ServiceSubscribers.size();
			// Walking backwards keeps remove(i) from shifting entries not yet visited, and
			// delivers to the newest subscriber first.
			for (int i=n-1;i>=0;i--)
			{
				WeakReference weakref = m_ServiceSubscribers.get(i);
				IDeskBrokerServiceSubscriber subscriber = (IDeskBrokerServiceSubscriber) weakref.get();
				if (subscriber==null)
				{
					m_ServiceSubscribers.remove(i);
				}
				else
				{
					subscribers.add(subscriber);
				}
			}
		}
		// Callbacks run outside the lock, so a slow subscriber does not hold up registration or
		// lookups.
		for (int i=0;i<subscribers.size();i++)
		{
			subscribers.get(i).onAccountMessage(account,message);
		}
	}

	public synchronized void subscribeService(IDeskBrokerServiceSubscriber svc_subscriber)
	{
		// Only a weak reference is kept, so the caller must hold the subscriber strongly for as
		// long as it wants messages.
		WeakReference ref = new WeakReference(svc_subscriber);
		m_ServiceSubscribers.add(ref);
		clearRemovedSubscribers();
	}

	private void clearRemovedSubscribers()
	{
		int n = m_ServiceSubscribers.size();
		for (int i=n-1;i>=0;i--)
		{
			WeakReference weakref = m_ServiceSubscribers.get(i);
			IDeskBrokerServiceSubscriber subscriber = (IDeskBrokerServiceSubscriber) weakref.get();
			if (subscriber==null)
			{
				m_ServiceSubscribers.remove(i);
			}
		}
	}

	ArrayList<ODeskBrokerServiceProvider> m_ServiceProviders;
	ArrayList<WeakReference> m_ServiceSubscribers;
	HashMap<String,ODeskBrokerServiceProvider> m_ProviderFromAccount;
	HashMap<ODeskBrokerServiceProvider,String[]> m_AccountsSupportedByProvider;
	static ODeskBrokerService g_Instance;
}
