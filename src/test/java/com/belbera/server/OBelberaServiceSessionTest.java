package com.belbera.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.belbera.TradingDeploy;
import com.belbera.common.OBelberaRuntime;
import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;

public class OBelberaServiceSessionTest
{
	static Thread g_Session;

	static Socket connect(ServerSocket server, OBelberaService service) throws Exception
	{
		Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		OBelberaServiceSession session = new OBelberaServiceSession(null, service);
		session.bind(server.accept());
		g_Session = new Thread(session);
		g_Session.setDaemon(true);
		g_Session.start();
		return client;
	}

	@Test
	@Timeout(30)
	public void closesACutShortHandshakeAndStreamsTheNextClientsChannelUntilItLeaves() throws Exception
	{
		OPortalXP.getInstance();
		TradingDeploy.use();
		OBelberaRuntime runtime = OBelberaRuntime.getInstance();
		runtime.start();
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
			// the client leaves: its session ends
			client.close();
			g_Session.join(5000);
			assertFalse(g_Session.isAlive());
		}
		finally
		{
			runtime.stop();
		}
	}
}
