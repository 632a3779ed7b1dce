/*
 * Holds two process-wide maps shared by all OChangeProcessor instances: handled changes keyed by
 * IChange.getKey, and change-log schema text keyed by schema URL. getInstance creates the single
 * instance on its first call, and the private constructor creates both maps.
 */
package com.welrovex.dataio;

import java.util.HashMap;

public class OChangeProcessingCenter {

    private static OChangeProcessingCenter g_Instance;

    public static OChangeProcessingCenter getInstance() {
        if(g_Instance == null) {
            g_Instance = new OChangeProcessingCenter();
        }
        
        return g_Instance;
    }
    
    /**
     * Static, yet created by the private constructor, so these maps exist only after getInstance
     * has run once.
     */
    private static HashMap<String,IChange> m_ProcessedChanges;
    private static HashMap<String,String>  m_ChangeLogSchemas;
    
    private OChangeProcessingCenter() {
        m_ProcessedChanges = new HashMap<String,IChange>();
        m_ChangeLogSchemas = new HashMap<String,String>();
    }
    
    public IChange getChange(String key) {
        return m_ProcessedChanges.get(key);
    }
    
    public synchronized void putChange(String key, IChange change) {
        m_ProcessedChanges.put(key, change);
    }
    
    public String getChangeLogSchema(String key) {
        
        return m_ChangeLogSchemas.get(key);
    }
    
    public synchronized void putChangeLogSchema(String key, String schema) {
        m_ChangeLogSchemas.put(key, schema);
    }
}
