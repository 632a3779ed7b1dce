/*
 * Walks an OQueryResult with a 1-based cursor, using a page size taken from the "size" parameter
 * or 20 by default. Callers set the cursor, then alternate hasMore and nextItem; stopping at the
 * page boundary is left to the caller.
 */
package com.welrovex.webstore;

import java.util.HashMap;

public class OQueryResultIterator {
	OQueryResult m_QueryResult;
	HashMap m_QueryParameters;
	int m_CursorRow;
	int m_PageSize = 20;
	
	OQueryResultIterator(OQueryResult qr, HashMap query_parameters) {
		m_QueryResult = qr;
		m_QueryParameters = query_parameters;
		String szsize = (String)m_QueryParameters.get("size");
		if (szsize != null)
			m_PageSize = Integer.parseInt(szsize);
	}
	
	public int getPageSize() {
		return m_PageSize;
	}

	public String getQueryID() {
		return m_QueryResult.getQueryID();
	}
	
	public void setCursorRow(int cr) {
		m_CursorRow = cr;
	}
	
	public boolean hasMore() {
		int size = m_QueryResult.getSize();
		// Valid rows are 1 through size. The cursor starts at 0 unless set, and 0 passes this test
		// but makes nextItem read index -1.
		return m_CursorRow <= size;
	}
	
	public OQueryResultItem nextItem() {
		// Row r is stored at array index r - 1.
		OQueryResultItem item = m_QueryResult.getItem(m_CursorRow - 1);
		m_CursorRow++;
		return item;
	}
}
