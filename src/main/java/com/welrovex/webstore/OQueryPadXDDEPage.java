/*
 * Answers a browser request whose message holds newline-separated "name:value" lines, turning them
 * into a parameter map and replying with one page of query rows in a single-quoted JSON-like form.
 * Without a qid (or with the literal "null") it runs a new query and starts at row 1. With a qid
 * it reloads the cached result and starts at the row given in "cr".
 */
package com.welrovex.webstore;

import com.welrovex.system.OMessageAddress;
import com.welrovex.system.StringUtil;
import com.welrovex.webhost.OWebBrowserServiceBroker;
import com.welrovex.xdde.OXDDEPage;

import java.io.StringWriter;
import java.util.HashMap;

public class OQueryPadXDDEPage extends OXDDEPage {
	public OQueryPadXDDEPage() {
		this.setHexRep(false);
	}
	public String doRequest(OWebBrowserServiceBroker broker,
			OMessageAddress adr, String msg) throws Exception {
		HashMap props = new HashMap();
		String params[] = StringUtil.tokenizeList(msg, '\n');
		for (int i = 0; i < params.length; i++) {
			// Splits at the first colon, so values may contain colons: "path:/a:b" gives name
			// "path" and value "/a:b". Lines without a colon are skipped, and a repeated name
			// keeps its last value.
			int colon = params[i].indexOf(':');
			if (colon != -1) {
				String name = params[i].substring(0, colon);
				String value = params[i].substring(colon + 1);
				props.put(name, value);
			}
		}
		OQueryResultIterator resultset = null;
		StringWriter writer = new StringWriter();
		String qid = (String)props.get("qid");
		int count = 0;
		int cr = 0;
		if (qid != null && !qid.equals("null")) {
			resultset = OQueryPad.getInstance().getQueryResult(qid, props);
			writer.write("{'qid':'" + StringUtil.jsStringEncode(qid) + "','items':[");
			// "cr" is required with a qid; a missing or non-numeric value throws
			// NumberFormatException.
			cr = Integer.parseInt((String)props.get("cr"));
			resultset.setCursorRow(cr);
		} else {
			resultset = OQueryPad.getInstance().createQueryResult(props);
			qid = resultset.getQueryID();
			writer.write("{'qid':'" + qid + "','items':[");
			cr = 1;
			resultset.setCursorRow(cr);
		}
		boolean first_item = true;
		// Writes up to one page of rows, numbering each with its 1-based row. With 45 items, size
		// 20 and cr 1, rows 1–20 are sent and the client asks next with cr 21. A page size of zero
		// or less never equals count, so every remaining row is written.
		while (resultset.hasMore()) {
			if (!first_item) 
				writer.write(",");
			else 
				first_item = false;
			OQueryResultItem item = resultset.nextItem();
			item.writeJSON(cr, writer);
			cr++;
			count++;
			if (count == resultset.getPageSize())
				break;
		}
		writer.write("]}");
		String s = writer.toString();
		System.out.println(s);
		return s;
	}
}
