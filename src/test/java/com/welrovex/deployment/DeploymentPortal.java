package com.welrovex.deployment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.welrovex.portalxp.OPortalXP;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A spot portal started through OPortalXP.main with a product's -listener, on a deploy folder
 * in a temp folder (config/bravevia.xml and the product's config), as the README runs it.
 */
public class DeploymentPortal
{
	public final Path m_Dir;
	public final Path m_Deploy;
	Thread m_Main;
	int m_Port;

	public DeploymentPortal(Path dir) throws Exception
	{
		m_Dir = dir;
		m_Deploy = dir.resolve("deploy");
		Files.createDirectories(m_Deploy.resolve("config"));
		config("bravevia", "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"" + dir.resolve("bdb") + "/\"/></bdb></bravevia>");
	}

	/** Skips the test where another process holds a port that the product fixes. */
	public static void assumeFree(int port)
	{
		try (ServerSocket s = new ServerSocket(port)) { }
		catch (Exception e) { assumeTrue(false, "port " + port + " is held"); }
	}

	public void config(String product, String xml) throws Exception
	{
		Files.writeString(m_Deploy.resolve("config/" + product + ".xml"), xml);
	}

	public void start(String listener) throws Exception
	{
		String[] args = { "-welrovex", m_Dir.resolve("spot").toString(), "-lanvitec", m_Deploy + "/", "-listener", listener };
		m_Main = new Thread(() -> OPortalXP.main(args));
		m_Main.setDaemon(true);
		m_Main.start();
		// written once the portal listens; asking for the instance before would make another
		Path run = m_Dir.resolve("spot/portal_run.info");
		for (int i = 0; i < 200 && !Files.exists(run) && m_Main.isAlive(); i++)
			Thread.sleep(100);
		m_Port = OPortalXP.getInstance().getPortalPort();
	}

	public String get(String page) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + m_Port + "/~0.0.0/webhost/" + page).openConnection();
		c.setReadTimeout(10000);
		try (InputStream is = c.getInputStream()) { return new String(is.readAllBytes(), StandardCharsets.UTF_8); }
	}

	/** Stops the portal, waits for its main to end and answers its log. */
	public String stop() throws Exception
	{
		OPortalXP.getInstance().shutDown();
		m_Main.join(20000);
		assertFalse(m_Main.isAlive());
		return Files.readString(m_Deploy.resolve("log/portal.out"));
	}
}
