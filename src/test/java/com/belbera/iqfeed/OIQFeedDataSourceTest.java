package com.belbera.iqfeed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.belbera.TradingDeploy;
import com.belbera.TradingDeploy.Tape;

public class OIQFeedDataSourceTest
{
	@Test
	@Timeout(30)
	public void recordsTheWatchedQuotesPastAnUnknownSymbol() throws Exception
	{
		String admin = System.getenv("IQCONNECT_ADMIN_PORT");
		assumeTrue(admin != null, "the build sets the IQConnect stand-in's ports");
		for (String port : new String[] { admin, System.getenv("IQCONNECT_LEVEL1_PORT"), System.getenv("IQCONNECT_LOOKUP_PORT") })
		{
			try (ServerSocket s = new ServerSocket(Integer.parseInt(port), 5, InetAddress.getLoopbackAddress())) { }
			catch (Exception e) { assumeTrue(false, "port " + port + " is held"); }
		}
		TradingDeploy.use();
		Thread iqconnect = new Thread(() -> { try { iqfeed.IQConnect.main(new String[0]); } catch (Exception e) { } });
		iqconnect.setDaemon(true);
		iqconnect.start();
		for (int i = 0; ; i++)
		{
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(admin))) { break; }
			catch (Exception e) { if (i > 100) throw e; Thread.sleep(50); }
		}

		Tape tape = new Tape();
		OIQFeedDataSource ds = new OIQFeedDataSource();
		ds.start(tape);
		// GLOBEX ES and NASDAQ INTC go on after "goog", watched last, came back "Not Found"
		while (tape.values(4, 0x20001).size() < 3 || tape.values(4, 0x10001).size() < 3) Thread.sleep(50);
		ds.shutDown();

		assertTrue(tape.values(4, 0x10002).isEmpty());
		assertEquals(20, tape.values(5, 0x10001).get(0) - tape.values(4, 0x10001).get(0));
		assertFalse(tape.values(2, 0x20001).isEmpty());
	}
}
