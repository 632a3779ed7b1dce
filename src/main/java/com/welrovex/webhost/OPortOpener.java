package com.welrovex.webhost;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.relaytunnel.ORelayTunnelHostPort;
import com.welrovex.system.OMessageAddress;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

/**
 * Opens a port on the spot's relay gateway to host:port, or has the spot
 * call back callbackip:callbackport for it, and answers the port.
 */
public class OPortOpener extends OPage
{
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable args = broker.getRequestArgs();

		String host = (String) args.get("host");
		int port = Integer.parseInt((String) args.get("port"));
		String type = (String) args.get("type");
		String callbackip = (String) args.get("callbackip");
		String szcallbackport = (String) args.get("callbackport");

		OPortalXP portal = OPortalXP.getInstance();
		int openport;
		if (callbackip != null && szcallbackport != null)
		{
			openport = Integer.parseInt(szcallbackport);
			portal.openPortCallback(host, port, callbackip, openport);
		}
		else
		{
			// The relay loop opens the port and sets its id; wait up to 30 s for it
			ORelayTunnelHostPort portspec = portal.openPort(host, port);
			for (int i = 0; i < 300 && portspec.getGatewayPortID() == 0 && portal.isLive(); i++)
			{
				Thread.sleep(100);
			}
			openport = portspec.getGatewayPortID();
			if (openport == 0)
				return 503;
		}

		if ("xml".equals(type))
		{
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write("<port port='" + openport + "'/>");
			writer.flush();
		}
		return 200;
	}
}
