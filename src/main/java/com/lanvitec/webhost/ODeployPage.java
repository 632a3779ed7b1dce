package com.lanvitec.webhost;

import com.welrovex.directory.ODirectoryServer;
import com.welrovex.spot.OSpotConfig;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

/**
 * The domain server's deploy page: op=getHost&spotid=<id> answers, as bare text, the host or
 * host:port at which a spot registered in this portal's directory is reached; the installer
 * downloads the portal from there.
 */
public class ODeployPage extends OPage
{
	@Override
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable args = broker.getRequestArgs();
		String spotid = (String)args.get("spotid");
		if (!"getHost".equals(args.get("op")) || spotid == null)
			return 500;

		String spotconfigxml = ODirectoryServer.getInstance().locateSpot(spotid);
		if (spotconfigxml == null || spotconfigxml.length() == 0)
			return 404;

		OSpotConfig spotconfig = ODirectoryServer.getInstance().getSpotConfig(spotid);
		OutputStreamWriter writer = new OutputStreamWriter(reply);
		writer.write(spotconfig.m_IPAddress + (spotconfig.m_SpotPort == 80 ? "" : ":" + spotconfig.m_SpotPort));
		writer.flush();
		return 200;
	}
}
