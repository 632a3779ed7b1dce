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
import com.pelmevik.belbera.OBelberaServiceProvider;
import com.pelmevik.belbera.ORemoteBelberaServiceProvider;
import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.IQuoteTicker;
import com.pelmevik.common.ITradingProgramState;
import com.pelmevik.common.IXMLEntity;
import com.pelmevik.common.OBackTestTaskTest;
import com.pelmevik.common.OQuoteTick;
import com.pelmevik.common.OTradingProgram;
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
import com.welrovex.xml.XMLCursor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A PelmeVik portal (port 23470) started through OPortalXP.main with its listener; a Belbera and a
 * SolleRen machine in the same JVM find it through the directory page and log in, and a live-test
 * program of the user's trades on the Belbera machine's quotes.
 */
public class OPelmeVikServiceTest
{
	@TempDir
	static Path g_Dir;
	static Thread g_Main;
	static String g_Deploy;
	static final int INTC = (1 << 16) | 1, GOOG = (1 << 16) | 2;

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
		write("catalog/NASDAQ.xml", "<OTradableList><Tradable Symbol='INTC' ID='1' Name='Intel' Multiplier='1000'/>"
			+ "<Tradable Symbol='GOOG' ID='2' Name='Google' Multiplier='1000'/></OTradableList>");
		write("scan.xml", "<Scan><Tradable Exchange='NASDAQ' Symbol='INTC' VENDOR_Symbol='INTC'/>"
			+ "<Tradable Exchange='NASDAQ' Symbol='GOOG' VENDOR_Symbol='GOOG'/></Scan>");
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

		IUser root = OUserManager.getInstance().getRootUser();
		IStorageServer store = OWebStorageServer.getStorageServer("root", "/pelmevik/");
		store.newFolder(root, "root", "/pelmevik/directory/");
		store.newDocument(root, "root", "/pelmevik/directory/OPelmeVikDirectory.xml");
		saveDirectory("1");
		write("config/belbera.xml", "<belbera DirectoryIP='" + directory + "' ID='b1'><Sources><Source Type='IRawTapeSource' ChannelID='0' Path='"
			+ g_Deploy + "tape0/' Class='com.belbera.activetick.OActiveTickDataSource'/></Sources></belbera>");
		write("config/solleren.xml", "<solleren DirectoryIP='" + directory + "' ID='s1'><Tapes Path='" + g_Deploy + "tapes/'/></solleren>");
	}

	/** The directory: b1 (Belbera) and s1 (SolleRen) serve the PelmeVik machine p1, their profiles changed at modified. */
	static void saveDirectory(String modified) throws Exception
	{
		String profile = " Zone='z' PublicKey='k' LastModified='" + modified + "' PelmeVikServicePort='23470' HostIP='127.0.0.1'";
		OWebStorageServer.getStorageServer("root", "/pelmevik/").saveDocumentAsText(OUserManager.getInstance().getRootUser(), "root",
			"/pelmevik/directory/OPelmeVikDirectory.xml", "<OPelmeVikDirectory>"
			+ "<OPelmeVikProfile ID='p1' Service='pelmevik' Challenge='c1'" + profile + "/>"
			+ "<OPelmeVikProfile ID='b1' Service='belbera' Challenge='c2'" + profile + "><Server id='p1'/></OPelmeVikProfile>"
			+ "<OPelmeVikProfile ID='s1' Service='solleren' Challenge='c3'" + profile + "><Server id='p1'/></OPelmeVikProfile>"
			+ "</OPelmeVikDirectory>");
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

	@Test
	@Timeout(20)
	public void aFileMessageCutShortEndsItsSession() throws Exception
	{
		OBelberaService service = OBelberaService.getInstance();
		int providers = service.listServiceProviders().length;
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 23470))
		{
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeByte(OPelmeVikServiceSession.TYPE_LOGIN);
			out.writeUTF("belbera");
			out.writeUTF("c");
			out.writeByte(OPelmeVikServiceSession.TYPE_FILE);
			// a received file stays inside the machine's working folder, the project's folder here
			out.writeUTF("target/cut.bin");
			out.writeLong(100);
			out.write(new byte[10]);
			out.flush();
			assertEquals(OPelmeVikServiceSession.TYPE_LOGIN_OK, new DataInputStream(s.getInputStream()).readByte());
			while (service.listServiceProviders().length == providers)
				Thread.sleep(50);
		}
		// the session ends: its provider leaves the Belbera service
		while (service.listServiceProviders().length > providers)
			Thread.sleep(50);
	}

	static String readProfile(String id, String ts) throws Exception
	{
		URL url = new URL("http://127.0.0.1:" + OPortalXP.getInstance().getPortalPort()
			+ "/~0.0.0/webhost/com.pelmevik.webhost.OPelmeVikDirectoryPage?op=readProife&id=" + id + "&ts=" + ts);
		return new String(url.openStream().readAllBytes());
	}

	@Test
	public void directoryPageAnswersTheDirectoryAsLastSaved() throws Exception
	{
		assertTrue(readProfile("b1", "").contains("port=\"23470\""));
		saveDirectory("2");
		assertTrue(readProfile("b1", "1").startsWith("<profile ts=\"2\">"));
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

	/** Starts the Belbera machine, once, and waits for its INTC quotes, which it sends since its login. */
	static Subscriber joinBelbera() throws Exception
	{
		Subscriber subscriber = new Subscriber();
		OBelberaService.getInstance().subscribeService(subscriber);
		if (!OBelberaRuntime.getInstance().isStarted())
			OBelberaRuntime.getInstance().start();
		while (true)
		{
			synchronized (subscriber) { if (subscriber.m_Quote != 0) break; }
			Thread.sleep(100);
		}
		return subscriber;
	}

	@Test
	@Timeout(40)
	public void belberaMachineJoinedThroughTheDirectoryDeliversQuotesOfTheSubscribedTradable() throws Exception
	{
		assertTrue(OQuoteTick.getType(joinBelbera().m_Quote) > 1);
	}

	@Test
	@Timeout(60)
	public void belberaMachineConnectsAgainWhenItsConnectionToThisMachineEnds() throws Exception
	{
		joinBelbera();
		List<OBelberaServiceProvider> before = Arrays.asList(OBelberaService.getInstance().listServiceProviders());
		Field session = ORemoteBelberaServiceProvider.class.getDeclaredField("m_PelmeVikServiceSession");
		session.setAccessible(true);
		for (OBelberaServiceProvider provider : before)
			((OPelmeVikServiceSession) session.get(provider)).m_Socket.close();
		// its client manager finds the connection gone at its next directory poll (30 s)
		while (true)
		{
			List<OBelberaServiceProvider> now = new ArrayList<OBelberaServiceProvider>(Arrays.asList(OBelberaService.getInstance().listServiceProviders()));
			now.removeAll(before);
			if (!now.isEmpty()) break;
			Thread.sleep(200);
		}
	}

	/** The user's trader: counts the GOOG quotes it is handed; its saved state keeps the count. */
	public static class Trader extends OBackTestTaskTest.Trader
	{
		static volatile Trader g_Last;
		int m_Count;
		public void initInstance(String name, ITradingProgramState state, IExpressionContext exc) { super.initInstance(name, state, exc); g_Last = this; }
		public synchronized void decideNewPositions(long tick, int[] a, double[] b, int[] c, double[] d, int[] e, double[] f)
		{
			if (OQuoteTick.getTradableID(tick) == GOOG) m_Count++;
		}
		synchronized int count() { return m_Count; }
		public String getElementTag() { return "OTrader"; }
		public synchronized void load(XMLCursor element) throws Exception { m_Count = Integer.parseInt(element.getAttributeStringValue("Count")); }
		public void save(Writer writer) throws Exception { writer.write("<OTrader Count='" + count() + "'/>"); }
	}

	/** The user's quote ticker: subscribes GOOG on the machine's Belbera service and hands the program what arrives. */
	public static class Ticker implements IQuoteTicker, IBelberaServiceSubscriber
	{
		String m_Expression;
		List<Long> m_Quotes = new ArrayList<Long>();
		public void initInstance(String name, ITradingProgramState state, IExpressionContext exc)
		{
			m_Expression = name;
			OBelberaService.getInstance().subscribeService(this);
		}
		public void resolveExpressionReferences() { }
		public String getExpression() { return m_Expression; }
		public String[] listRequiredParameters() { return new String[0]; }
		public String[] listRequiredTradables() { return new String[0]; }
		public int[] listSubscribedTradables() { return new int[] { GOOG }; }
		public boolean wantsQuotes() { return true; }
		public synchronized void onQuotes(int count, long[] quotes) { for (int i = 0; i < count; i++) m_Quotes.add(quotes[i]); }
		public void deliverQuotes(OTradingProgram program)
		{
			Long[] quotes;
			synchronized (this) { quotes = m_Quotes.toArray(new Long[0]); m_Quotes.clear(); }
			for (Long quote : quotes) program.onQuoteTick(quote);
		}
		public String getElementTag() { return "Ticker"; }
		public void load(XMLCursor element) { }
		public void save(Writer writer) throws Exception { writer.write("<Ticker/>"); }
		public IXMLEntity createChild(String tag) { return null; }
	}

	@Test
	@Timeout(60)
	public void liveTestStateImportedIntoTheRunningMachineTradesOnBelberaQuotesAndItsExportReloadsAndGoesOn() throws Exception
	{
		joinBelbera();
		write("task.xml", "<Task><Sessions><Session ID='s1'><TradingAccount/><Portfolio><TradingPrograms><TradingProgram Name='p1'>"
			+ "<Parameters/><Tradables><Tradable>" + GOOG + "</Tradable></Tradables><QuoteTickers><QuoteTicker>" + Ticker.class.getName()
			+ "</QuoteTicker></QuoteTickers><QuoteTapes/><QuoteStreams/><Indicators/><TradingAdvisors/><Trader>" + Trader.class.getName()
			+ "</Trader><TradingLogs/></TradingProgram></TradingPrograms></Portfolio></Session></Sessions></Task>");
		write("state/OPelmeVikRuntime.xml", "<OPelmeVikRuntime ID='p1'><OTaskManager><OLiveTestTask ID='lt1' SpecificationURI='"
			+ Path.of(g_Deploy + "task.xml").toUri() + "'><ArrayListSessions><OLiveTestSession ID='s1'><OTestTradingAccount/><OPortfolio>"
			+ "<ArrayListTradingPrograms><OTradingProgram ID='p1'/></ArrayListTradingPrograms></OPortfolio></OLiveTestSession>"
			+ "</ArrayListSessions></OLiveTestTask></OTaskManager></OPelmeVikRuntime>");
		OPelmeVikDeployment deployment = OPelmeVikDeployment.getInstance();
		assertTrue(deployment.importState(g_Deploy + "state/"), deployment.getLastStatusXML());
		Trader trader = Trader.g_Last;
		while (trader.count() < 3)
			Thread.sleep(100);

		Files.createDirectories(Path.of(g_Deploy + "export"));
		assertTrue(deployment.exportState(g_Deploy + "export/"), deployment.getLastStatusXML());
		Matcher saved = Pattern.compile("<OTrader Count='(\\d+)'/>").matcher(Files.readString(Path.of(g_Deploy + "export/OPelmeVikRuntime.xml")));
		assertTrue(saved.find());
		int count = Integer.parseInt(saved.group(1));
		assertTrue(deployment.importState(g_Deploy + "export/"), deployment.getLastStatusXML());
		Trader reloaded = Trader.g_Last;
		assertNotSame(trader, reloaded);
		assertTrue(reloaded.count() >= count);
		while (reloaded.count() < count + 3)
			Thread.sleep(100);
	}

	/** The user's trader: goes from the position the program shows to the one it is told, at the limit it is told. */
	public static class Buyer extends OBackTestTaskTest.Trader
	{
		static volatile Buyer g_Last;
		int m_Target, m_Seen, m_Steady;
		double m_Limit, m_Average;
		public void initInstance(String name, ITradingProgramState state, IExpressionContext exc) { super.initInstance(name, state, exc); g_Last = this; }
		synchronized void decide(int target, double limit) { m_Target = target; m_Limit = limit; }
		public synchronized void decideNewPositions(long tick, int[] position, double[] average, int[] c, double[] d, int[] change, double[] limit)
		{
			m_Steady = position[0] == m_Seen ? m_Steady + 1 : 0;
			m_Seen = position[0];
			m_Average = average[0];
			change[0] = m_Target - position[0];
			limit[0] = change[0] == 0 ? 0 : m_Limit;
		}
		/** The trader has seen this position for ten ticks. */
		synchronized boolean sees(int position) { return m_Seen == position && m_Steady >= 10; }
	}

	static String export() throws Exception
	{
		assertTrue(OPelmeVikDeployment.getInstance().exportState(g_Deploy + "export/"));
		return Files.readString(Path.of(g_Deploy + "export/OPelmeVikRuntime.xml"));
	}

	/** The account's holding of a tradable: position and average price. */
	static double[] holding(String state, int tradable)
	{
		Matcher m = Pattern.compile("<OHolding Position=\"([^\"]+)\" TradableID=\"" + tradable + "\" AveragePrice=\"([^\"]+)\"").matcher(state);
		assertTrue(m.find(), state);
		return new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)) };
	}

	@Test
	@Timeout(90)
	public void liveTestTradersDecisionsBecomeOrdersOnTheSessionsAccountThatFillOnBelberaQuotes() throws Exception
	{
		joinBelbera();
		write("buyer.xml", "<Task><Sessions><Session ID='s1'><TradingAccount/><Portfolio><TradingPrograms><TradingProgram Name='p1'>"
			+ "<Parameters/><Tradables><Tradable>" + GOOG + "</Tradable></Tradables><QuoteTickers><QuoteTicker>" + Ticker.class.getName()
			+ "</QuoteTicker></QuoteTickers><QuoteTapes/><QuoteStreams/><Indicators/><TradingAdvisors/><Trader>" + Buyer.class.getName()
			+ "</Trader><TradingLogs/></TradingProgram></TradingPrograms></Portfolio></Session></Sessions></Task>");
		write("buyer/OPelmeVikRuntime.xml", "<OPelmeVikRuntime ID='p1'><OTaskManager><OLiveTestTask ID='lt2' SpecificationURI='"
			+ Path.of(g_Deploy + "buyer.xml").toUri() + "'><ArrayListSessions><OLiveTestSession ID='s1'><OTestTradingAccount/><OPortfolio>"
			+ "<ArrayListTradingPrograms><OTradingProgram ID='p1'/></ArrayListTradingPrograms></OPortfolio></OLiveTestSession>"
			+ "</ArrayListSessions></OLiveTestTask></OTaskManager></OPelmeVikRuntime>");
		Files.createDirectories(Path.of(g_Deploy + "export"));
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			assertTrue(OPelmeVikDeployment.getInstance().importState(g_Deploy + "buyer/"));
			Buyer buyer = Buyer.g_Last;
			// a buy below the ask stays pending
			buyer.decide(100, 1.0);
			while (!export().contains("<OOrder "))
				Thread.sleep(100);
			while (!buyer.sees(0))
				Thread.sleep(100);
			String order = "<OOrder TicketID=\"0\" TradableID=\"" + GOOG + "\" Size=\"100\" LimitPrice=\"1.0\" FulfilledTimestamp=\"0\" TradingProgramID=\"p1\"/>";
			assertEquals(List.of(order), Pattern.compile("<OOrder [^>]*>").matcher(export()).results().map(r -> r.group()).toList());

			// a changed decision cancels it; the new order fills on the ask
			buyer.decide(100, 1000.0);
			while (!buyer.sees(100))
				Thread.sleep(100);
			String state = export();
			double[] bought = holding(state, GOOG);
			assertEquals(100, bought[0]);
			assertEquals(bought[1], buyer.m_Average);
			assertEquals(-100 * bought[1], holding(state, 1)[0], 1e-6);
			assertFalse(state.contains("<OOrder "), state);

			// the sell fills on the bid
			buyer.decide(0, 1.0);
			while (!buyer.sees(0))
				Thread.sleep(100);
			state = export();
			assertEquals(0, holding(state, GOOG)[0]);
			assertEquals(0, holding(state, 1)[0], 100 * 0.5);
			assertFalse(state.contains("<OOrder "), state);

			// a buy after the position closed costs its own fill price
			double cash = holding(state, 1)[0];
			buyer.decide(100, 1000.0);
			while (!buyer.sees(100))
				Thread.sleep(100);
			state = export();
			double[] again = holding(state, GOOG);
			assertEquals((cash - holding(state, 1)[0]) / 100, again[1], 1e-6);
			assertEquals(again[1], buyer.m_Average);
		}
		finally
		{
			System.setErr(err);
			err.print(log);
		}
		assertFalse(log.toString().contains("com.pelmevik.common."), log.toString());
	}

	@Test
	@Timeout(60)
	public void liveTestAccountImportedWithAHoldingAddsItsFirstFillToIt() throws Exception
	{
		joinBelbera();
		write("held.xml", "<Task><Sessions><Session ID='s1'><TradingAccount/><Portfolio><TradingPrograms><TradingProgram Name='p1'>"
			+ "<Parameters/><Tradables><Tradable>" + GOOG + "</Tradable></Tradables><QuoteTickers><QuoteTicker>" + Ticker.class.getName()
			+ "</QuoteTicker></QuoteTickers><QuoteTapes/><QuoteStreams/><Indicators/><TradingAdvisors/><Trader>" + Buyer.class.getName()
			+ "</Trader><TradingLogs/></TradingProgram></TradingPrograms></Portfolio></Session></Sessions></Task>");
		write("held/OPelmeVikRuntime.xml", "<OPelmeVikRuntime ID='p1'><OTaskManager><OLiveTestTask ID='lt3' SpecificationURI='"
			+ Path.of(g_Deploy + "held.xml").toUri() + "'><ArrayListSessions><OLiveTestSession ID='s1'><OTestTradingAccount><ArrayListHoldings>"
			+ "<OHolding Position='100' TradableID='" + GOOG + "' AveragePrice='1.0' LastSalePrice='1.0'/></ArrayListHoldings></OTestTradingAccount>"
			+ "<OPortfolio><ArrayListTradingPrograms><OTradingProgram ID='p1'/></ArrayListTradingPrograms></OPortfolio></OLiveTestSession>"
			+ "</ArrayListSessions></OLiveTestTask></OTaskManager></OPelmeVikRuntime>");
		Files.createDirectories(Path.of(g_Deploy + "export"));
		assertTrue(OPelmeVikDeployment.getInstance().importState(g_Deploy + "held/"));
		Buyer buyer = Buyer.g_Last;
		buyer.decide(150, 1000.0);
		while (!buyer.sees(150))
			Thread.sleep(100);
		String state = export();
		double[] held = holding(state, GOOG);
		assertEquals(150, held[0]);
		assertEquals(100 * 1.0 - holding(state, 1)[0], 150 * held[1], 1e-6);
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
