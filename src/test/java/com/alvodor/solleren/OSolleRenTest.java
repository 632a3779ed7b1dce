package com.alvodor.solleren;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.alvodor.common.OQuoteTick;
import com.alvodor.common.OTradableCatalog;
import com.welrovex.system.ResourceManager;
import com.welrovex.xml.ODOM;
import com.sun.net.httpserver.HttpServer;

public class OSolleRenTest
{
	static final int T0 = 1309500000; // July 2011

	/** a year file of the tape server: at each of the given seconds a marker and a bid, indexed */
	static void yearFile(String root, String symbol, int[] seconds) throws Exception
	{
		ByteBuffer qot = ByteBuffer.allocate(seconds.length * 16).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer qdx = ByteBuffer.allocate(seconds.length * 8).order(ByteOrder.LITTLE_ENDIAN);
		for (int s : seconds)
		{
			qdx.putInt(T0 + s).putInt(qot.position());
			qot.putLong(OQuoteTick.makeTick(1, 0, T0 + s)).putLong(OQuoteTick.makeTick(4, 77, 1000 + s));
		}
		String prefix = root + "FUTURE/GLOBEX/" + symbol + "/L1_2011";
		new File(prefix).getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(prefix + ".qot")) { f.write(qot.array()); }
		try (FileOutputStream f = new FileOutputStream(prefix + ".qdx")) { f.write(qdx.array()); }
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void downloadsTheTapesOfTwoTradablesAndWeavesThemByTheSecond() throws Exception
	{
		File dir = Files.createTempDirectory("solleren").toFile();
		ResourceManager.g_RsrcDir = dir.getPath() + "/rsrc";
		OSolleRenServer.getInstance().m_SolleRenRoot = dir.getPath() + "/root/";
		yearFile(dir.getPath() + "/root/", "ES", new int[] { 0, 2, 4, 6 });
		yearFile(dir.getPath() + "/root/", "NQ", new int[] { 1, 2, 5 });
		int es = OTradableCatalog.getInstance().getTradableID(4, "GLOBEX", "ES", "201109", 0);
		int nq = OTradableCatalog.getInstance().getTradableID(4, "GLOBEX", "NQ", "201109", 0);

		ODOM dom = new ODOM();
		dom.load("<Broker HostURL='local:' CachePath='" + dir.getPath() + "/tape.qot' TempFolder='" + dir.getPath() + "/tmp/'/>");
		OSolleRen tape = new OSolleRen();
		tape.subscribeQuotes(new int[] { es, nq }, "Begin=" + (T0 + 1) + "&End=" + (T0 + 5) + "&Level=1", dom.newCursor());
		tape.openFile();
		List<String> ticks = new ArrayList<String>();
		for (int i = 0; i < tape.availableTickCount(); i++)
		{
			long tick = tape.nextTick();
			ticks.add(OQuoteTick.getType(tick) == 1 ? "@" + (OQuoteTick.getValue(tick) - T0)
				: OQuoteTick.getTradableID(tick) + ":" + OQuoteTick.getValue(tick));
		}
		// ES from its last index entry before Begin (0) to the first after End (6): 0, 2, 4; NQ: 1, 2, 5
		assertEquals("[@0, " + es + ":1000, @1, " + nq + ":1001, @2, " + es + ":1002, " + nq + ":1002, @4, " + es + ":1004, @5, " + nq + ":1005]",
			ticks.toString());
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void fetchesAMissingYearFromTheDistributor() throws Exception
	{
		File dir = Files.createTempDirectory("solleren").toFile();
		ResourceManager.g_RsrcDir = dir.getPath() + "/rsrc";
		yearFile(dir.getPath() + "/dist/", "YM", new int[] { 0, 2, 4 });
		// sent without a content length
		HttpServer distributor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		distributor.createContext("/", exchange -> {
			File file = new File(dir, "dist" + exchange.getRequestURI().getPath());
			if (!file.exists()) { exchange.sendResponseHeaders(404, -1); exchange.close(); return; }
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		distributor.start();
		OSolleRenServer server = OSolleRenServer.getInstance();
		String url = server.m_DistributorURL;
		server.m_SolleRenRoot = dir.getPath() + "/root/";
		server.m_DistributorURL = "http://127.0.0.1:" + distributor.getAddress().getPort() + "/";
		try
		{
			int ym = OTradableCatalog.getInstance().getTradableID(4, "GLOBEX", "YM", "201109", 0);
			ODOM dom = new ODOM();
			dom.load("<Broker HostURL='local:' CachePath='" + dir.getPath() + "/tape.qot' TempFolder='" + dir.getPath() + "/tmp/'/>");
			OSolleRen tape = new OSolleRen();
			tape.subscribeQuotes(new int[] { ym }, "Begin=" + (T0 + 1) + "&End=" + (T0 + 3) + "&Level=1", dom.newCursor());
			tape.openFile();
			List<String> ticks = new ArrayList<String>();
			for (int i = 0; i < tape.availableTickCount(); i++)
			{
				long tick = tape.nextTick();
				ticks.add(OQuoteTick.getType(tick) == 1 ? "@" + (OQuoteTick.getValue(tick) - T0) : "" + OQuoteTick.getValue(tick));
			}
			assertEquals("[@0, 1000, @2, 1002]", ticks.toString());

			// from a year before, which the distributor lacks: the year it has is still written
			dom = new ODOM();
			dom.load("<Broker HostURL='local:' CachePath='" + dir.getPath() + "/tape2.qot' TempFolder='" + dir.getPath() + "/tmp/'/>");
			tape = new OSolleRen();
			tape.subscribeQuotes(new int[] { ym }, "Begin=" + (T0 - 366 * 86400) + "&End=" + (T0 + 3) + "&Level=1", dom.newCursor());
			tape.openFile();
			assertEquals(4, tape.availableTickCount());
		}
		finally
		{
			server.m_DistributorURL = url;
			distributor.stop(0);
		}
	}
}
