package com.welrovex.portalxp;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import desktophost.ODesktopHost;

/** Desktop and mobile portals started as the README starts them, in a process of their own. */
public class ODesktopModeTest
{
	@TempDir
	Path m_Dir;
	Process m_Portal;
	Path m_Out;

	void start(String... args) throws Exception
	{
		for (int port : new int[] {23460, 23456, 8082, 1080, 8081})
			assumeTrue(OPortalXPTest.free(port), "port " + port + " is needed");
		List<String> cmd = new ArrayList<String>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), OPortalXP.class.getName()));
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-welrovex", m_Dir.resolve("spot").toString(), "-lanvitec", OPortalXPTest.deployDir(m_Dir) + "/"));
		m_Out = m_Dir.resolve("portal.out");
		m_Portal = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(m_Out.toFile()).start();
	}

	void await(String line) throws Exception
	{
		for (int i = 0; i < 300; i++) {
			if (Files.exists(m_Out) && Files.readString(m_Out).contains(line))
				return;
			Thread.sleep(100);
		}
		fail("no \"" + line + "\" in " + Files.readString(m_Out));
	}

	void stop() throws Exception
	{
		m_Portal.destroy();
		if (!m_Portal.waitFor(10, java.util.concurrent.TimeUnit.SECONDS))
			m_Portal.destroyForcibly().waitFor();
	}

	@Test
	public void desktopPortalTakesTheHostAndRelaysSocks() throws Exception
	{
		start("-mode", "desktop", "-desktop_orb", "-socks");
		try {
			await("Listening at 8082");
			Socket host = new Socket("127.0.0.1", 8082);
			Thread serve = new Thread(() -> {
				try { new ODesktopHost(host, m_Dir.toFile()).serve(); }
				catch (Exception e) { }
			});
			serve.setDaemon(true);
			serve.start();
			await("javahome at " + System.getProperty("java.home"));

			Proxy socks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1080));
			HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:23460/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=ping").openConnection(socks);
			page.setReadTimeout(10000);
			assertEquals("OK", OPortalXPTest.body(page));
			// a target that refuses the connection is refused to the client as well
			java.net.ServerSocket closed = new java.net.ServerSocket(0);
			closed.close();
			Socket refused = new Socket(socks);
			assertThrows(java.io.IOException.class, () -> refused.connect(new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
			refused.close();
			host.close();
		}
		finally {
			stop();
		}
	}

	@Test
	public void mobilePortalServesTheWebStoreOverWebDAV() throws Exception
	{
		start("-mode", "mobile", "-webdav");
		try {
			await("Listening at 8081");
			assertEquals(201, dav("MKCOL", "/docs/", null).statusCode());
			assertEquals(200, dav("PUT", "/docs/a.txt", "alpha").statusCode());
			assertEquals(200, dav("PUT", "/docs/b.txt", "beta").statusCode());
			assertEquals(200, dav("PUT", "/docs/caf%C3%A9.txt", "gamma").statusCode());
			String list = dav("PROPFIND", "/docs/", null, "Depth", "1").body();
			assertTrue(list.contains("<a:href>/docs/a.txt</a:href>") && list.contains("<a:href>/docs/b.txt</a:href>"), list);
			assertEquals("alpha", dav("GET", "/docs/a.txt", null).body());
			// the listed link of a non-ASCII name reads the document back, and its listed date answers conditional GETs
			assertTrue(list.contains("<a:href>/docs/caf%c3%a9.txt</a:href>"), list);
			assertEquals("gamma", dav("GET", "/docs/caf%c3%a9.txt", null).body());
			String date = list.replaceAll("(?s).*caf%c3%a9.txt</a:href>.*?rfc1123\">([^<]*)<.*", "$1");
			assertEquals(304, dav("GET", "/docs/caf%c3%a9.txt", null, "If-Modified-Since", date).statusCode());
			assertEquals("gamma", dav("GET", "/docs/caf%c3%a9.txt", null, "If-Unmodified-Since", date).body());
			assertEquals(201, dav("MOVE", "/docs/a.txt", null, "Destination", "http://127.0.0.1:8081/docs/c.txt").statusCode());
			assertEquals(204, dav("DELETE", "/docs/b.txt", null).statusCode());
			list = dav("PROPFIND", "/docs/", null, "Depth", "1").body();
			assertTrue(list.contains("<a:href>/docs/c.txt</a:href>") && !list.contains("a.txt") && !list.contains("b.txt"), list);
			assertEquals(404, dav("GET", "/docs/b.txt", null).statusCode());
			assertEquals(204, dav("DELETE", "/docs/", null).statusCode());
			assertEquals(404, dav("PROPFIND", "/docs/", null).statusCode());
		}
		finally {
			stop();
		}
	}

	static HttpResponse<String> dav(String method, String path, String body, String... headers) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8081" + path))
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).timeout(Duration.ofSeconds(10));
		if (headers.length > 0)
			request.headers(headers);
		return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(request.build(), BodyHandlers.ofString());
	}
}
