package com.welrovex.system;

import com.welrovex.storage.OBDBStorageEngine;

//Registry that selects the storage engine for a path.
//Every path is currently served by the single default engine.
public class OStorageEngineRegistry 
{
	static OStorageEngineRegistry g_Instance;

	OBDBStorageEngine m_DefaultStorageEngine;

	public static synchronized OStorageEngineRegistry getInstance() throws Exception {
		if (g_Instance == null) {
			g_Instance = new OStorageEngineRegistry();
		}
		return g_Instance;
	}

	public OStorageEngineRegistry() throws Exception {
		m_DefaultStorageEngine = new OBDBStorageEngine();
	}
	
	/**
	 * The path is ignored; every caller gets the one engine built by this instance's constructor.
	 */
	public IStorageEngine getStorageEngine(String path) {
		return m_DefaultStorageEngine;
	}
}
