package com.solleren.webhost;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.welrovex.deployment.DeploymentPortal;

import java.net.InetSocketAddress;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SolleRen deployment run through its page in a portal with the SolleRen listener. */
public class OSolleRenPageTest
{
	@TempDir
	Path m_Dir;

	@Test
	public void listenerAutostartsAtStageOneAndThePageRunsTheDeployment() throws Exception
	{
		// the directory that the runtime's client manager polls: it names no clients
		Semaphore polls = new Semaphore(0);
		HttpServer directory = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		directory.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); polls.release(); });
		directory.start();
		DeploymentPortal portal = new DeploymentPortal(m_Dir);
		portal.config("solleren", "<solleren Stage='1' ID='s1' DirectoryIP='127.0.0.1:" + directory.getAddress().getPort() + "'/>");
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
			assertTrue(polls.tryAcquire(10, TimeUnit.SECONDS));

			// without its config the runtime cannot start, and the deployment says so
			assertTrue(portal.get(page + "?op=stop").contains("stage='1'"));
			Path config = portal.m_Deploy.resolve("config/solleren.xml");
			String xml = Files.readString(config);
			Files.delete(config);
			String failed = portal.get(page + "?op=start");
			assertTrue(failed.contains("result='false'") && failed.contains("stage='1'"), failed);
			Files.writeString(config, xml);

			// started again, the machine asks the directory again
			assertTrue(portal.get(page + "?op=start").contains("stage='2'"));
			assertTrue(polls.tryAcquire(10, TimeUnit.SECONDS));
		}
		finally
		{
			directory.stop(0);
			assertFalse(portal.stop().contains("Exception"));
		}
	}
}
