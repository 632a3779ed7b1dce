/*
 * Keeps the map from expressions to the tape files this machine serves. configure reads the
 * quote-tape folder. getSolleRen returns a registered tape or, for a numeric tradable id, builds
 * the quote-tape path from the catalog and caches it when the file exists. addSolleRen registers
 * computed tapes under their expression, replacing any earlier entry.
 */
package com.solleren.common;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.catalog.OTradableCatalog;
import com.pelmevik.common.IXMLEntity;

import java.io.File;
import java.io.Writer;
import java.util.HashMap;

public class OSolleRenManager implements Runnable, IXMLEntity {
	
	boolean m_Live = true;
	
	/**
	 * The folder of the quote tapes: Path/EXCHANGE/SYMBOL.qot, named as in the catalog.
	 */
	String m_TapePath;
	
	/**
	 * Tapes by expression: a tradable id, or "tradable:calculation" for a computed tape.
	 */
	HashMap<String,OSolleRen> m_SolleRens = new HashMap<String,OSolleRen>();
	
	public OSolleRenManager() {
		
	}
	
	public synchronized boolean isLive() {
		return m_Live;
	}
	
	public void shutDown() {
		m_Live = false;
	}
	
	@Override
	public void run() {
	}
	
	public synchronized void configure(XMLCursor configroot) throws Exception {
		XMLCursor child = configroot.getChild(0);
		while (!child.isNull()) {
			// The last "Tapes" child wins. With none, m_TapePath stays null and getSolleRen finds
			// only tapes already in the map.
			if (child.isElement() && child.getElementNameString().equals("Tapes")) {
				m_TapePath = child.getAttributeStringValue("Path");
			}
			child.gotoNextSibling();
		}
	}
	
	/**
	 * Null when this machine holds no tape for the expression.
	 */
	public synchronized OSolleRen getSolleRen(String expression) {
		OSolleRen solleren = m_SolleRens.get(expression);
		if (solleren != null || m_TapePath == null) return solleren;
		try {
			int tradableid = Integer.parseInt(expression);
			OTradableCatalog catalog = OTradableCatalog.getInstance();
			// The Path attribute needs a trailing separator: "/tapes/" with exchange symbol E and
			// tradable symbol T gives "/tapes/E/T.qot".
			String path = m_TapePath + catalog.getExchangeSymbol(tradableid) + "/" + catalog.getTradableSymbol(tradableid) + ".qot";
			// A missing file is not cached, so the tape is found on a later call once its file
			// appears.
			if (!new File(path).exists()) return null;
			solleren = new OSolleRen(expression, path);
			m_SolleRens.put(expression, solleren);
		} catch (Exception e) {
			// not a tradable of the catalog
		}
		return solleren;
	}
	
	public synchronized void addSolleRen(OSolleRen solleren) {
		m_SolleRens.put(solleren.getExpression(), solleren);
	}
	
	@Override
	public String getElementTag() throws Exception {
		return "OSolleRenManager";
	}

	@Override
	public void load(XMLCursor element) throws Exception {
		
	}

	@Override
	public void save(Writer writer) throws Exception {
		
	}

	@Override
	public IXMLEntity createChild(String tag) throws Exception {
		return null;
	}
	
}
