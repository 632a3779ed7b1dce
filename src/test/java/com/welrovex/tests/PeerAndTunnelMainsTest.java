package com.welrovex.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PeerAndTunnelMainsTest
{
	@TempDir
	Path m_Dir;

	@Test
	void requestToASpotNoTransportReachesGetsANullReply() throws Exception
	{
		// the gateways' names are unknown: no transport reaches node1.example
		Files.write(m_Dir.resolve("hosts"), "127.0.0.1 localhost\n".getBytes());
		Programs programs = new Programs();
		try
		{
			StringBuffer out = programs.start(m_Dir, "-Djdk.net.hosts.file=" + m_Dir.resolve("hosts"), "com.welrovex.tests.UDPTest");
			Programs.waitFor(out, "UDPTest: reply is null");
		}
		finally
		{
			programs.stopAll();
		}
	}

	@Test
	void tunnelsWithAWrongArgumentCountOnlyPrintTheirUsage() throws Exception
	{
		File dir = m_Dir.toFile();
		for (String op : new String[] { "-tunnel", "-peer_tunnel" })
		{
			String out = RunMain.run(dir, "com.welrovex.portalxp.OPortalXP", op, "spot", "localhost");
			assertTrue(out.contains(op + " spot host hostport localport"), out);
			assertFalse(out.contains("Exception"), out);
		}
	}
}
