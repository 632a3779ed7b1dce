/*
 * Answers a web request that opens a message tunnel. With op=start, it asks the tunnel server for
 * a new session of the requested type. For type xml, it writes a tunnel element carrying the
 * tunnel URL and session id. op=stop does nothing, and each call returns status 200.
 */
package com.welrovex.proxy;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class OMessageTunnelOpener extends OPage {

	protected int outputReply(OWebBrowserServiceBroker broker,
			OMessageAddress adr, OutputStream reply) throws Exception {
		Hashtable args = broker.getRequestArgs();
		String path = adr.m_Path;

		OutputStreamWriter writer = new OutputStreamWriter(reply);

		String host = (String) args.get("host");
		String szport = (String) args.get("port");
		String type = (String) args.get("type");
		String op = (String) args.get("op"); // start, stop

		if (op.equals("start")) {
			OMessageTunnelServerSession session = OMessageTunnelServer
					.getInstance().newSession(type);
			String tunnel_url = session.getTunnelURL();
			String tunnel_session = session.getTunnelSession();
			if (type.equals("xml")) {
				writer.write("<tunnel url=\"" + tunnel_url + "\" session=\""
						+ tunnel_session + "\"/>");
				// Flushing pushes the writer's buffered text into the reply stream.
				writer.flush();
			}
		} else if (op.equals("stop")) {

		}
		return 200;
	}
}
