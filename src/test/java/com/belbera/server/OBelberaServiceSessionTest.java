package com.belbera.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.belbera.TradingDeploy;
import com.belbera.client.OBelberaClient;
import com.pelmevik.belbera.IBelberaServiceSubscriber;
import com.pelmevik.server.OPelmeVikService;
import com.pelmevik.server.OPelmeVikServiceSession;
import com.belbera.common.OBelberaRuntime;
import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;

public class OBelberaServiceSessionTest
{
	static Socket connect(ServerSocket server, OBelberaService service) throws Exception
	{
		Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		OBelberaServiceSession session = new OBelberaServiceSession(null, service);
		session.bind(server.accept());
		Thread t = new Thread(session);
		t.setDaemon(true);
		t.start();
		return client;
	}

	static OBelberaRuntime runtime;

	@BeforeAll
	static void start() throws Exception
	{
		OPortalXP.getInstance();
		TradingDeploy.use();
		runtime = OBelberaRuntime.getInstance();
		runtime.start();
	}

	@AfterAll
	static void stop()
	{
		runtime.stop();
	}

	@Test
	@Timeout(30)
	public void closesACutShortHandshakeAndStreamsTheNextClientsChannel() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			Socket cut = connect(server, runtime.getBelberaService());
			cut.getOutputStream().write(new byte[] { 0, 0, 0, 0, 0, 5 });
			cut.shutdownOutput();
			assertEquals(-1, cut.getInputStream().read());
			cut.close();

			// channel 0, client 5
			Socket client = connect(server, runtime.getBelberaService());
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			out.writeInt(0);
			out.writeInt(5);
			out.writeLong(-1);
			out.writeUTF("");
			out.flush();
			DataInputStream in = new DataInputStream(client.getInputStream());
			byte[] tick = new byte[8];
			in.readFully(tick);
			long first = OTypeCoder.toLong(tick, 0);
			for (int i = 1; i < 1000; i++)
			{
				in.readFully(tick);
				assertEquals(first + i, OTypeCoder.toLong(tick, 0));
			}
			client.close();
		}
	}

	@Test
	@Timeout(30)
	public void feedsAPelmeVikMachinesQuoteBusThroughItsBelberaClient() throws Exception
	{
		final List<Long> quotes = new ArrayList<Long>();
		IBelberaServiceSubscriber subscriber = new IBelberaServiceSubscriber()
		{
			public int[] listSubscribedTradables() { return new int[] { 0x20001 }; }
			public boolean wantsQuotes() { return true; }
			public synchronized void onQuotes(int count, long[] q) { for (int i = 0; i < count; i++) quotes.add(q[i]); }
		};
		com.pelmevik.belbera.OBelberaService bus = com.pelmevik.belbera.OBelberaService.getInstance();
		bus.subscribeService(subscriber);
		bus.init();
		OPelmeVikService pelmevik = new OPelmeVikService(0);
		pelmevik.registerServiceListener("belbera", "com.pelmevik.belbera.ORemoteBelberaServiceProvider");
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			new OBelberaClient().connect("127.0.0.1", server.getLocalPort(), "belbera", "challenge");
			OPelmeVikServiceSession session = new OPelmeVikServiceSession(null, pelmevik);
			session.bind(server.accept());
			Thread t = new Thread(session);
			t.setDaemon(true);
			t.start();
			while (true)
			{
				synchronized (subscriber) { if (!quotes.isEmpty()) break; }
				Thread.sleep(20);
			}
			session.m_Socket.close();
		}
		finally
		{
			bus.shutDown();
		}
		synchronized (subscriber) { assertEquals(0x04020001L, quotes.get(0) >>> 32); }
	}
}
