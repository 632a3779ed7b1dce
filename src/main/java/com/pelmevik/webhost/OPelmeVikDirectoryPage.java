package com.pelmevik.webhost;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;
import com.welrovex.xml.XMLWriter;
import com.pelmevik.directory.OPelmeVikDirectory;
import com.pelmevik.directory.OPelmeVikProfile;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

/**
 * The directory that OPelmeVikClientManager polls. op=readProife&id=ID&ts=TS answers the servers
 * of profile ID, the PelmeVik machines it connects to, as
 * <profile ts="..."><client serverip="..." port="..." challenge="..."/></profile>, ts being the
 * profile's last change. The reply is empty when the profile is unknown or has not changed since
 * TS.
 */
public class OPelmeVikDirectoryPage extends OPage
{
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable args = broker.getRequestArgs();
		String op = (String) args.get("op");
		if (!"readProife".equals(op)) return 500;

		OPelmeVikDirectory directory = OPelmeVikDirectory.getInstance();
		directory.loadDirectory();
		OPelmeVikProfile profile = directory.getPelmeVikProfile((String) args.get("id"));
		if (profile == null) return 200;
		String ts = String.valueOf(profile.getLastModified());
		if (ts.equals(args.get("ts"))) return 200;

		OutputStreamWriter writer = new OutputStreamWriter(reply);
		writer.write("<profile ts=\"" + ts + "\">");
		String[] servers = profile.listServers();
		for (int i = 0; i < servers.length; i++)
		{
			OPelmeVikProfile server = directory.getPelmeVikProfile(servers[i]);
			if (server == null) continue;
			writer.write("<client serverip=\"" + XMLWriter.convertStringToXMLText(server.getHostIP()) + "\"");
			writer.write(" port=\"" + server.getPelmeVikServicePort() + "\"");
			writer.write(" challenge=\"" + XMLWriter.convertStringToXMLText(server.getChallenge()) + "\"/>");
		}
		writer.write("</profile>");
		writer.flush();
		return 200;
	}
}
