package com.belbera.rawtape;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.belbera.TradingDeploy;
import com.belbera.tests.ODummyRawTapeSource;
import com.welrovex.client.OTypeCoder;

public class ORawTapeTest
{
	static long readTick(InputStream in) throws Exception
	{
		byte[] b = new byte[8];
		new DataInputStream(in).readFully(b);
		return OTypeCoder.toLong(b, 0);
	}

	@Test
	@Timeout(60)
	public void streamsTicksFromMidBlockAcrossABlockEndAndStopsWhenTheClientLeaves() throws Exception
	{
		File dir = Files.createTempDirectory("tape").toFile();
		ORawTapeWriter writer = ORawTapeWriter.getInstance(dir.getPath() + "/");
		ODummyRawTapeSource source = new ODummyRawTapeSource();
		source.start(writer);
		try
		{
			while (writer.getWritePos() == 0) Thread.sleep(1);
			PipedInputStream in = new PipedInputStream(1 << 20);
			PipedOutputStream out = new PipedOutputStream(in);
			ORawTapeStreamer streamer = writer.getStreamer(0, new DataInputStream(new PipedInputStream(1)),
				new DataOutputStream(out), -1, "");
			Thread t = new Thread(streamer);
			t.setDaemon(true);
			t.start();

			// The dummy source writes a counter: what arrives is consecutive, past the first block's end.
			long first = readTick(in);
			for (int i = 1; i < 140000; i++)
				assertEquals(first + i, readTick(in));
			assertTrue(new File(dir, "B0.qot").exists());

			in.close();
			t.join(5000);
			assertFalse(t.isAlive());
		}
		finally
		{
			source.shutDown();
			writer.shutDown();
		}
	}

	@Test
	@Timeout(30)
	public void tickFilterPassesTimeTicksBeforeTheClientsQueryAndItsTradablesAfter() throws Exception
	{
		TradingDeploy.use();
		File dir = Files.createTempDirectory("tape").toFile();
		ORawTapeWriter writer = ORawTapeWriter.getInstance(dir.getPath() + "/");
		PipedOutputStream query = new PipedOutputStream();
		DataInputStream queries = new DataInputStream(new PipedInputStream(query));
		PipedInputStream in = new PipedInputStream(1 << 16);
		ORawTapeStreamer streamer = writer.getStreamer(0, queries, new DataOutputStream(new PipedOutputStream(in)), -1,
			"com.belbera.filter.OTickFilter");
		Thread t = new Thread(streamer);
		t.setDaemon(true);
		t.start();
		try
		{
			// an INTC bid (NASDAQ 1, tradable 1) and a time tick before the query: the time tick passes
			long time = (1L << 56) | 1330615080L;
			writer.writeTick((4L << 56) | (0x10001L << 32) | 43410);
			writer.writeTick(time);
			assertEquals(time, readTick(in));
			new DataOutputStream(query).writeUTF("Count=1&ID0=7&Type0=1&Exchange0=NASDAQ&Symbol0=INTC&Expiry0=&StrikePrice0=0");
			while (queries.available() > 0) Thread.sleep(1);
			writer.writeTick((4L << 56) | (0x10001L << 32) | 43420);
			assertEquals((4L << 56) | (7L << 32) | 43420, readTick(in));
		}
		finally
		{
			writer.shutDown();
		}
	}

	@Test
	@Timeout(30)
	public void writerMakesItsFolderAndKeepsTheBlockEndedJustBeforeShutDown() throws Exception
	{
		File dir = new File(Files.createTempDirectory("tape").toFile(), "channel0");
		ORawTapeWriter writer = ORawTapeWriter.getInstance(dir.getPath() + "/");
		for (int i = 0; i <= ORawTapeWriter.BLOCKSIZE / 8; i++)
			writer.writeTick(i);
		writer.shutDown();
		assertEquals(ORawTapeWriter.BLOCKSIZE, new File(dir, "B0.qot").length());
		assertEquals(8, new File(dir, "I1.qot").length());
	}

	@Test
	@Timeout(30)
	public void subscriberConnectsAgainFromItsTapePositionWhenItsServerCloses() throws Exception
	{
		File dir = Files.createTempDirectory("tape").toFile();
		ORawTapeWriter writer = ORawTapeWriter.getInstance(dir.getPath() + "/");
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			server.setSoTimeout(10000);
			ORawTapeSubscriber subscriber = new ORawTapeSubscriber(writer, "127.0.0.1", server.getLocalPort(), 0, 5, "");
			try
			{
				for (int k = 0; k < 2; k++)
				{
					try (Socket s = server.accept())
					{
						DataInputStream in = new DataInputStream(s.getInputStream());
						assertEquals(0, in.readInt());
						assertEquals(5, in.readInt());
						assertEquals(8 * k, in.readLong());
						in.readUTF();
						s.getOutputStream().write(new byte[8]);
						while (writer.getWritePos() == 8 * k) Thread.sleep(10);
					}
				}
			}
			finally
			{
				subscriber.shutDown();
			}
		}
		finally
		{
			writer.shutDown();
		}
	}

	@Test
	public void testReaderPrintsTheTicksOfATape() throws Exception
	{
		TradingDeploy.use();
		File dir = Files.createTempDirectory("tape").toFile();
		ORawTapeWriter writer = ORawTapeWriter.getInstance(dir.getPath() + "/");
		// 2012-03-01 10:18:00 New York, then INTC (NASDAQ 1, tradable 1) bid 43.41 and ask size 800
		writer.writeTick((1L << 56) | 1330615080L);
		writer.writeTick((4L << 56) | (0x10001L << 32) | 43410);
		writer.writeTick((7L << 56) | (0x10001L << 32) | 800);
		writer.shutDown();

		ORawTapeTestReader reader = new ORawTapeTestReader();
		StringWriter text = new StringWriter();
		reader.m_OutWriter = new PrintWriter(text);
		reader.readTapes(dir.getPath() + "/I0.qot");
		assertEquals("3/1/2012 10:18:0\n3/1/2012 10:18:0\nINTC bid = 43.4100\nINTC askSize = 800.0000\n",
			text.toString().replace(System.lineSeparator(), "\n"));
	}
}
