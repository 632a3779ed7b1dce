package com.welrovex.p2p;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.OTransactionalStreamArray;
import com.welrovex.tests.Programs;

/** The reflect page of a spot portal run from its main. */
public class OReflectServerPageTest
{
	@TempDir
	Path m_Dir;

	Programs m_Programs = new Programs();

	@AfterEach
	void stop() throws Exception
	{
		m_Programs.stopAll();
	}

	int startSpot() throws Exception
	{
		StringBuffer out = m_Programs.start(m_Dir, "com.welrovex.portalxp.OPortalXP", "-welrovex", m_Dir.toString(), "-lanvitec", "deploy/");
		Programs.waitFor(out, "No domain defined");
		Matcher m = Pattern.compile("Listening at (\\d+)").matcher(out);
		m.find();
		return Integer.parseInt(m.group(1));
	}

	static void write(ByteArrayOutputStream bos, int value)
	{
		byte[] b = new byte[4];
		OTypeCoder.toBytes(value, b, 0);
		bos.writeBytes(b);
	}

	static void write(ByteArrayOutputStream bos, String value)
	{
		byte[] b = OTypeCoder.toBytes(value);
		write(bos, b.length);
		bos.writeBytes(b);
	}

	/** Posts items (name, value) of the topic "news" to the channel; returns the changed items of that topic since the time. */
	static Map<String, String> post(int port, long since, String channel, String... items) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] time = new byte[8];
		OTypeCoder.toBytes(since, time, 0);
		bos.writeBytes(time);
		write(bos, 1);
		write(bos, channel);
		write(bos, 1);
		write(bos, "news");
		write(bos, items.length / 2);
		for (int i = 0; i < items.length; i += 2)
		{
			OReflectServerItem item = new OReflectServerItem(null);
			item.setValue(items[i], items[i + 1].getBytes(), new String[] { "news" });
			byte[] rep = item.getRep();
			write(bos, rep.length);
			bos.writeBytes(rep);
		}

		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/~0.0.0/webhost/com.welrovex.p2p.OReflectServerPage").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(bos.toByteArray());
		assertEquals(200, c.getResponseCode());
		byte[] reply = c.getInputStream().readAllBytes();

		int readpos = 8;
		assertEquals(1, OTypeCoder.toInt(reply, readpos));
		readpos += 4;
		int len = OTypeCoder.toInt(reply, readpos);
		readpos += 4;
		byte[] name = new byte[len];
		System.arraycopy(reply, readpos, name, 0, len);
		assertEquals(channel, OTypeCoder.toString(name));
		readpos += len;
		int count = OTypeCoder.toInt(reply, readpos);
		readpos += 4;
		Map<String, String> changed = new TreeMap<String, String>();
		for (int i = 0; i < count; i++)
		{
			readpos += 4;
			OReflectServerItem item = new OReflectServerItem(null);
			readpos = item.readFrom(reply, readpos);
			changed.put(item.m_Name, new String(item.m_Value));
		}
		return changed;
	}

	@Test
	void returnsChangedItemsAndKeepsSavedChannelsOverARestart() throws Exception
	{
		Files.createDirectories(m_Dir.resolve("deploy/config"));
		Files.write(m_Dir.resolve("deploy/config/bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"deploy/data/bdb/\"/></bdb></bravevia>".getBytes());
		int port = startSpot();

		assertEquals(Map.of("a", "1", "b", "2"), post(port, 0, "Chat", "a", "1", "b", "2"));
		long later = System.currentTimeMillis();
		Thread.sleep(20);
		assertEquals(Map.of("c", "3"), post(port, later, "Chat", "c", "3", "op.save", ""));
		assertEquals(Map.of("e", "5"), post(port, 0, "EBay", "e", "5"));
		m_Programs.stopAll();

		port = startSpot();
		assertEquals(Map.of("a", "1", "b", "2", "c", "3"), post(port, 0, "Chat"));
		assertEquals(Map.of(), post(port, 0, "EBay"));
	}

	@Test
	void storedStreamsKeepTheirBytesWhenAnEmptyFirstOneIsFilled() throws Exception
	{
		OTransactionalStreamArray array = new OTransactionalStreamArray(m_Dir.toString());
		array.addStream(new byte[0]);
		array.addStream("second".getBytes());
		array.setStream(0, "first".getBytes(), false);
		assertEquals("first", new String(array.getStream(0)));
		assertEquals("second", new String(array.getStream(1)));
	}
}
