package com.welrovex.portalxp;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sun.net.httpserver.HttpServer;
import com.welrovex.server.OScheduler;
import com.welrovex.tests.Programs;
import com.welrovex.webstore.OWebStorageClient;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A spot-mode portal started through OPortalXP.main, as the README's start command runs it. */
public class OPortalXPTest
{
	@TempDir
	static Path g_Dir;
	static Thread g_Main;
	static int g_Port;

	static Path deployDir(Path dir) throws Exception
	{
		Path deploy = dir.resolve("deploy");
		Files.createDirectories(deploy.resolve("config"));
		Files.writeString(deploy.resolve("config/bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\""
				+ dir.resolve("bdb") + "/\"/></bdb></bravevia>");
		return deploy;
	}

	@BeforeAll
	static void startPortal() throws Exception
	{
		OScheduler.MINIMUM_EXECUTION_INTERVAL_MILLISEC = 0;
		Path config = g_Dir.resolve("configxp.xml");
		Files.writeString(config, "<configxp><spot id=\"t.spot\" port=\"12345\" gateway=\"localhost\"/></configxp>");
		String[] args = { "-welrovex", g_Dir.resolve("spot").toString(), "-lanvitec", deployDir(g_Dir) + "/", "-config", config.toString() };
		OPortalXP.g_Instance = null;
		g_Main = new Thread(() -> OPortalXP.main(args));
		g_Main.setDaemon(true);
		g_Main.start();
		long until = System.currentTimeMillis() + 20000;
		while ((OPortalXP.g_Instance == null || OPortalXP.g_Instance.getSpotID() == null) && System.currentTimeMillis() < until)
			Thread.sleep(100);
		g_Port = OPortalXP.g_Instance.getPortalPort();
	}

	@AfterAll
	static void stopPortal() throws Exception
	{
		get("com.welrovex.portalxp.OShell?op=shutdown");
		g_Main.join(10000);
		assertFalse(g_Main.isAlive());
	}

	static String url(String page)
	{
		return "http://127.0.0.1:" + g_Port + "/~0.0.0/webhost/" + page;
	}

	static HttpURLConnection open(String page, String post) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url(page)).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setReadTimeout(10000);
		if (post != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	static String body(HttpURLConnection c) throws Exception
	{
		InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
	}

	static String get(String page) throws Exception
	{
		return body(open(page, null));
	}

	@Test
	public void spotServesPagesOnTheBoundPortAndTheHomePageLeadsToTheWorkspace() throws Exception
	{
		// the configured spot port does not replace the port the listener bound
		assertNotEquals(12345, g_Port);
		assertEquals("OK", get("com.welrovex.portalxp.OShell?op=ping"));
		HttpURLConnection home = open("com.welrovex.setupxp.OHomePage", null);
		assertEquals(302, home.getResponseCode());
		String location = home.getHeaderField("location");
		HttpURLConnection workspace = (HttpURLConnection) new URL("http://127.0.0.1:" + g_Port + location).openConnection();
		assertEquals(200, workspace.getResponseCode());
		assertEquals("text/html", workspace.getContentType());
		assertTrue(body(workspace).contains("CalvaNex"));
	}

	@Test
	public void scheduledUrlIsOpenedByTheMainLoop() throws Exception
	{
		CountDownLatch opened = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/task", x -> { x.sendResponseHeaders(200, -1); x.close(); opened.countDown(); });
		server.start();
		try {
			long now = System.currentTimeMillis();
			String task = "http://127.0.0.1:" + server.getAddress().getPort() + "/task";
			String id = get("com.welrovex.scheduler.OSchedulerPage?op=schedule&url=" + task + "&start=" + now
					+ "&expire=" + (now + 600000) + "&period=1");
			assertTrue(id.startsWith("com.welrovex.scheduler.OScheduledURLOpener_"), id);
			assertTrue(opened.await(15, TimeUnit.SECONDS));
			get("com.welrovex.scheduler.OSchedulerPage?op=unschedule&id=" + id);
		}
		finally {
			server.stop(0);
		}
	}

	@Test
	public void statusDocumentIsStoredAndListedBack() throws Exception
	{
		String doc = "<status name=\"disk\" value=\"ok\"/>";
		assertEquals(doc, body(open("com.welrovex.status.OStatusServerPage/db1/doc1", doc)));
		String list = get("com.welrovex.status.OStatusServerPage?dbpath=db1");
		assertTrue(list.contains("<QueryStatus>") && list.contains(doc), list);
	}

	@Test
	public void tempFileUploaderStoresThePostedBody() throws Exception
	{
		String path = body(open("com.welrovex.webhost.OTempFileUploader?filename=up.txt", "uploaded body"));
		assertEquals("/rsrc/temp/up.txt", path);
		assertEquals("uploaded body", Files.readString(g_Dir.resolve("spot/rsrc/temp/up.txt")));
	}

	@Test
	public void adminXddeAndMessengerPagesAnswer() throws Exception
	{
		assertEquals("OK", get("com.welrovex.admin.OAdminPage?op=setStatus&key=k1&value=v1"));
		assertEquals("v1", get("com.welrovex.admin.OAdminPage?op=getStatus&key=k1"));
		String send = get("com.welrovex.xdde.OXDDEPage?op=send&req=00410042&client=http://c/x&tic=1");
		String token = send.substring(send.indexOf("#") + 1, send.indexOf("';"));
		assertTrue(get("com.welrovex.xdde.OXDDEPage?op=reply&tok=" + token).startsWith("window.parent.onReply("));
		assertTrue(get("com.welrovex.webhost.OWebMessenger?op=send").contains("Message incomplete"));
	}

	@Test
	public void failingPagesNonPagesAndUnservedPathsAnswerAnHttpError() throws Exception
	{
		// a request hex string of the wrong length makes the page throw
		assertEquals(500, open("com.welrovex.xdde.OXDDEPage?op=send&req=41&client=c&tic=1", null).getResponseCode());
		assertEquals(500, open("java.lang.String", null).getResponseCode());
		HttpURLConnection unserved = (HttpURLConnection) new URL("http://127.0.0.1:" + g_Port + "/nothing/here").openConnection();
		unserved.setReadTimeout(10000);
		assertEquals(404, unserved.getResponseCode());
		// the resource page serves nothing outside its root, here the configxp.xml beside the spot folder
		assertEquals(404, open("com.welrovex.webhost.OResource/../../configxp.xml", null).getResponseCode());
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

	static Process java(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), OPortalXP.class.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	}

	@Test
	public void documentSavedBeforeAStopReadsBackAfterAStart(@TempDir Path dir) throws Exception
	{
		Programs programs = new Programs();
		String[] args = { OPortalXP.class.getName(), "-welrovex", dir.resolve("spot").toString(), "-lanvitec", deployDir(dir) + "/" };
		try {
			StringBuffer out = programs.start(dir, args);
			String host = Programs.spotAddress(out);
			OWebStorageClient client = new OWebStorageClient(host);
			client.newFolder(null, "sam@mail.example", "/testfolder/");
			client.newDocument(null, "sam@mail.example", "/testfolder/testdoc");
			client.saveDocumentAsText(null, "sam@mail.example", "/testfolder/testdoc", "Hello Sam");
			new URL("http://" + host + "/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=shutdown").openStream().close();
			Programs.waitFor(out, "Exited portal main");
			programs.stopAll();

			host = Programs.spotAddress(programs.start(dir, args));
			assertEquals("Hello Sam", new OWebStorageClient(host).loadDocumentAsText(null, "sam@mail.example", "/testfolder/testdoc"));
		}
		finally {
			programs.stopAll();
		}
	}

	@Test
	public void webModeServesOnPort80AndStopsOnShutdownFromAnotherProcess(@TempDir Path dir) throws Exception
	{
		assumeTrue(free(80) && free(25) && free(110), "ports 80, 25 and 110 are needed");
		Process web = java("-mode", "web", "-welrovex", dir.resolve("spot").toString(), "-lanvitec", deployDir(dir) + "/");
		try {
			String pong = null;
			for (int i = 0; i < 100 && pong == null; i++) {
				try {
					pong = new String(new URL("http://127.0.0.1/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=ping").openStream().readAllBytes());
				}
				catch (Exception e) {
					Thread.sleep(200);
				}
			}
			assertEquals("OK", pong);
			assertTrue(java("-shutdown").waitFor(20, TimeUnit.SECONDS));
			assertTrue(web.waitFor(20, TimeUnit.SECONDS));
		}
		finally {
			web.destroyForcibly();
		}
	}
}
