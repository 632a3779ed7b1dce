/*
 * Serves quote tape requests in two steps. A request with tradable and range arguments queues a
 * query on OSolleRenServer and replies with its claim number as 4 bytes from OTypeCoder. A later
 * request carrying Claim gets an empty reply while the result is not ready, or else the claim's
 * resource, which is deleted after it is sent. Claim is checked first, so the other arguments are
 * ignored when it is present.
 */
package com.alvodor.solleren;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.util.Hashtable;

public class OSolleRenPage extends OPage
{
	protected int outputReply(
			OWebBrowserServiceBroker broker,
			OMessageAddress adr,
			OutputStream reply
	)
		throws Exception
	{
		Hashtable args = broker.getRequestArgs();

		// check if there is a Claim argument
		String szclaim = (String)args.get("Claim");
		if (szclaim != null) {
			// A non-numeric Claim throws NumberFormatException out of this method.
			int claim = Integer.parseInt(szclaim);
		    String claimrsrc = OSolleRenServer.getInstance().checkClaim(claim);
		    if (claimrsrc == null) {
		    	// An empty body tells the client to poll again, since it treats content length 0
		    	// as not ready.
		    	return 200;
		    } else {
		    	broker.setDeleteReplyContentResource(true);
		    	broker.setReplyContentResource(claimrsrc);
				return 200;
		    }
		}

		String type = (String)args.get("Type");
		String exchange = (String)args.get("Exchange");
		String symbol = (String)args.get("Symbol");
		String expiry = (String)args.get("Expiry");
		String strikeprice = (String)args.get("StrikePrice");
		String begin = (String)args.get("Begin");
		String end = (String)args.get("End");
		String level = (String)args.get("Level");

		int claim = OSolleRenServer.getInstance().query(
			type,
			exchange,
			symbol,
			expiry,
			strikeprice,
			begin,
			end,
			level
		);

		// output to content stream
		byte[] buf = new byte[4];
		OTypeCoder.toBytes(claim, buf, 0);
		reply.write(buf);

		return 200;
	}
	
}
