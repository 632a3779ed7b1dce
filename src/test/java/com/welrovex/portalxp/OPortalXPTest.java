package com.welrovex.portalxp;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sun.net.httpserver.HttpServer;
import com.welrovex.security.OCipher;
import com.welrovex.security.OSecureMessage;
import com.welrovex.security.RSA;
import com.welrovex.security.Rijndael_Algorithm;
import com.welrovex.server.OScheduler;
import com.welrovex.system.HexCoder;
import com.welrovex.tests.Programs;
import com.welrovex.webstore.OWebStorageClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.javascript.Context;

import oshserver.OSHAppServer;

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
	public void fullLogFileKeepsItsContentWhenItIsRenamed(@TempDir Path dir) throws Exception
	{
		Path log = Files.createDirectories(deployDir(dir).resolve("log")).resolve("portal.out");
		Files.writeString(log, "x".repeat(2 * 1024 * 1024 - 5));
		Programs programs = new Programs();
		try {
			StringBuffer out = programs.start(dir, OPortalXP.class.getName(), "-welrovex", dir.resolve("spot").toString(), "-lanvitec", deployDir(dir) + "/");
			Programs.waitFor(out, "No domain defined");
			File[] files = null;
			for (int i = 0; i < 50 && (files = log.getParent().toFile().listFiles((d, n) -> n.startsWith("portal_"))).length == 0; i++)
				Thread.sleep(100);
			assertEquals(1, files.length);
			assertTrue(Files.readString(files[0].toPath()).startsWith("x".repeat(2 * 1024 * 1024 - 5)));
		}
		finally {
			programs.stopAll();
		}
	}

	@Test
	public void shellAnswersAnUnknownOperationWithAnError() throws Exception
	{
		assertEquals(500, open("com.welrovex.portalxp.OShell?op=nosuch", null).getResponseCode());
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

	static byte[] frame(int version, int index, String jpeg)
	{
		byte[] img = jpeg.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(16 + img.length).order(ByteOrder.LITTLE_ENDIAN).putInt(12 + img.length).putInt(version).putInt(index)
				.putInt(img.length).put(img).array();
	}

	@Test
	public void desktopPageServesTheCellsItsCaptureAgentSends() throws Exception
	{
		String page = "com.welrovex.desktop.ODesktopPage/";
		byte[] port = open(page + "camera.html?spot=d1&width=256&height=128", null).getInputStream().readAllBytes();
		try (Socket agent = new Socket("127.0.0.1", ByteBuffer.wrap(port).order(ByteOrder.LITTLE_ENDIAN).getInt()))
		{
			agent.getOutputStream().write(frame(1, 0, "left"));
			agent.getOutputStream().write(frame(2, 1, "right"));
			agent.getOutputStream().write(frame(3, 1, "right3"));
			String diff = "";
			for (int i = 0; i < 100 && !diff.contains("cell1_0_3"); i++, Thread.sleep(100))
				diff = get(page + "deskdiff1.html?version=1&spot=d1");
			// since version 1 only the second cell changed
			assertTrue(diff.contains("setImage(1,0,'cell1_0_3.jpg?spot=d1')") && !diff.contains("cell0_0"), diff);
			assertEquals("right3", get(page + "cell1_0_3.jpg?spot=d1"));
			assertEquals("left", get(page + "cell0_0_3.jpg?spot=d1"));
			assertTrue(get(page + "desktop.html?spot=d1").contains("<img id='c1r0'"));
		}
	}

	@Test
	public void proxyPageAnswersWithTheContentOfTheUrlItIsGiven() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.txt", x -> { x.getResponseHeaders().add("Content-Type", "text/plain"); x.sendResponseHeaders(200, 4); x.getResponseBody().write("tile".getBytes()); x.close(); });
		server.start();
		try {
			assertEquals("tile", get("com.welrovex.webhost.OProxy?url=http://127.0.0.1:" + server.getAddress().getPort() + "/file.txt"));
		}
		finally {
			server.stop(0);
		}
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
		// a missing file inside the root: the reply ends, so its (empty) body reads before the timeout
		HttpURLConnection missing = open("com.welrovex.webhost.OResource/mine/nosuch.txt", null);
		missing.setReadTimeout(3000);
		assertEquals(404, missing.getResponseCode());
		assertEquals("", body(missing));
	}

	@Test
	public void aChunkedBodyCutShortEndsTheConnection() throws Exception
	{
		try (Socket s = new Socket("127.0.0.1", g_Port)) {
			s.setSoTimeout(10000);
			s.getOutputStream().write(("POST /~0.0.0/webhost/com.welrovex.portalxp.OShell?op=ping HTTP/1.1\r\n"
					+ "Transfer-Encoding: chunked\r\n\r\n64\r\nabc").getBytes());
			s.shutdownOutput();
			assertEquals(-1, s.getInputStream().read());
		}
	}

	/** An op as the login form's hidden frame sends it. */
	static String loginManagerOp(String args) throws Exception
	{
		HttpURLConnection op = open("com.welrovex.security.OLoginManagerPage?" + args, null);
		op.setRequestProperty("Referer", url("com.welrovex.webhost.OResource/com/welrovex/setupxp/loginform.html"));
		return body(op);
	}

	/** The reply script that xddejs.html runs for a script op. */
	static String loginManager(String args) throws Exception
	{
		String script = loginManagerOp(args);
		String target = script.substring(script.indexOf("'") + 1, script.lastIndexOf("'"));
		assertTrue(target.startsWith(url("com.welrovex.webhost.OResource/com/welrovex/setupxp/xddejs.html#http://")), target);
		HttpURLConnection reply = (HttpURLConnection) new URL(target.substring(target.indexOf('#') + 1)).openConnection();
		reply.setRequestProperty("Referer", target.substring(0, target.indexOf('#')));
		return body(reply);
	}

	static String[] callback(String script, String name)
	{
		String call = "window.parent." + name + "('";
		assertTrue(script.startsWith(call), script);
		return script.substring(call.length(), script.length() - 3).split("','", -1);
	}

	public static String cipherKey(String hex, String password, boolean decrypt)
	{
		OCipher cipher = new OCipher(Rijndael_Algorithm.makeKey(OCipher.makeKeyMaterial(password)));
		byte[] block = HexCoder.fromHexString(OSecureMessage.padZero(hex, (hex.length() + 31) / 32 * 32));
		return HexCoder.toHexString(decrypt ? cipher.decrypt(block, 0, block.length) : cipher.encrypt(block, 0, block.length));
	}

	@Test
	public void loginManagerRegistersAndLogsInThroughXddejsAndOpensWithTheTicket() throws Exception
	{
		assertTrue(get("com.welrovex.webhost.OResource/com/welrovex/setupxp/xddejs.html").contains("location.hash"));
		String[] keys = callback(loginManager("op=preregister"), "onPreregisterOK");
		assertEquals("window.parent.onRegisterOK();",
				loginManager("op=register&user=ann@example&pub=" + keys[0] + "&prv=" + cipherKey(keys[1], "secret", false)));
		String ticket = null;
		for (String password : new String[] { "wrong", "secret" }) {
			String[] pre = callback(loginManager("op=prelogin&user=ann@example"), "onPreloginOK");
			// the challenge is read as hex, like the keys
			BigInteger resp = new RSA(pre[0], cipherKey(pre[1], password, true)).decrypt(new BigInteger(pre[2], 16));
			String login = loginManager("op=login&user=ann@example&resp=" + resp.toString(16));
			if (password.equals("wrong"))
				assertEquals("window.parent.onLoginFailed();", login);
			else
				ticket = callback(login, "onLoginOK")[0];
		}
		assertTrue(ticket.contains(",user=ann@example,ip=127.0.0.1,spot=t.spot"), ticket);
		String open = loginManagerOp("op=open&ticket=" + URLEncoder.encode(ticket, "UTF-8"));
		String script = open.substring(open.indexOf("<script>") + 8, open.indexOf("</script>")).trim();
		assertTrue(script.startsWith("window.parent.getSessionInstance().onOpenOK('") && script.endsWith("document.body.innerHTML = html;"), script);
		Context cx = Context.enter();
		try {
			cx.compileString(script, "open", 1, null);
		}
		finally {
			Context.exit();
		}
		// the account goes only with a ticket of its user
		loginManagerOp("op=unregister&user=ann@example");
		callback(loginManager("op=prelogin&user=ann@example"), "onPreloginOK");
		loginManagerOp("op=unregister&user=ann@example&ticket=" + URLEncoder.encode(ticket, "UTF-8"));
		assertEquals("window.parent.onPreloginFailed();", loginManager("op=prelogin&user=ann@example"));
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
	public void installAsksTheDomainServerOnThePortItsDomainNames(@TempDir Path dir) throws Exception
	{
		CountDownLatch asked = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/~0.0.0/webhost/com.lanvitec.webhost.ODeployPage", x -> { asked.countDown(); x.sendResponseHeaders(404, -1); x.close(); });
		server.start();
		Programs programs = new Programs();
		try {
			programs.start(dir, OPortalXP.class.getName(), "-install", "-welrovex", dir.resolve("b") + "/", "-lanvitec", "dist",
					"-domain", "d:127.0.0.1:" + server.getAddress().getPort(), "-spotid", "b");
			assertTrue(asked.await(30, TimeUnit.SECONDS));
		}
		finally {
			programs.stopAll();
			server.stop(0);
		}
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

	static byte[] snapshot(String url) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		List<String> types = new ArrayList<String>();
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
			if ("Content-Type".equalsIgnoreCase(h.getKey())) types.addAll(h.getValue());
		assertEquals(List.of("image/png"), types);
		byte[] png = c.getInputStream().readAllBytes();
		assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
		return png;
	}

	@Test
	public void oshPageRunsAnAppOfTheAppServerAndItsSnapshotChangesOnInvoke(@TempDir Path dir) throws Exception
	{
		// OSHManager's catalog names the app server localhost:4234
		assumeTrue(free(4234), "port 4234 is needed");
		ServerSocket appserver = new OSHAppServer(new File("stubs/oshserver")).start(4234);
		Programs programs = new Programs();
		try {
			// a portal in a working folder of its own, which holds the jar cache c:/osh/
			Files.createDirectories(dir.resolve("c:/osh"));
			StringBuffer out = programs.start(dir, OPortalXP.class.getName(), "-welrovex", dir.resolve("spot").toString(), "-lanvitec", deployDir(dir) + "/");
			Programs.waitFor(out, "No domain defined");
			Matcher port = Pattern.compile("Listening at (\\d+)").matcher(out);
			assertTrue(port.find());
			String page = "http://127.0.0.1:" + port.group(1) + "/~0.0.0/webhost/com.welrovex.osh.OSHPage?";
			String run = new String(new URL(page + "run=publish").openStream().readAllBytes(), StandardCharsets.UTF_8);
			Matcher id = Pattern.compile("<img id='view' src='/~0.0.0/webhost/com.welrovex.osh.OSHPage\\?snapshot=(\\d+)&ts=0'/>").matcher(run);
			assertTrue(id.find(), run);
			byte[] before = snapshot(page + "snapshot=" + id.group(1));
			assertEquals(200, ((HttpURLConnection) new URL(page + "invoke=" + id.group(1)).openConnection()).getResponseCode());
			assertFalse(Arrays.equals(before, snapshot(page + "snapshot=" + id.group(1))));
		}
		finally {
			programs.stopAll();
			appserver.close();
		}
	}
}
