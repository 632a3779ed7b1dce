package com.alvodor;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.alvodor.belbera.OBelberaQuoteTicker;
import com.alvodor.common.OTradableCatalog;
import com.welrovex.client.OTypeCoder;
import com.welrovex.xml.ODOM;

public class OBelberaQuoteTickerTest
{
	@Test
	@Timeout(30)
	public void subscribesTheBrokersBelberaChannelAndDeliversItsTicks() throws Exception
	{
		ServerSocket belbera;
		try { belbera = new ServerSocket(23471, 5, InetAddress.getLoopbackAddress()); }
		catch (Exception e) { assumeTrue(false, "port 23471 is held"); return; }
		int es = OTradableCatalog.getInstance().getTradableID(4, "GLOBEX", "ES", "201112", 0);
		ODOM dom = new ODOM();
		dom.load("<Broker ServerIP='127.0.0.1' ChannelID='2' ClientID='4' FilterClass='com.belbera.filter.OTickFilter'/>");
		final List<Long> received = new ArrayList<Long>();
		OBelberaQuoteTicker ticker = new OBelberaQuoteTicker();
		ticker.subscribeQuotes(new int[] { es }, dom.newCursor(), tick -> { synchronized (received) { received.add(tick); } });
		try (ServerSocket server = belbera; Socket client = server.accept())
		{
			DataInputStream in = new DataInputStream(client.getInputStream());
			assertEquals(2, in.readInt());
			assertEquals(4, in.readInt());
			assertEquals(-1, in.readLong());
			assertEquals("com.belbera.filter.OTickFilter", in.readUTF());
			assertEquals("Count=1&ID0=" + es + "&Type0=4&Exchange0=GLOBEX&Symbol0=ES&Expiry0=201112&StrikePrice0=0", in.readUTF());

			long bid = (4L << 56) | ((long) es << 32) | 1234500;
			byte[] bytes = new byte[8];
			OTypeCoder.toBytes(bid, bytes, 0);
			new DataOutputStream(client.getOutputStream()).write(bytes);
			while (received.isEmpty()) Thread.sleep(10);
			assertEquals(bid, (long) received.get(0));
		}
		finally
		{
			ticker.shutDown();
		}
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void subscribesAgainAfterTheServerClosesTheConnection() throws Exception
	{
		ServerSocket belbera;
		try { belbera = new ServerSocket(23471, 5, InetAddress.getLoopbackAddress()); }
		catch (Exception e) { assumeTrue(false, "port 23471 is held"); return; }
		int es = OTradableCatalog.getInstance().getTradableID(4, "GLOBEX", "ES", "201112", 0);
		ODOM dom = new ODOM();
		dom.load("<Broker ServerIP='127.0.0.1' ChannelID='2' ClientID='4' FilterClass='com.belbera.filter.OTickFilter'/>");
		final List<Long> received = new ArrayList<Long>();
		OBelberaQuoteTicker ticker = new OBelberaQuoteTicker();
		ticker.subscribeQuotes(new int[] { es }, dom.newCursor(), tick -> { synchronized (received) { received.add(tick); } });
		try (ServerSocket server = belbera)
		{
			String query = null;
			for (int session = 0; session < 2; session++)
			{
				try (Socket client = server.accept())
				{
					DataInputStream in = new DataInputStream(client.getInputStream());
					in.readInt();
					in.readInt();
					in.readLong();
					in.readUTF();
					if (query == null) query = in.readUTF();
					else assertEquals(query, in.readUTF());
					if (session == 0) continue;

					long bid = (4L << 56) | ((long) es << 32) | 1234500;
					byte[] bytes = new byte[8];
					OTypeCoder.toBytes(bid, bytes, 0);
					new DataOutputStream(client.getOutputStream()).write(bytes);
					while (true) { synchronized (received) { if (!received.isEmpty()) break; } Thread.sleep(10); }
					assertEquals(bid, (long) received.get(0));
				}
			}
		}
		finally
		{
			ticker.shutDown();
		}
	}
}
