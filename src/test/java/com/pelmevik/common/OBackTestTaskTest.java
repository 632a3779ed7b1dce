package com.pelmevik.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.belbera.TradingDeploy;
import com.pelmevik.indicator.OIndicatorInstance;
import com.pelmevik.belbera.OBelberaService;
import com.welrovex.xml.XMLCursor;

/** A back-test task made from a specification URL builds its program through the runtime's factories. */
public class OBackTestTaskTest
{
	/** The user's trader, named by its class in the specification. */
	public static class Trader implements ITrader
	{
		String m_Expression;
		public void initInstance(String name, ITradingProgramState state, IExpressionContext exc) { m_Expression = name; }
		public void resolveExpressionReferences() { }
		public String getExpression() { return m_Expression; }
		public String[] listRequiredParameters() { return new String[0]; }
		public String[] listRequiredTradables() { return new String[0]; }
		public String[] listRequiredQuoteTickers() { return new String[0]; }
		public String[] listRequiredQuoteTapes() { return new String[0]; }
		public String[] listRequiredQuoteStreams() { return new String[0]; }
		public String[] listRequiredIndicators() { return new String[0]; }
		public String[] listRequiredTradingAdvisors() { return new String[0]; }
		public void decideNewPositions(long t, int[] a, double[] b, int[] c, double[] d, int[] e, double[] f) { }
		public String getElementTag() { return "Trader"; }
		public void load(XMLCursor element) throws Exception { }
		public void save(Writer writer) throws Exception { }
		public IXMLEntity createChild(String tag) { return null; }
	}

	/** The user's indicator, with an integer value. */
	public static class Indicator extends OIndicatorInstance
	{
		public int getValueType() { return 1; }
	}

	/** The user's quote ticker: hands the program an INTC ask on each update. */
	public static class Ticker implements IQuoteTicker
	{
		String m_Expression;
		public void initInstance(String name, ITradingProgramState state, IExpressionContext exc) { m_Expression = name; }
		public void resolveExpressionReferences() { }
		public String getExpression() { return m_Expression; }
		public String[] listRequiredParameters() { return new String[0]; }
		public String[] listRequiredTradables() { return new String[0]; }
		public void deliverQuotes(OTradingProgram program) { program.onQuoteTick(OQuoteTick.makeTick(OQuoteTick.QT_ASK, 0x10001, 43410)); }
		public String getElementTag() { return "Ticker"; }
		public void load(XMLCursor element) { }
		public void save(Writer writer) { }
		public IXMLEntity createChild(String tag) { return null; }
	}

	@Test
	@Timeout(20)
	public void programWithAnIndicatorTakesTheQuotesOfItsTicker(@TempDir Path dir) throws Exception
	{
		Path spec = dir.resolve("task.xml");
		Files.writeString(spec, "<Task><Sessions><Session ID='s1'><TradingAccount/><Portfolio><TradingPrograms><TradingProgram Name='p1'>"
			+ "<Parameters/><Tradables><Tradable>65537</Tradable></Tradables><QuoteTickers><QuoteTicker>" + Ticker.class.getName()
			+ "</QuoteTicker></QuoteTickers><QuoteTapes/><QuoteStreams/><Indicators><Indicator>" + Indicator.class.getName()
			+ "</Indicator></Indicators><TradingAdvisors/><Trader>" + Trader.class.getName() + "</Trader><TradingLogs/>"
			+ "</TradingProgram></TradingPrograms></Portfolio></Session></Sessions></Task>");
		OPelmeVikRuntime.getInstance();
		OTaskManager manager = new OTaskManager();
		manager.createTask(101, "bt3", spec.toUri().toString());
		try
		{
			while (manager.listTaskStates(new String[] { "bt3" })[0] != OTask.STATE_RUNNING)
				Thread.sleep(50);
			OTradingProgram program = manager.m_Tasks.get("bt3").m_Sessions.get(0).getPortfolio().getTradingProgram("p1");
			while (program.m_LastTick == 0)
				Thread.sleep(50);
		}
		finally
		{
			manager.stop();
		}
	}

	@Test
	@Timeout(20)
	public void backTestTaskRunsWithTheProgramsTraderLogAndIndicatorMadeFromTheirClassNames(@TempDir Path dir) throws Exception
	{
		Path spec = dir.resolve("task.xml");
		Files.writeString(spec, "<Task><Sessions><Session ID='s1'><TradingAccount/><Portfolio><TradingPrograms><TradingProgram Name='p1'>"
			+ "<Parameters><Parameter>a</Parameter><Parameter>b</Parameter></Parameters><Tradables><Tradable Name='intc'>65537</Tradable><Tradable Name='goog'>65538</Tradable></Tradables><QuoteTickers/><QuoteTapes/><QuoteStreams/>"
			+ "<Indicators><Indicator>com.pelmevik.indicator.OIndicatorInstance</Indicator></Indicators><TradingAdvisors/>"
			+ "<Trader Name='t'>" + Trader.class.getName() + "</Trader>"
			+ "<TradingLogs><TradingLog>com.pelmevik.log.OTradingLogInstance</TradingLog></TradingLogs>"
			+ "</TradingProgram></TradingPrograms></Portfolio></Session></Sessions></Task>");
		OPelmeVikRuntime.getInstance();
		OTaskManager manager = new OTaskManager();
		manager.createTask(101, "bt1", spec.toUri().toString());
		try
		{
			while (manager.listTaskStates(new String[] { "bt1" })[0] != OTask.STATE_RUNNING)
				Thread.sleep(50);
			OTask task = manager.m_Tasks.get("bt1");
			assertEquals(1, task.m_Sessions.size());
			OTradingProgram program = task.m_Sessions.get(0).getPortfolio().getTradingProgram("p1");
			assertEquals(Trader.class.getName(), ((Trader) program.getTrader()).getExpression());
			assertEquals(1, program.listIndicators().length);
			assertEquals("65537", program.listTradables()[0].getExpression());
			assertEquals("65538", program.listTradables()[1].getExpression());
			assertEquals("b", program.listParameters()[1].getExpression());

			// after a stop and a start the task runs again, and it saves
			manager.stop();
			manager.restart();
			while (manager.listTaskStates(new String[] { "bt1" })[0] != OTask.STATE_RUNNING)
				Thread.sleep(50);
			StringWriter state = new StringWriter();
			manager.save(state);
			assertTrue(state.toString().contains("<OBackTestSession ID=\"s1\"><OTestTradingAccount>"), state.toString());
		}
		finally
		{
			manager.stop();
		}
	}

	@Test
	@Timeout(20)
	public void testAccountHearsTheQuotesOfTheBelberaServiceAndFillsABuyOrderOnAnAskAtItsLimit() throws Exception
	{
		TradingDeploy.use();
		OBelberaService service = OBelberaService.getInstance();
		service.init();
		OTestTradingAccount account = new OTestTradingAccount(null);
		account.instantiate();
		OOrder order = new OOrder();
		order.m_Status = OOrder.STATUS_PENDING;
		order.m_TradableID = 0x10001;
		order.m_Size = 100;
		order.m_LimitPrice = 43.5;
		account.sendOrder(order);
		service.onQuotes(null, 1, new long[] { OQuoteTick.makeTick(OQuoteTick.QT_ASK, 0x10001, 43410) });
		while (order.m_Status != OOrder.STATUS_COMPLETED)
			Thread.sleep(10);
		assertSame(order, account.listPendingOrders()[0]);
		service.shutDown();
	}

	@Test
	@Timeout(20)
	public void backTestTaskReadsAnIndentedProgramSpecification(@TempDir Path dir) throws Exception
	{
		Path spec = dir.resolve("task.xml");
		Files.writeString(spec, "<Task><Sessions><Session ID='s1'><TradingAccount/><Portfolio><TradingPrograms><TradingProgram Name='p1'>\n"
			+ "  <Parameters/>\n  <Tradables>\n    <Tradable>65537</Tradable>\n  </Tradables>\n"
			+ "  <QuoteTickers/><QuoteTapes/><QuoteStreams/><Indicators/><TradingAdvisors/>\n"
			+ "  <Trader>" + Trader.class.getName() + "</Trader>\n  <TradingLogs/>\n"
			+ "</TradingProgram></TradingPrograms></Portfolio></Session></Sessions></Task>");
		OPelmeVikRuntime.getInstance();
		OTaskManager manager = new OTaskManager();
		manager.createTask(101, "bt2", spec.toUri().toString());
		try
		{
			while (manager.listTaskStates(new String[] { "bt2" })[0] != OTask.STATE_RUNNING)
				Thread.sleep(50);
			OTask task = manager.m_Tasks.get("bt2");
			assertEquals(1, task.m_Sessions.size());
			OTradable[] tradables = task.m_Sessions.get(0).getPortfolio().getTradingProgram("p1").listTradables();
			assertEquals(1, tradables.length);
			assertEquals("65537", tradables[0].getExpression());
		}
		finally
		{
			manager.stop();
		}
	}

	@Test
	public void taskTypesAreTheNumbersOfOType(@TempDir Path dir) throws Exception
	{
		Path spec = dir.resolve("task.xml");
		Files.writeString(spec, "<Task><Sessions/></Task>");
		OTaskManager manager = new OTaskManager();
		manager.createTask(OType.OSimulationTask, "sim", spec.toUri().toString());
		manager.createTask(OType.OProductionTask, "prod", spec.toUri().toString());
		manager.stop();
		assertTrue(manager.m_Tasks.get("sim") instanceof OSimulationTask);
		assertTrue(manager.m_Tasks.get("prod") instanceof OProductionTask);
	}
}
