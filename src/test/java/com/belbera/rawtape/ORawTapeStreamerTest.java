package com.belbera.rawtape;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.belbera.tests.ODummyRawTapeSource;
import com.welrovex.client.OTypeCoder;

public class ORawTapeStreamerTest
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
}
