/*
 * Reads environment settings from configuration once, at construction, and hands out one
 * OBDBEnvironment per name, creating it on first request. loadConfig walks the root element's
 * children and passes each bdb element to loadBDBConfig. loadBDBConfig records each environment
 * element's path and sets four flags on that name's EnvironmentConfig. getEnvironment combines the
 * stored config and path the first time a name is asked for. close closes and forgets every
 * environment created so far.
 */
package com.welrovex.storage;

import com.welrovex.system.ConfigManager;
import com.welrovex.xml.XMLCursor;
import com.sleepycat.je.EnvironmentConfig;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Process-wide registry of JE environments, built from the "bdb" section of the "bravevia"
 * config.
 */
public class OBDBEnvironmentRegistry {

    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls through it share one registry.
     */
    static OBDBEnvironmentRegistry g_Instance;

    HashMap m_Environments;
    /**
     * Environment name to its data directory path, filled only from environment elements in the
     * config.
     */
    HashMap m_EnvironmentPaths;
    /**
     * Environment name to its EnvironmentConfig, filled from config or created on demand by
     * getEnvironmentConfig.
     */
    HashMap m_EnvironmentConfigs; 

    public static synchronized OBDBEnvironmentRegistry getInstance() {
        if (g_Instance == null)
            g_Instance = new OBDBEnvironmentRegistry();
        return g_Instance;
    }

    public OBDBEnvironmentRegistry() {
        m_Environments = new HashMap();
        m_EnvironmentPaths = new HashMap();
        m_EnvironmentConfigs = new HashMap();
        loadConfig();
    }

	public void loadConfig() {

        try {

            XMLCursor root = ConfigManager.loadConfig("bravevia");

            XMLCursor rootchild = root.getChild(0);

            while (!rootchild.isNull()) {

                if (rootchild.isElement()) {

                    String tag = rootchild.getElementNameString();

                    if (tag.equals("bdb")) {

                        loadBDBConfig(rootchild); 
                    }
                }

                rootchild.gotoNextSibling();

            }

        } catch (Exception e) {

            // Any failure while loading, including a config that cannot be read, is only printed,
            // so the registry keeps whatever entries were read before it.
            e.printStackTrace(); 
        }
	}

    private void loadBDBConfig(XMLCursor bdb) throws Exception {

        // bdb -> (environment | database)

        XMLCursor bdbchild = bdb.getChild(0);

        while (!bdbchild.isNull()) {

            if (bdbchild.isElement()) {

                String tag = bdbchild.getElementNameString();

                if (tag.equals("environment")) {

                    String name = bdbchild.getAttributeStringValue("name");
                    String path = bdbchild.getAttributeStringValue("path");
                    m_EnvironmentPaths.put(name, path);

                    // Reuses an existing config for this name or creates one, so a repeated
                    // environment element adjusts the same object.
                    EnvironmentConfig config = getEnvironmentConfig(name); 

                    String allowcreate = bdbchild.getAttributeStringValue("allowcreate");
                    // An absent or unrecognised attribute turns its flag off. For example, an
                    // element without allowcreate sets allow-create to false, despite the true
                    // default from getEnvironmentConfig.
                    config.setAllowCreate(isTrue(allowcreate));

                    String sharedcache = bdbchild.getAttributeStringValue("sharedcache");
                    config.setSharedCache(isTrue(sharedcache));

                    String readonly = bdbchild.getAttributeStringValue("readonly");
                    config.setReadOnly(isTrue(readonly));

                    String transactional = bdbchild.getAttributeStringValue("transactional");
                    config.setTransactional(isTrue(transactional));
                }

                if (tag.equals("database")) {
                }
            }

            bdbchild.gotoNextSibling();
        }
    }

    private boolean isTrue(String config_value) {
        // Accepts yes, 1 or true in any letter case, so "TRUE" gives true while "on" or null gives
        // false.
        if (config_value == null) return false;
        return (config_value.equalsIgnoreCase("yes") || config_value.equalsIgnoreCase("1") || config_value.equalsIgnoreCase("true"));
    }

    /**
     * Returns the stored config for a name, or creates one with allow-create on when none exists.
     * Callers mutate the returned object, and later lookups see those changes.
     */
    public EnvironmentConfig getEnvironmentConfig(String name) {

        EnvironmentConfig cfg = (EnvironmentConfig) m_EnvironmentConfigs.get(name);

        if (cfg == null) {
            cfg = new EnvironmentConfig(); 
            cfg.setAllowCreate(true);
            m_EnvironmentConfigs.put(name, cfg);
        }

        return cfg; 
    }

    public synchronized OBDBEnvironment getEnvironment(String name) {

        OBDBEnvironment env = (OBDBEnvironment) m_Environments.get(name);

        if (env == null) {

            EnvironmentConfig cfg = getEnvironmentConfig(name);

            // The path is null for a name that had no environment element in the config.
            String path = (String) m_EnvironmentPaths.get(name);

            // Cached even when opening failed inside the OBDBEnvironment constructor, so later
            // calls return that same object.
            env = new OBDBEnvironment(name, path, cfg);
            m_Environments.put(name, env);
        }

        return env;
    }

    public void finalize() {
        close(); 
    }

    public void close() {
        for (Iterator iter = m_Environments.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next(); 
            OBDBEnvironment env = (OBDBEnvironment) m_Environments.get(key);
            env.close();
        }
        // Clearing the map lets a later getEnvironment build a fresh environment under the same
        // name.
        m_Environments.clear();
    }
}
