package com.solleren.webhost;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.deployment.DeploymentPortal;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SolleRen deployment run through its page in a portal with the SolleRen listener. */
public class OSolleRenPageTest
{
	@TempDir
	Path m_Dir;

	@Test
	public void listenerAutostartsAtStageOneAndStateWithAClientRoundTrips() throws Exception
	{
		DeploymentPortal portal = new DeploymentPortal(m_Dir);
		portal.config("solleren", "<solleren Stage='1' ID='s1'/>");
		portal.start("com.solleren.server.OSolleRenPortalListener");
		String page = "com.solleren.webhost.OSolleRenPage";
		try
		{
			assertEquals("<h1>SolleRen Page</h1><p><a href='?op=status'>Status</a></p>", portal.get(page));
			assertTrue(portal.get(page + "?op=status").contains("stage='2'"));

			// a saved client is made from the client class the runtime names
			Path state = Files.createDirectories(m_Dir.resolve("state"));
			Files.writeString(state.resolve("OSolleRenRuntime.xml"), "<OSolleRenRuntime ID='s1'><Clients><OSolleRenClient/></Clients></OSolleRenRuntime>");
			String imported = portal.get(page + "?op=importState&statedir=" + state + "/");
			assertTrue(imported.contains("result='true'"), imported);
			assertTrue(portal.get(page + "?op=exportState&statedir=" + state + "/").contains("result='true'"));
			assertTrue(Files.readString(state.resolve("OSolleRenRuntime.xml")).startsWith("<OSolleRenRuntime DirectoryIP='null' ID='s1'"));
			assertTrue(portal.get(page + "?op=stop").contains("stage='1'"));
		}
		finally
		{
			assertFalse(portal.stop().contains("Exception"));
		}
	}
}
