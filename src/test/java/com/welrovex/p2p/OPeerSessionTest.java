package com.welrovex.p2p;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welrovex.tests.Programs;

/**
 * Peer UDP sessions between two spots, each behind a NAT that hands out ports in order (network
 * namespaces made by natnet.sh; needs root, iproute2 and nftables, else skipped): a gateway, the spot
 * node1.example with -p2p_udp, and tests.UDPTest and -peer_tunnel as the other peer.
 */
public class OPeerSessionTest
{
	@TempDir
	static Path g_Dir;

	static String g_Net = "p2p" + (ProcessHandle.current().pid() % 100000) + "-";
	static String g_Script;
	static boolean g_Up;
	static Programs g_Programs = new Programs();

	static int run(String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (!p.waitFor(30, TimeUnit.SECONDS))
			p.destroyForcibly();
		return p.exitValue();
	}

	static List<String> in(String ns)
	{
		return Arrays.asList("ip", "netns", "exec", g_Net + ns);
	}

	static StringBuffer start(String ns, String dir, String hosts, String... args) throws Exception
	{
		Path path = Files.createDirectories(g_Dir.resolve(dir));
		String[] all = new String[args.length + 1];
		all[0] = "-Djdk.net.hosts.file=" + g_Dir.resolve(hosts);
		System.arraycopy(args, 0, all, 1, args.length);
		return g_Programs.startIn(in(ns), path, all);
	}

	static void hosts(String file, String gateway) throws Exception
	{
		StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
		for (int i = 1; i <= 16; i++)
			hosts.append(gateway + " proxy" + i + ".rootportal.example\n");
		Files.write(g_Dir.resolve(file), hosts.toString().getBytes());
	}

	@BeforeAll
	static void startGatewayAndSpot() throws Exception
	{
		g_Net = g_Net.substring(0, Math.min(g_Net.length(), 10));
		g_Script = Paths.get(OPeerSessionTest.class.getResource("natnet.sh").toURI()).toString();
		Assumptions.assumeTrue(run("bash", g_Script, "up", g_Net) == 0, "no network namespaces with nftables NAT here");
		g_Up = true;
		hosts("hostsA", "10.231.1.1");
		hosts("hostsB", "10.231.2.1");

		StringBuffer gateway = start("gw", "gateway", "hostsA", "com.welrovex.relaytunnel.ORelayTunnelGateway");
		Path spot = Files.createDirectories(g_Dir.resolve("spot/deploy/config"));
		Files.write(spot.resolve("bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"deploy/data/bdb/\"/></bdb></bravevia>".getBytes());
		Files.write(g_Dir.resolve("spot/config.xml"), "<configxp><spot id=\"node1.example\" gateway=\"10.231.2.1\"/></configxp>".getBytes());
		start("b", "spot", "hostsB", "com.welrovex.portalxp.OPortalXP", "-mode", "desktop", "-p2p_udp", "-welrovex", g_Dir.resolve("spot").toString(), "-lanvitec", "deploy/", "-config", "config.xml");
		Programs.waitFor(gateway, "Spot node1.example registered for invocation.");
	}

	@AfterAll
	static void stop() throws Exception
	{
		g_Programs.stopAll();
		if (g_Up)
			run("bash", g_Script, "down", g_Net);
	}

	@Test
	void udpTestGetsTheReplyOfTheOtherSpotsTarget() throws Exception
	{
		Files.createDirectories(g_Dir.resolve("udptest/rsrc"));
		StringBuffer out = start("a", "udptest", "hostsA", "com.welrovex.tests.UDPTest");
		Programs.waitFor(out, "UDPTest: reply is P2PTarget replies to METATRIEVE_SYNCHRONIZATION:/node1.example.");
	}

	@Test
	void peerTunnelForwardsALocalPortThroughTheOtherSpot() throws Exception
	{
		Programs.waitFor(start("b", "echo", "hostsB", "com.welrovex.tests.EchoServer", "47001"), "echo listening");
		StringBuffer out = start("a", "tunnel", "hostsA", "com.welrovex.portalxp.OPortalXP", "-peer_tunnel", "node1.example", "127.0.0.1", "47001", "47005");
		Programs.waitFor(out, "OPeerSession initialized");

		// the local port is in peer a's namespace: reach it from a JVM there
		byte[] sent = "bytes through the peer session ".repeat(100).getBytes();
		StringBuffer client = start("a", "client", "hostsA", "com.welrovex.tests.EchoServer", "-send", "47005", new String(sent));
		Programs.waitFor(client, "received " + sent.length);
	}
}
