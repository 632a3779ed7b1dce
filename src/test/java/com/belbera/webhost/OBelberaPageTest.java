package com.belbera.webhost;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.deployment.DeploymentPortal;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Belbera deployment run through its page in a portal with the Belbera listener. */
public class OBelberaPageTest
{
	@TempDir
	Path m_Dir;

	@Test
	public void pageRunsTheDeploymentOperations() throws Exception
	{
		DeploymentPortal.assumeFree(23471);
		DeploymentPortal portal = new DeploymentPortal(m_Dir);
		Path tape = Files.createDirectories(m_Dir.resolve("tape0"));
		portal.config("belbera", "<belbera Stage='1' ID='b1'><Sources><Source Type='IRawTapeSource' ChannelID='0' Path='" + tape
			+ "/' Class='com.belbera.tests.ODummyRawTapeSource'/></Sources></belbera>");
		portal.start("com.belbera.server.OBelberaPortalListener");
		String page = "com.belbera.webhost.OBelberaPage";
		try
		{
			assertEquals("<h1>Belbera Page</h1><p><a href='?op=status'>Status</a></p>", portal.get(page));
			assertEquals("<deployment op='status' result='true' stage='2' autostart='true'><status type='OK'/></deployment>",
				portal.get(page + "?op=status"));
			assertTrue(portal.get(page + "?op=stop").contains("stage='1'"));
			assertTrue(portal.get(page + "?op=status").contains("stage='1'"));

			// started again, the source records on past the blocks of its first run
			int blocks = tape.toFile().list().length;
			assertTrue(portal.get(page + "?op=start").contains("stage='2'"));
			for (int i = 0; i < 100 && tape.toFile().list().length < blocks + 2; i++)
				Thread.sleep(100);
			assertTrue(tape.toFile().list().length >= blocks + 2);

			// the state written by exportState is read back by importState
			Path state = Files.createDirectories(m_Dir.resolve("state"));
			Files.writeString(state.resolve("OBelberaRuntime.xml"), "<OBelberaRuntime><Clients/></OBelberaRuntime>");
			assertTrue(portal.get(page + "?op=importState&statedir=" + state + "/").contains("result='true'"));
			assertTrue(portal.get(page + "?op=exportState&statedir=" + state + "/").contains("result='true'"));
			assertTrue(portal.get(page + "?op=importState&statedir=" + state + "/").contains("result='true'"));

			int port;
			try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
			String failed = portal.get(page + "?op=importConfig&configurl=http%3A%2F%2F127.0.0.1%3A" + port + "%2Fbelbera.xml");
			assertTrue(failed.startsWith("<deployment op='importConfig' result='false' stage='2' autostart='true'><status type='java.net.ConnectException'>"), failed);
			assertTrue(portal.get(page + "?op=status").contains("<status type='java.net.ConnectException'>"));
		}
		finally
		{
			assertFalse(portal.stop().contains("Exception"));
		}
	}
}
