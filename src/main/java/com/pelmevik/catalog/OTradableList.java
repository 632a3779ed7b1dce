/*
 * Keeps a two-way mapping between tradable symbols and integer IDs, plus a display name and
 * optional multiplier for each symbol, and reads and writes it as XML. load fills all three maps
 * from Tradable child elements, getNewTradableID adds an unknown symbol under the first free ID,
 * and save writes the entries back in ascending ID order. Both load and getNewTradableID put each
 * symbol into all three maps together, and save relies on every symbol in m_TradableIDs having an
 * attribute entry.
 */
package com.pelmevik.catalog;

import com.welrovex.system.OException;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IXMLEntity;

import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class OTradableList implements IXMLEntity {

	HashMap<String, Integer> m_TradableIDs = new HashMap<String, Integer>();
	/**
	 * Reverse of m_TradableIDs; getNewTradableID checks it to find an ID that is not yet taken.
	 */
	HashMap<Integer, String> m_TradableSymbols = new HashMap<Integer, String>();
	HashMap<String, TradableAttribute> m_TradableAttributes = new HashMap<String, TradableAttribute>();

	/**
	 * Get list of symbols on this tradable
	 * 
	 * @return list of symbols on this tradable
	 */
	public String[] listTradables() {
		// Symbols come out in HashMap key order, so the array is neither sorted nor in ID order.
		String[] exchanges = new String[m_TradableIDs.size()];
		Iterator iter = m_TradableIDs.keySet().iterator();
		int i = 0;
		while (iter.hasNext()) {
			String symbol = (String) iter.next();
			exchanges[i++] = symbol;
		}
		return exchanges;
	}

	/**
	 * Get tradable ID
	 * 
	 * @param symbol
	 * @return tradable ID
	 * @throws OException
	 */
	public int getTradableID(String symbol) throws OException {
		// An unknown symbol is an error with code -1 rather than a default ID.
		Integer oid = m_TradableIDs.get(symbol);
		if (oid != null)
			return oid;
		else
			throw new OException(-1,
					"ERROR [OTradableList.getTradableID()]: symbol " + symbol
							+ " is not in configured list.");
	}

	/**
	 * Null when the symbol is unknown or had no Multiplier attribute; tradables created by
	 * getNewTradableID never have one.
	 */
	public Integer getMultiplier(String symbol) throws OException {
		TradableAttribute attr = m_TradableAttributes.get(symbol);
		if (attr != null && attr.m_multiplier != null)
			return attr.m_multiplier;
		return null;
	}

	public int getNewTradableID(String symbol, String name) {
		Integer oid = m_TradableIDs.get(symbol);
		if (oid != null)
			return oid;

		// Starts from the entry count and steps past taken IDs: with IDs 0, 1, 5 it tries 3 and
		// uses it; with IDs 0, 1, 3 it skips 3 and uses 4.
		int size = m_TradableIDs.size();
		while (m_TradableSymbols.containsKey(size))
			size++;
		m_TradableIDs.put(symbol, new Integer(size));
		m_TradableSymbols.put(new Integer(size), symbol);
		m_TradableAttributes.put(symbol, new TradableAttribute(-1, name, null));
		return size;
	}

	/**
	 * Get tradable symbol
	 * 
	 * @param id
	 * @return tradable symbol
	 */
	public String getTradableSymbol(int id) {
		// Only the low 16 bits of the id are looked up, so 0x10003 finds the symbol stored under
		// ID 3.
		return m_TradableSymbols.get(new Integer(id & 0xFFFF));
	}

	@Override
	public String getElementTag() throws Exception {
		return "OTradableList";
	}

	@Override
	public void load(XMLCursor element) throws Exception {
		XMLCursor exchange = element.getChild(0);
		while (!exchange.isNull()) {
			if (exchange.isElement()) {
				String tag = exchange.getElementNameString();
				// Non-element nodes and tags other than Tradable are skipped; an ID that is not a
				// decimal integer throws from parseInt and ends the load.
				if (tag.equals("Tradable")) {
					String symbol = exchange.getAttributeStringValue("Symbol");
					int id = Integer.parseInt(exchange
							.getAttributeStringValue("ID"));
					String multi_str = exchange
							.getAttributeStringValue("Multiplier");
					Integer mutliplier = null;
					// Multiplier is optional: without the attribute the value stays null and save
					// leaves it out.
					if (multi_str != null) 
						mutliplier = Integer.parseInt(exchange
							.getAttributeStringValue("Multiplier"));
					String name = exchange.getAttributeStringValue("Name");
					m_TradableIDs.put(symbol, id);
					m_TradableSymbols.put(id, symbol);
					m_TradableAttributes.put(symbol, new TradableAttribute(id,
							name, mutliplier));
				}
			}
			exchange.gotoNextSibling();
		}
	}

	@Override
	public void save(Writer writer) throws Exception {
		// First, sort by ID
		TreeMap sortedIDSymbol = new TreeMap<Integer, String>();
		Iterator tradableIter = m_TradableIDs.keySet().iterator();
		while (tradableIter.hasNext()) {
			String symbol = (String) tradableIter.next();
			Integer id = m_TradableIDs.get(symbol);
			sortedIDSymbol.put(id, symbol);
		}

		writer.write("<" + getElementTag() + ">\n");

		Iterator sortedIter = sortedIDSymbol.keySet().iterator();
		while (sortedIter.hasNext()) {
			Integer id = (Integer) sortedIter.next();
			String symbol = (String) sortedIDSymbol.get(id);
			TradableAttribute attrs = m_TradableAttributes.get(symbol);
			String name = attrs.m_name;
			// The ampersand is replaced first so that the entities added afterwards are not
			// escaped a second time.
			name = name.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
					.replaceAll("\"", "&quot;");
			writer.write("<Tradable Symbol=\"" + symbol + "\" ID=\"" + id
					+ "\" Name=\"" + name + "\""
					+ (attrs.m_multiplier != null ? " Multiplier=\""
							+ attrs.m_multiplier + "\"" : "") + "/>\n");
		}

		writer.write("</" + getElementTag() + ">\n");
	}

	@Override
	public IXMLEntity createChild(String tag) throws Exception {
		// No child entities are created; Tradable elements are read directly in load.
		return null;
	}

	class TradableAttribute {
		Integer m_id;
		String m_name;
		Integer m_multiplier;

		TradableAttribute(int id, String name, Integer multiplier) {
			m_id = id;
			m_name = name;
			m_multiplier = multiplier;
		}
	}

}
