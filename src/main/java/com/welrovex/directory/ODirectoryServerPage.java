/*
 * Answers browser requests to the directory server according to the op argument: register, locate,
 * locateStatusServer or list, each writing the server's XML text as the reply.
 */
package com.welrovex.directory;

import com.welrovex.spot.OSpotConfig;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class ODirectoryServerPage extends OPage
{
	public ODirectoryServerPage()
	{
		
	}

	@Override
	public int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr,OutputStream reply) throws Exception 
	{
		Hashtable args = broker.getRequestArgs();
		String op = (String)args.get("op");
		// A missing op gives 500; an op that matches no branch gives 200 with an empty body.
		if (op == null)
			return 500;
		
		if (op.equals("register"))
		{
			String domain = (String)args.get("domain");
			String spotid = (String)args.get("spotid");
			String ipaddress = (String)args.get("ipaddress");
			String portstr = (String)args.get("port");
			// A missing or non-numeric port or mode makes parseInt throw before anything is
			// registered.
			int port = Integer.parseInt(portstr);
			String spotmodestr = (String)args.get("mode");
			int spotmode = Integer.parseInt(spotmodestr);
			String pubkey = (String)args.get("pubkey");
			OSpotConfig spotconfig = ODirectoryServer.getInstance().registerSpot(domain, spotid, ipaddress, port, spotmode, pubkey);
			// The reply carries the XML of the config just stored.
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write(spotconfig.toXML());
			writer.flush();

		}
		else if (op.equals("locate"))
		{
			String spotid = (String)args.get("spotid");
			// The stored text is written unchanged; the spot id goes through the same path check
			// as registration.
			String spotconfig = ODirectoryServer.getInstance().locateSpot(spotid);
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write(spotconfig);
			writer.flush();

		}
		else if (op.equals("locateStatusServer"))
		{
			String spotconfig = ODirectoryServer.getInstance().locateStatusServer();
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write(spotconfig);
			writer.flush();

		}
		else if (op.equals("list"))
		{
			String spotconfig = ODirectoryServer.getInstance().listAllSpots();
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write(spotconfig);
			writer.flush();
		}
		
		return 200;
	}	
}
