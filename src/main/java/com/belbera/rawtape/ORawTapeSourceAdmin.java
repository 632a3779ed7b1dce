/*
 * Keeps the vendor symbols a data source subscribes to in step with an XML scan file.
 * readSubscribeList reloads the file only when its modification time has advanced. It resolves
 * each Tradable entry through the tradable catalog into ID and multiplier maps keyed by vendor
 * symbol, then records which symbols are new and which have dropped out relative to
 * m_L1SymbolSubsList. Subclasses later call subsL1Quote and unSubsL1Quote, which hand those
 * differences to the abstract subscribe and unsubscribe hooks and update the subscribed list.
 */
package com.belbera.rawtape;

import com.welrovex.portalxp.OLogger;
import com.welrovex.system.OException;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.catalog.OTradableCatalog;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ORawTapeSourceAdmin  {
	boolean m_Live=true;
	HashMap<String,Integer> m_Symbol2TradableIDMap = new HashMap<String,Integer>();
	HashMap<String,Integer> m_Symbol2MultiplierMap = new HashMap<String,Integer>();
	final Integer DEFAULT_PRICE_MULTIPLIER=new Integer(1000);
	long m_ScanFileLastModTime=0;
	ArrayList<String> m_L1SymbolSubsList = new ArrayList<String>();
	ArrayList<String> m_L1SymbolUnSubsList = new ArrayList<String>();
	ArrayList<String> m_L1NewSymbols = new ArrayList<String>();
	
	public void readSubscribeList(File scanfile) throws Exception {
		String method_name="ORawTapeSourceAdmin.readSubscribeList";
		if(!scanfile.exists()){
			throw new OException(-1,"Scan file "+scanfile+" not found.");
		}
		long mtime = scanfile.lastModified();
		// An unchanged file is skipped; the time is stored before parsing, so a file that fails to
		// parse is not read again until it changes.
		if (mtime<=m_ScanFileLastModTime) return;
		m_ScanFileLastModTime=mtime;
		
		ArrayList<String> this_subs_list = new ArrayList<String>();
		FileReader freader = new FileReader(scanfile);
		ODOM dom = new ODOM();
		dom.load(freader);
		XMLCursor root = dom.newCursor();
		int cnt_symbol = 0;
		for(XMLCursor child = root.getChild(0);!child.isNull(); child.gotoNextSibling()){
			if(child.isElement()){
				String tag = child.getElementNameString();
				if(tag.equals("Tradable")){
					String exchange = child.getAttributeStringValue("Exchange");
					String std_symbol = child.getAttributeStringValue("Symbol");
					String vendor_symbol = child.getAttributeStringValue("VENDOR_Symbol");
					if(vendor_symbol.equals("NOTFOUND")){
						OLogger.log(method_name, "Skipping tradable " + exchange + "," + std_symbol +"," + vendor_symbol);
						continue;
					}
					// A symbol joins this read's list only after its catalog ID resolves; a failed
					// lookup skips just that entry.
					try {
						int tradableid = getTradableID(exchange,std_symbol);
						this_subs_list.add(vendor_symbol);
						m_Symbol2TradableIDMap.put(vendor_symbol, new Integer(tradableid));
						Integer multiplier = getTradableMultiplier(exchange,std_symbol);
						// Without a catalog multiplier, any earlier mapping stays and
						// getTrabableMultiplier falls back to 1000.
						if (multiplier!=null){
							m_Symbol2MultiplierMap.put(vendor_symbol, multiplier);
						}
						cnt_symbol++;
					} catch (Exception e) {
						System.err.println("WARNING OIQFeedDataSource.readSubscribeList() failed to resolve symbol for "+exchange+";"+std_symbol+";"+vendor_symbol+", skipping...");
						e.printStackTrace(System.err);
					} 
				}
			}
		}
		printLog("Read "+cnt_symbol+" symbols from "+scanfile);
		//check who is new
		for(int k=0;k<this_subs_list.size();k++){
			String s = this_subs_list.get(k);
			if(!m_L1SymbolSubsList.contains(s)){
				m_L1NewSymbols.add(s);
			}
		}
		//check who is leaving
		m_L1SymbolUnSubsList.clear();
		for(int j=0;j<m_L1SymbolSubsList.size();j++){
			String s = m_L1SymbolSubsList.get(j);
			if(!this_subs_list.contains(s)){
				m_L1SymbolUnSubsList.add(s);
			}
		}
	}
	
	protected void subsL1Quote() {
		int size = m_L1NewSymbols.size();
		if(size==0) return;
		for(int k=0;k<size;k++){
			subsribeL1Symbol(m_L1NewSymbols.get(k));
		}
		// Symbols count as subscribed only after every hook call has returned; the pending list is
		// then emptied.
		m_L1SymbolSubsList.addAll(m_L1NewSymbols);
		m_L1NewSymbols.clear();
	}
	
	protected void unSubsL1Quote(){
		int size = m_L1SymbolUnSubsList.size();
		if(size==0)return;
		for(int k=0;k<size;k++){
			String s = m_L1SymbolUnSubsList.get(k);
			unSubscribeL1Symbol(s);
			// Each symbol leaves the subscribed list right after its own unsubscribe call.
			m_L1SymbolSubsList.remove(s);
		}
		m_L1SymbolUnSubsList.clear();
	}
	
	protected abstract void subsribeL1Symbol(String symbol);
	protected abstract void unSubscribeL1Symbol(String symbol);
	
	/**
	 * Returns the stored multiplier for a vendor symbol, or 1000 when none is stored.
	 */
	public Integer getTrabableMultiplier(String symbol){
		Integer multi = m_Symbol2MultiplierMap.get(symbol);
		if(multi==null) return DEFAULT_PRICE_MULTIPLIER;
		return multi;
	}
	
	/**
	 * Returns null for a vendor symbol that no scan-file read has resolved.
	 */
	public Integer getTradableID(String symbol){
		return m_Symbol2TradableIDMap.get(symbol);
	}
	
	private int getTradableID(String exchange, String stdSymbol) throws Exception {
		OTradableCatalog catalog = OTradableCatalog.getInstance();
		int tradableID = catalog.toTradableID(exchange, stdSymbol);
		return tradableID;
	}
	
	private Integer getTradableMultiplier(String exchange,String stdSymbol) throws Exception{
		OTradableCatalog catalog = OTradableCatalog.getInstance();
		Integer multi = catalog.toTradableMultiplier(exchange, stdSymbol);
		return multi;
	}
	
	protected abstract void printLog(String msg);
	protected abstract void printErr(String msg);
	
	public boolean isLive() {
		return m_Live;
	}

	public void shutDown() {
		m_Live = false;
	}
	
	/**
	 * An interrupt ends the pause early and is swallowed.
	 */
	protected void idle(int sec) {
		try {
			Thread.sleep(sec);
		} catch (InterruptedException ignore) {
		}
	}

}
