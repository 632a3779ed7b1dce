package com.belbera.activetick;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.belbera.TradingDeploy;
import com.belbera.TradingDeploy.Tape;

public class OActiveTickTest
{
	static final int INTC = 0x10001;

	@Test
	@Timeout(30)
	public void recordsTheQuotesOfTheScanFileSymbols() throws Exception
	{
		TradingDeploy.use();
		Tape tape = new Tape();
		OActiveTickDataSource ds = new OActiveTickDataSource();
		ds.start(tape);
		while (tape.values(5, INTC).size() < 2) Thread.sleep(50);
		ds.shutDown();
		while (OATAPISession.getInstance().isConnected()) Thread.sleep(50);

		assertEquals(1L, tape.m_Ticks.get(0) >>> 56);
		int bid = tape.values(4, INTC).get(0), ask = tape.values(5, INTC).get(0);
		assertEquals(20, ask - bid);
		assertTrue(tape.values(2, INTC).get(0) > bid && !tape.values(7, 0x10002).isEmpty());
	}

	@Test
	@Timeout(30)
	public void writesOneMinuteBarsWithTheirClose() throws Exception
	{
		String dir = TradingDeploy.use();
		Tape tape = new Tape();
		OActiveTickHistoricalDataSource source = new OActiveTickHistoricalDataSource(tape, dir + "at_scan.xml");
		source.getIntradayHistoryBars("INTC", "1min", "20120301101800", "20120301102900");
		source.run();
		OATAPISession.getInstance().disconnect();

		List<Integer> open = tape.values(48, INTC), close = tape.values(51, INTC);
		assertEquals(12, open.size());
		assertEquals(12, close.size());
		for (int i = 0; i < 11; i++) assertEquals(open.get(i + 1), close.get(i));
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void endsWhenABarRequestCannotBeSent() throws Exception
	{
		String dir = TradingDeploy.use();
		Tape tape = new Tape();
		OActiveTickHistoricalDataSource source = new OActiveTickHistoricalDataSource(tape, dir + "at_scan.xml");
		OATAPISession.getInstance().disconnect();
		source.getIntradayHistoryBars("INTC", "1min", "20120301101800", "20120301102900");
		source.run();

		assertTrue(tape.m_Ticks.isEmpty());
	}
}
