package com.pelmevik.streamcalc;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This singleton class allows to register and unregister StreamCalc service
 * providers.
 * 
 */
public class OStreamCalcService {
    /** singleton instance */
    public static OStreamCalcService g_Instance;
    
    /** subscribers have registered IStreamCalcServiceSubscriber interface */
    ArrayList<WeakReference> m_ServiceSubscribers;
    
    /** array of streamcalc service providers */
    ArrayList<OStreamCalcServiceProvider> m_ServiceProviders = new ArrayList<OStreamCalcServiceProvider>();
    
    /** return the singleton instance */
    public static OStreamCalcService getInstance() {
        // Created lazily on the first call and shared by all later callers.
        if (g_Instance == null) g_Instance = new OStreamCalcService();
        return g_Instance;
    }
    
    /** register a streamcalc provider */
    public synchronized void registerServiceProvider(OStreamCalcServiceProvider svc_provider) {
        // Duplicates are not rejected, so registering the same provider twice lists it twice.
        m_ServiceProviders.add(svc_provider);
    }
    
    /** unregister a streamcalc provider */
    public synchronized void unregisterServiceProvider(OStreamCalcServiceProvider svc_provider) {
        // Removes only the first occurrence, matched with equals().
        m_ServiceProviders.remove(svc_provider);
    }
    
    /** return an array of streamcalc providers */
    public synchronized OStreamCalcServiceProvider[] listServiceProviders() {
        // Returns a copy, so callers can iterate it without holding the lock and later
        // registrations do not change it.
        int n = m_ServiceProviders.size();
        OStreamCalcServiceProvider[] providers = new OStreamCalcServiceProvider[n];
        m_ServiceProviders.toArray(providers);
        return providers;
    }
}
