package com.welrovex.directory;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.webcall.OWebCall;
import com.welrovex.webcall.TestWebCallReplyMessageContent;
import com.welrovex.webcall.TestWebCallRequestMessageContent;

/** A spot portal that is its own directory (-domain local:localhost), started through OPortalXP.main. */
public class DirectoryWebCallTest
{
	@TempDir
	static Path g_Dir;
	static Thread g_Main;
	static int g_Port;

	@BeforeAll
	static void startPortal() throws Exception
	{
		Path deploy = g_Dir.resolve("deploy");
		Files.createDirectories(deploy.resolve("config"));
		Files.writeString(deploy.resolve("config/bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\""
				+ g_Dir.resolve("bdb") + "/\"/></bdb></bravevia>");
		String[] args = { "-welrovex", g_Dir.resolve("spot").toString(), "-lanvitec", deploy + "/", "-spotid", "t.spot", "-domain", "local:localhost" };
		g_Main = new Thread(() -> OPortalXP.main(args));
		g_Main.setDaemon(true);
		g_Main.start();
		java.lang.reflect.Field instance = OPortalXP.class.getDeclaredField("g_Instance");
		instance.setAccessible(true);
		long until = System.currentTimeMillis() + 20000;
		while (instance.get(null) == null && System.currentTimeMillis() < until)
			Thread.sleep(100);
		while ((g_Port = OPortalXP.getInstance().getPortalPort()) <= 0 || locate("t.spot").isEmpty())
		{
			assertTrue(System.currentTimeMillis() < until, "the portal did not register");
			Thread.sleep(200);
		}
	}

	@AfterAll
	static void stopPortal() throws Exception
	{
		page("com.welrovex.portalxp.OShell?op=shutdown");
		g_Main.join(10000);
	}

	static String page(String page) throws Exception
	{
		return new String(new URL("http://127.0.0.1:" + g_Port + "/~0.0.0/webhost/" + page).openStream().readAllBytes(), "UTF-8");
	}

	static String locate(String spotid)
	{
		try {
			return page("com.welrovex.directory.ODirectoryServerPage?op=locate&spotid=" + spotid);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void theSpotRegistersItselfAndIsLocatedAndListed() throws Exception
	{
		String config = locate("t.spot");
		assertTrue(config.contains("SpotPort='" + g_Port + "'"), config);
		String list = page("com.welrovex.directory.ODirectoryServerPage?op=list");
		assertTrue(list.startsWith("<SpotConfigs><SpotConfig") && list.contains("SpotID='t.spot'"), list);
		assertEquals("", locate("unknown.spot"));
	}

	@Test
	public void deployPageAnswersWhereARegisteredSpotIsReached() throws Exception
	{
		page("com.welrovex.directory.ODirectoryServerPage?op=register&domain=local&spotid=dist.spot&ipaddress=10.0.0.7&port=8080&mode=5&pubkey=");
		page("com.welrovex.directory.ODirectoryServerPage?op=register&domain=local&spotid=web.spot&ipaddress=10.0.0.8&port=80&mode=3&pubkey=");
		assertEquals("10.0.0.7:8080", page("com.lanvitec.webhost.ODeployPage?op=getHost&spotid=dist.spot"));
		assertEquals("10.0.0.8", page("com.lanvitec.webhost.ODeployPage?op=getHost&spotid=web.spot"));
		HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + g_Port
				+ "/~0.0.0/webhost/com.lanvitec.webhost.ODeployPage?op=getHost&spotid=unknown.spot").openConnection();
		assertEquals(404, unknown.getResponseCode());
	}

	@Test
	public void webCallsReachASpotThroughTheDirectory() throws Exception
	{
		// a second name for this portal, so the call resolves its address through the directory
		page("com.welrovex.directory.ODirectoryServerPage?op=register&domain=local&spotid=other.spot&ipaddress=127.0.0.1&port=" + g_Port + "&mode=5&pubkey=");
		TestWebCallRequestMessageContent request = new TestWebCallRequestMessageContent();
		request.m_Values.add(Integer.valueOf(4));
		request.m_Values.add(Integer.valueOf(5));
		TestWebCallReplyMessageContent reply = (TestWebCallReplyMessageContent) OWebCall.invoke("other.spot", "com.welrovex.webcall.TestWebCallAgent", request);
		assertEquals(9, reply.m_Sum);
		reply = (TestWebCallReplyMessageContent) OWebCall.invoke("t.spot", "com.welrovex.webcall.TestWebCallAgent", request);
		assertEquals(9, reply.m_Sum);

		OGetSpotConfigWebCallRequest get = new OGetSpotConfigWebCallRequest();
		get.m_SpotId = "t.spot";
		OGetSpotConfigWebCallReply found = (OGetSpotConfigWebCallReply) OWebCall.invoke("other.spot", "com.welrovex.directory.OGetSpotConfigWebCallAgent", get);
		assertEquals("127.0.0.1", found.m_SpotConfig.m_IPAddress);
		assertEquals(g_Port, found.m_SpotConfig.m_SpotPort);
	}
}
