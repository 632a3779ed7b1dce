package com.pelmevik.webhost;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;
import com.pelmevik.directory.OPelmeVikDirectory;
import com.pelmevik.directory.OPelmeVikProfile;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

/**
 * ?op=readProife&id=&lt;machine id&gt;&ts=&lt;ts&gt; answers the PelmeVik machines that the
 * machine's directory profile lists as its servers, for OPelmeVikClientManager:
 * &lt;profile ts='..'&gt;&lt;client serverip='..' port='..' challenge='..'/&gt;...&lt;/profile&gt;.
 * ts stands for the list: a caller that sends the ts it holds gets an empty reply until the list
 * changes. An unknown machine gets an empty reply.
 */
public class OPelmeVikDirectoryPage extends OPage
{
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable args = broker.getRequestArgs();
		if (!"readProife".equals(args.get("op"))) return 200;

		OPelmeVikDirectory directory = OPelmeVikDirectory.getInstance();
		OPelmeVikProfile profile = directory.getPelmeVikProfile((String) args.get("id"));
		if (profile == null) return 200;

		StringBuilder clients = new StringBuilder();
		String[] servers = profile.listServers();
		for (int i = 0; i < servers.length; i++)
		{
			OPelmeVikProfile server = directory.getPelmeVikProfile(servers[i]);
			if (server == null) continue;
			clients.append("<client serverip='" + server.getHostIP() + "' port='" + server.getPelmeVikServicePort()
				+ "' challenge='" + server.getChallenge() + "'/>");
		}
		String ts = Integer.toString(clients.toString().hashCode());
		if (!ts.equals(args.get("ts")))
		{
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write("<profile ts='" + ts + "'>" + clients + "</profile>");
			writer.flush();
		}
		return 200;
	}
}
