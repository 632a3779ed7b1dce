package com.welrovex.deployment;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.calvanex.deployment.OCalvaNexDeployment;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.tests.Programs;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Portals started with the products' listeners, which start the products' deployments. */
public class ProductDeploymentsTest
{
	@TempDir
	Path m_Dir;
	Programs m_Programs = new Programs();
	StringBuffer m_Out;

	@AfterEach
	void stop() throws Exception
	{
		m_Programs.stopAll();
	}

	/** A deploy folder whose product config names the stopped stage, so the listener autostarts it. */
	Path deploy(String product, Path bdb) throws Exception
	{
		Path config = m_Dir.resolve("deploy/config");
		Files.createDirectories(config);
		Files.writeString(config.resolve("bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\""
				+ bdb + "/\"/></bdb></bravevia>");
		Files.writeString(config.resolve(product + ".xml"), "<" + product + " Stage=\"1\"/>");
		return m_Dir.resolve("deploy");
	}

	static boolean free(int port)
	{
		try (ServerSocket s = new ServerSocket(port)) {
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	static String get(String url) throws Exception
	{
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** Starts a spot portal with the listener; returns its page URL prefix. */
	String portal(String product, String listener) throws Exception
	{
		deploy(product, m_Dir.resolve("bdb"));
		m_Out = m_Programs.start(m_Dir, OPortalXP.class.getName(), "-welrovex", m_Dir.resolve("spot").toString(),
				"-lanvitec", "deploy/", "-listener", listener);
		Programs.waitFor(m_Out, "Writing portal_run");
		String port = m_Out.substring(m_Out.indexOf("Listening at ") + 13).split("\\s")[0];
		return "http://127.0.0.1:" + port + "/~0.0.0/webhost/";
	}

	void shutdownWithoutException(String pages) throws Exception
	{
		get(pages + "com.welrovex.portalxp.OShell?op=shutdown");
		Programs.waitFor(m_Out, "Exited portal main");
		String log = Files.readString(m_Dir.resolve("deploy/log/portal.out"));
		assertFalse(log.contains("Exception"), log);
	}

	@Test
	public void belberaPageRunsItsDeploymentsOperations() throws Exception
	{
		assumeTrue(free(23471), "the Belbera service port 23471 is taken");
		String pages = portal("belbera", "com.belbera.server.OBelberaPortalListener");
		String page = pages + "com.belbera.webhost.OBelberaPage";
		assertTrue(get(page).contains("<a href='?op=status'>"));
		assertEquals("<deployment op='status' result='true' stage='2' autostart='true'><status type='OK'/></deployment>", get(page + "?op=status"));
		assertTrue(get(page + "?op=stop").contains("stage='1'"));
		assertTrue(get(page + "?op=status").contains("stage='1'"));
		// a config URL that does not answer: the failure the deployment keeps, and the page goes on
		String failed = get(page + "?op=importConfig&configurl=http://127.0.0.1:9/none");
		assertTrue(failed.startsWith("<deployment op='importConfig' result='false'") && failed.contains("ConnectException"), failed);
		assertTrue(get(page + "?op=start").contains("stage='2'"));
		// the state it exports reads back
		Files.createDirectories(m_Dir.resolve("state"));
		assertTrue(get(page + "?op=exportState&statedir=" + m_Dir.resolve("state") + "/").contains("result='true'"));
		assertTrue(get(page + "?op=importState&statedir=" + m_Dir.resolve("state") + "/").contains("result='true'"));
	}

	@Test
	public void pelmeVikListenerStartsItsServiceAndStops() throws Exception
	{
		assumeTrue(free(23470), "the PelmeVik service port 23470 is taken");
		shutdownWithoutException(portal("pelmevik", "com.pelmevik.server.OPelmeVikPortalListener"));
	}

	@Test
	public void solleRenListenerStartsItsDeploymentAndStops() throws Exception
	{
		String pages = portal("solleren", "com.solleren.server.OSolleRenPortalListener");
		assertTrue(get(pages + "com.solleren.webhost.OSolleRenPage?op=status").contains("stage='2'"));
		shutdownWithoutException(pages);
	}

	@Test
	public void calvaNexPortalImportsAndExportsItsSettings() throws Exception
	{
		// a storage this JVM keeps open after the portal stops
		deploy("calvanex", Files.createTempDirectory("bdb"));
		Path settings = m_Dir.resolve("settings");
		Files.createDirectories(settings);
		Files.writeString(settings.resolve("calvanex.xml"), "<calvanex Name=\"imported\"/>");
		String[] args = { "-welrovex", m_Dir.resolve("spot").toString(), "-lanvitec", m_Dir.resolve("deploy") + "/", "-listener",
				"com.calvanex.server.OCalvaNexPortalListener" };
		Field instance = OPortalXP.class.getDeclaredField("g_Instance");
		instance.setAccessible(true);
		Thread main = new Thread(() -> OPortalXP.main(args));
		main.setDaemon(true);
		main.start();
		for (int i = 0; i < 200 && (instance.get(null) == null || OPortalXP.getInstance().getPortalPort() <= 0); i++)
			Thread.sleep(100);
		try {
			OCalvaNexDeployment deployment = OCalvaNexDeployment.getInstance();
			assertTrue(deployment.importSettings(settings + "/"));
			Path out = m_Dir.resolve("out");
			Files.createDirectories(out);
			assertTrue(deployment.exportSettings(out + "/"));
			assertEquals("<calvanex Name=\"imported\"/>", Files.readString(out.resolve("calvanex.xml")));
		}
		finally {
			get("http://127.0.0.1:" + OPortalXP.getInstance().getPortalPort() + "/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=shutdown");
			main.join(10000);
		}
	}
}
