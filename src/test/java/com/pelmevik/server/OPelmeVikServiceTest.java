package com.pelmevik.server;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.belbera.common.OBelberaRuntime;
import com.pelmevik.catalog.OTradableCatalog;
import com.pelmevik.common.OPelmeVikRuntime;
import com.pelmevik.deployment.OPelmeVikDeployment;
import com.pelmevik.directory.OPelmeVikDirectory;
import com.pelmevik.belbera.IBelberaServiceSubscriber;
import com.pelmevik.belbera.OBelberaService;
import com.pelmevik.common.OQuoteTick;
import com.pelmevik.solleren.ISolleRenServiceSubscriber;
import com.pelmevik.solleren.OSolleRenService;
import com.solleren.common.OSolleRenRuntime;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.server.OScheduler;
import com.welrovex.storage.OBDBEnvironmentRegistry;
import com.welrovex.system.OStorageEngineRegistry;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A PelmeVik portal (port 23470) started through OPortalXP.main with its listener; a Belbera and a
 * SolleRen machine in the same JVM find it through the directory page and log in.
 */
public class OPelmeVikServiceTest
{
	@TempDir
	static Path g_Dir;
	static Thread g_Main;
	static String g_Deploy;
	static final int INTC = (1 << 16) | 1;

	static boolean free(int port)
	{
		try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) { return true; }
		catch (Exception e) { return false; }
	}

	static void write(String file, String text) throws Exception
	{
		Path p = Path.of(g_Deploy + file);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
	}

	/** The portal, its storage and the machines' singletons, not those another test left in this JVM. */
	static void reset() throws Exception
	{
		for (Class<?> c : new Class<?>[] { OBDBEnvironmentRegistry.class, OStorageEngineRegistry.class, OPortalXP.class,
			OPelmeVikDeployment.class, OPelmeVikRuntime.class, OBelberaService.class, OBelberaRuntime.class, OSolleRenRuntime.class,
			OSolleRenService.class, OTradableCatalog.class, OPelmeVikDirectory.class })
		{
			java.lang.reflect.Field instance = c.getDeclaredField("g_Instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		assumeTrue(free(23470), "port 23470 is held by another process");
		reset();
		OScheduler.MINIMUM_EXECUTION_INTERVAL_MILLISEC = 0;
		g_Deploy = g_Dir.resolve("deploy") + "/";
		write("config/bravevia.xml", "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"" + g_Dir.resolve("bdb") + "/\"/></bdb></bravevia>");
		write("config/pelmevik.xml", "<pelmevik Stage='1' ID='p1'><catalog path='" + g_Deploy + "catalog/'/></pelmevik>");
		write("catalog/Exchanges.xml", "<OExchangeList><Exchange Symbol='NASDAQ' ID='1' CurrencyID='1' TimeZone='NEWYORK'/></OExchangeList>");
		write("catalog/NASDAQ.xml", "<OTradableList><Tradable Symbol='INTC' ID='1' Name='Intel' Multiplier='1000'/></OTradableList>");
		write("scan.xml", "<Scan><Tradable Exchange='NASDAQ' Symbol='INTC' VENDOR_Symbol='INTC'/></Scan>");
		write("config/activetick_datasource.xml", "<activetick_datasource><connection serverhost='127.0.0.1' serverport='4443'"
			+ " apiuserid='0123456789abcdef0123456789abcdef' userid='trader' password='secret'/>"
			+ "<scanfile name='" + g_Deploy + "scan.xml'/><trace level='INFO'/></activetick_datasource>");
		write("tapes/NASDAQ/INTC.qot", "");
		Files.createDirectories(Path.of(g_Deploy + "tape0"));
		Path config = g_Dir.resolve("configxp.xml");
		Files.writeString(config, "<configxp><spot id=\"t.spot\" port=\"12345\" gateway=\"localhost\"/></configxp>");
		String[] args = { "-welrovex", g_Dir.resolve("spot").toString(), "-lanvitec", g_Deploy, "-config", config.toString(),
			"-listener", "com.pelmevik.server.OPelmeVikPortalListener" };
		g_Main = new Thread(() -> OPortalXP.main(args));
		g_Main.setDaemon(true);
		g_Main.start();
		long until = System.currentTimeMillis() + 20000;
		// the PelmeVik service starts after the spot's web service
		while (free(23470) && System.currentTimeMillis() < until)
			Thread.sleep(100);
		String directory = "127.0.0.1:" + OPortalXP.getInstance().getPortalPort();

		// the directory: b1 (Belbera) and s1 (SolleRen) serve the PelmeVik machine p1
		IUser root = OUserManager.getInstance().getRootUser();
		IStorageServer store = OWebStorageServer.getStorageServer("root", "/pelmevik/");
		store.newFolder(root, "root", "/pelmevik/directory/");
		store.newDocument(root, "root", "/pelmevik/directory/OPelmeVikDirectory.xml");
		String profile = " Zone='z' PublicKey='k' LastModified='1' PelmeVikServicePort='23470' HostIP='127.0.0.1'";
		store.saveDocumentAsText(root, "root", "/pelmevik/directory/OPelmeVikDirectory.xml", "<OPelmeVikDirectory>"
			+ "<OPelmeVikProfile ID='p1' Service='pelmevik' Challenge='c1'" + profile + "/>"
			+ "<OPelmeVikProfile ID='b1' Service='belbera' Challenge='c2'" + profile + "><Server id='p1'/></OPelmeVikProfile>"
			+ "<OPelmeVikProfile ID='s1' Service='solleren' Challenge='c3'" + profile + "><Server id='p1'/></OPelmeVikProfile>"
			+ "</OPelmeVikDirectory>");
		write("config/belbera.xml", "<belbera DirectoryIP='" + directory + "' ID='b1'><Sources><Source Type='IRawTapeSource' ChannelID='0' Path='"
			+ g_Deploy + "tape0/' Class='com.belbera.activetick.OActiveTickDataSource'/></Sources></belbera>");
		write("config/solleren.xml", "<solleren DirectoryIP='" + directory + "' ID='s1'><Tapes Path='" + g_Deploy + "tapes/'/></solleren>");
	}

	@AfterAll
	static void stop() throws Exception
	{
		if (g_Main == null) return;
		OBelberaRuntime.getInstance().stop();
		OSolleRenRuntime.getInstance().stop();
		OPortalXP.getInstance().shutDown();
		g_Main.join(10000);
		reset();
	}

	static int login(String service) throws Exception
	{
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 23470))
		{
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeByte(OPelmeVikServiceSession.TYPE_LOGIN);
			out.writeUTF(service);
			out.writeUTF("c");
			out.flush();
			return new DataInputStream(s.getInputStream()).readByte();
		}
	}

	@Test
	@Timeout(20)
	public void loginAnswersOkForAKnownServiceAndFailedForAnUnknownOne() throws Exception
	{
		assertEquals(OPelmeVikServiceSession.TYPE_LOGIN_OK, login("streamcalc"));
		assertEquals(OPelmeVikServiceSession.TYPE_LOGIN_FAILED, login("nosuchservice"));
	}

	static class Subscriber implements IBelberaServiceSubscriber, ISolleRenServiceSubscriber
	{
		long m_Quote;
		String m_Path;
		public int[] listSubscribedTradables() { return new int[] { INTC }; }
		public boolean wantsQuotes() { return true; }
		public synchronized void onQuotes(int count, long[] quotes)
		{
			for (int i = 0; i < count; i++)
				if (OQuoteTick.getTradableID(quotes[i]) == INTC) m_Quote = quotes[i];
		}
		public synchronized void onLoadedSolleRen(int tradable, String path) { m_Path = path; }
		public void onLoadedComputedTape(int base_tradable, String computation, String path) { }
		public void onSavedComputedTape(int base_tradable, String computation) { }
	}

	@Test
	@Timeout(40)
	public void belberaMachineJoinedThroughTheDirectoryDeliversQuotesOfTheSubscribedTradable() throws Exception
	{
		Subscriber subscriber = new Subscriber();
		OBelberaService.getInstance().subscribeService(subscriber);
		OBelberaRuntime.getInstance().start();
		while (true)
		{
			synchronized (subscriber) { if (subscriber.m_Quote != 0) break; }
			Thread.sleep(100);
		}
		assertTrue(OQuoteTick.getType(subscriber.m_Quote) > 1);
	}

	@Test
	@Timeout(40)
	public void solleRenMachineAnswersItsExchangesAndTheTapePathOfATradable() throws Exception
	{
		OSolleRenRuntime.getInstance().start();
		OSolleRenService service = OSolleRenService.getInstance();
		while (service.findServiceProvider(1) == null)
			Thread.sleep(100);
		Subscriber subscriber = new Subscriber();
		service.loadSolleRen(INTC, subscriber);
		while (true)
		{
			synchronized (subscriber) { if (subscriber.m_Path != null) break; }
			Thread.sleep(100);
		}
		assertEquals(g_Deploy + "tapes/NASDAQ/INTC.qot", subscriber.m_Path);
	}
}
