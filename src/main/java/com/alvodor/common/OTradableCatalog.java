/*
 * Hands out stable 1-based integer IDs for tradables, adding a catalog entry the first time a
 * description is seen.
 */
package com.alvodor.common;

import java.util.ArrayList;

public class OTradableCatalog {
	
	static OTradableCatalog g_Instance = null;
	public static OTradableCatalog getInstance() {
		if (g_Instance == null) {
			g_Instance = new OTradableCatalog();
		}
		return g_Instance;
	}
	
	ArrayList<OTradable> m_Tradables = new ArrayList<OTradable>();

	/**
	 * Linear search using match. The ID is the list index plus one, so the first tradable added
	 * gets ID 1; this class never removes entries, so IDs never shift.
	 */
	public synchronized int getTradableID(int type, String exchange, String symbol, String expiry, int strike) {
		int n = m_Tradables.size();
		for (int i = 0; i < n; i++) {
			OTradable t = m_Tradables.get(i);
			if (t.match(type, exchange, symbol, expiry, strike)) {
				return i + 1;
			}
		}
		OTradable tradable = new OTradable(type, exchange, symbol, expiry, strike);
		m_Tradables.add(tradable);
		return n + 1;
	}

	/**
	 * Reverses getTradableID: ID 1 is index 0, so an ID of 0 or one never issued throws from the
	 * list.
	 */
	public OTradable getTradable(int tradableid) {
		return m_Tradables.get(tradableid - 1);
	}
}
