package com.welrovex.relaytunnel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.welrovex.tests.Programs;

/**
 * A relay gateway and a desktop spot, each run from its main in a JVM of its own on the
 * gateway's fixed ports; skipped when one of them is taken.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ORelayTunnelGatewayTest
{
	static final String SPOT = "relayspot";

	@TempDir
	static Path g_Dir;

	static Programs g_Programs = new Programs();
	static StringBuffer g_GatewayOut;
	static StringBuffer g_SpotOut;

	static StringBuffer start(Path dir, String... args) throws Exception
	{
		String[] all = new String[args.length + 1];
		all[0] = "-Djdk.net.hosts.file=" + g_Dir.resolve("hosts");
		System.arraycopy(args, 0, all, 1, args.length);
		return g_Programs.start(dir, all);
	}

	static boolean portsFree()
	{
		try
		{
			for (int port : new int[] { 80, 8080, 23449, 23456, 23459, 23460, 23461 })
				new ServerSocket(port).close();
			for (int port : new int[] { 23450, 23451, 23452 })
				new DatagramSocket(port).close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@BeforeAll
	static void startGatewayAndSpot() throws Exception
	{
		Assumptions.assumeTrue(portsFree(), "relay gateway ports are taken");
		StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
		for (int i = 1; i <= 16; i++)
			hosts.append("127.0.0.1 proxy" + i + ".rootportal.example\n");
		Files.write(g_Dir.resolve("hosts"), hosts.toString().getBytes());

		Path gw = Files.createDirectories(g_Dir.resolve("gateway"));
		g_GatewayOut = start(gw, "com.welrovex.relaytunnel.ORelayTunnelGateway");

		Path spot = Files.createDirectories(g_Dir.resolve("spot/deploy/config"));
		Files.write(spot.resolve("bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"deploy/data/bdb/\"/></bdb></bravevia>".getBytes());
		Files.write(g_Dir.resolve("spot/config.xml"), ("<configxp><spot id=\"" + SPOT + "\" gateway=\"127.0.0.1\"/></configxp>").getBytes());
		startSpot();
	}

	static void startSpot() throws Exception
	{
		g_SpotOut = start(g_Dir.resolve("spot"), "com.welrovex.portalxp.OPortalXP", "-mode", "desktop", "-welrovex", g_Dir.resolve("spot").toString(), "-lanvitec", "deploy/", "-config", "config.xml");
		Programs.waitFor(g_GatewayOut, "Spot " + SPOT + " registered for invocation.");
	}

	@AfterAll
	static void stop() throws Exception
	{
		g_Programs.stopAll();
	}

	static String request(int port, String request) throws Exception
	{
		try (Socket socket = new Socket("127.0.0.1", port))
		{
			socket.setSoTimeout(30000);
			socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
			// the spot keeps its connections alive: read the head, then Content-Length bytes
			InputStream in = socket.getInputStream();
			StringBuilder reply = new StringBuilder();
			while (reply.indexOf("\r\n\r\n") == -1)
			{
				int b = in.read();
				if (b == -1)
					return reply.toString();
				reply.append((char) b);
			}
			Matcher length = Pattern.compile("Content-Length: *(\\d+)", Pattern.CASE_INSENSITIVE).matcher(reply);
			byte[] body = length.find() ? in.readNBytes(Integer.parseInt(length.group(1))) : in.readAllBytes();
			return reply + new String(body, StandardCharsets.ISO_8859_1);
		}
	}

	static String get(int port, String host, String path) throws Exception
	{
		return request(port, "GET " + path + " HTTP/1.0\r\nHost: " + host + "\r\n\r\n");
	}

	static int spotPort() throws Exception
	{
		String reply = get(80, "127.0.0.1", "/" + SPOT + "?op=getSpotInfo");
		Matcher m = Pattern.compile("<spot host='proxy\\d+\\.rootportal\\.example' port='(\\d+)'/>").matcher(reply);
		assertTrue(m.find(), reply);
		return Integer.parseInt(m.group(1));
	}

	@Test
	void servesTheSpotThroughItsGatewayPortAndTheProxy() throws Exception
	{
		String ping = "/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=ping";
		assertTrue(get(spotPort(), "127.0.0.1", ping).endsWith("\r\n\r\nOK"));
		assertTrue(get(8080, SPOT, ping).endsWith("\r\n\r\nOK"));
		String opener = get(spotPort(), "127.0.0.1", "/~0.0.0/webhost/com.welrovex.webhost.OPortOpener?host=portalxp&port=23456&type=xml");
		Matcher m = Pattern.compile("<port port='(\\d+)'/>").matcher(opener);
		assertTrue(m.find() && Integer.parseInt(m.group(1)) != spotPort(), opener);
		assertTrue(get(8080, SPOT, ping).endsWith("\r\n\r\nOK"));
	}

	@Test
	void tunnelForwardsALocalPortThroughTheSpot() throws Exception
	{
		try (ServerSocket echo = new ServerSocket(0); ServerSocket free = new ServerSocket(0))
		{
			Thread echoer = new Thread(() -> {
				try (Socket s = echo.accept())
				{
					s.getInputStream().transferTo(s.getOutputStream());
				}
				catch (Exception e)
				{
				}
			});
			echoer.setDaemon(true);
			echoer.start();
			int local = free.getLocalPort();
			free.close();
			StringBuffer out = start(g_Dir, "com.welrovex.portalxp.OPortalXP", "-tunnel", SPOT, "127.0.0.1", "" + echo.getLocalPort(), "" + local);
			Programs.waitFor(out, "listening on " + local);

			byte[] sent = "bytes through the relay".repeat(200).getBytes();
			try (Socket client = new Socket("127.0.0.1", local))
			{
				client.setSoTimeout(30000);
				client.getOutputStream().write(sent);
				byte[] back = client.getInputStream().readNBytes(sent.length);
				assertArrayEquals(sent, back);
			}
		}
	}

	@Test
	void channelsExchangeMessagesAndKeepBuffers() throws Exception
	{
		String channel = "/space/channels/talk?op=";
		String first = get(80, "gw", channel + "exchange&first=0&body=5:hello3:abc");
		assertTrue(first.contains("onMessages(0,replies)") && first.contains("<textarea id='m0'>hello</textarea><textarea id='m1'>abc</textarea>"), first);
		String second = get(80, "gw", channel + "exchange&first=1&body=2:xy");
		assertTrue(second.contains("<textarea id='m0'>abc</textarea><textarea id='m1'>xy</textarea>") && !second.contains("hello"), second);

		assertTrue(get(80, "gw", channel + "putbuf&buffer=b&type=text/plain&partlist=p1;p2&p1=one&p2=two").contains("onPut()"));
		String part = get(80, "gw", channel + "getbuf&buffer=b&part=p2");
		assertTrue(part.contains("Content-Type: text/plain") && part.endsWith("\r\n\r\ntwo"), part);
		get(80, "gw", channel + "putbuf&buffer=h&type=text/html&partlist=p1&p1=%3Cb%3Ehi%3C%2Fb%3E");
		String page = get(80, "gw", channel + "getbuf&buffer=h&part=p1");
		assertTrue(page.contains("Content-Type: text/plain") && page.endsWith("\r\n\r\n<b>hi</b>"), page);
		assertTrue(get(80, "gw", channel + "refresh&buffer=b&cached=p1:0;p2:1").contains("onRefresh('b','p1\\u003a1\\u003b')"));
		assertTrue(get(80, "gw", channel + "exchange&first=0").contains("400 Invalid exchange, body not specified."));
		assertTrue(get(80, "gw", channel + "exchange&first=0&body=abc").contains("400 Bad format."));
	}

	@Test
	void echoServerAnswersProbesSentAtOnceWithoutDelay() throws Exception
	{
		try (DatagramSocket probe = new DatagramSocket())
		{
			probe.setSoTimeout(900);
			for (int i = 0; i < 3; i++)
				probe.send(new DatagramPacket(new byte[4], 4, InetAddress.getLoopbackAddress(), 23450));
			for (int i = 0; i < 3; i++)
				probe.receive(new DatagramPacket(new byte[12], 12));
		}
	}

	@Test
	void unknownSpotIsNotRunning() throws Exception
	{
		assertTrue(get(80, "gw", "/nosuchspot").endsWith("The server of nosuchspot is not currently running."));
		assertTrue(get(80, "gw", "/nosuchspot?op=getSpotInfo").contains("port='-1'"));
		assertTrue(get(8080, "nosuchspot", "/").contains("Destination unavailable"));
	}

	@Test
	void messagesReachATargetOnTheSpotThroughTheRelay() throws Exception
	{
		Programs.waitFor(start(g_Dir, "com.welrovex.tests.RelayRequest", SPOT), "reply: P2PTarget replies to tester:/requester.");
	}

	@Test
	void requestsAfterAnUnknownTargetAreAnsweredTwoAtOnceByTheirSpotOnly() throws Exception
	{
		StringBuffer out = start(g_Dir, "com.welrovex.tests.RelayRequest", SPOT, "P2PTargetTset");
		Programs.waitFor(out, "reply: P2PTarget replies to tester:/one.");
		Programs.waitFor(out, "reply: P2PTarget replies to tester:/two.");
		Programs.waitFor(out, "reply: none");
	}

	// last: it stops and restarts the spot the other tests use
	@Test
	@Order(Integer.MAX_VALUE)
	void aRequestAfterTheSpotRestartsIsAnsweredOnANewStream() throws Exception
	{
		StringBuffer out = start(g_Dir, "com.welrovex.tests.RelayRequest", SPOT, "-again");
		Programs.waitFor(out, "reply: P2PTarget replies to tester:/before.");
		g_GatewayOut.setLength(0);
		get(23460, "127.0.0.1", "/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=shutdown");
		Programs.waitFor(g_SpotOut, "OPortalXP shutdown completed.");
		Programs.waitFor(g_GatewayOut, "Spot " + SPOT + " closed.");
		startSpot();
		Files.createFile(g_Dir.resolve("again"));
		Programs.waitFor(out, "reply: P2PTarget replies to tester:/again.");
	}

	@Test
	void peerReceptionRunsNoSessionAfterAFailedHandshake() throws Exception
	{
		String opener = get(spotPort(), "127.0.0.1", "/~0.0.0/webhost/com.welrovex.webhost.OPortOpener?host=portalxp&port=23453&type=xml");
		Matcher m = Pattern.compile("<port port='(\\d+)'/>").matcher(opener);
		assertTrue(m.find(), opener);
		new Socket("127.0.0.1", Integer.parseInt(m.group(1))).close();
		Programs.waitFor(g_SpotOut, "Failed to establish p2p connection");
		Thread.sleep(2000);
		assertFalse(g_SpotOut.toString().contains("OPeerSession.runSession"), g_SpotOut.toString());
	}
}
