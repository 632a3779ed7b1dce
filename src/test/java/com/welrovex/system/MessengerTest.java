package com.welrovex.system;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

public class MessengerTest
{
	static class SocketSession implements IStreamSession
	{
		final Socket m_Socket;
		SocketSession(Socket socket) { m_Socket = socket; }
		public boolean isLive() { return !m_Socket.isClosed(); }
		public void close() throws IOException { m_Socket.close(); }
		public InputStream getInputStream() throws IOException { return m_Socket.getInputStream(); }
		public OutputStream getOutputStream() throws IOException { return m_Socket.getOutputStream(); }
	}

	static Thread pump(OStreamMessageTransport transport)
	{
		Thread t = new Thread(() -> {
			try {
				while (transport.isLive())
					if (!transport.deliver()) Thread.sleep(2);
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void requestToAnEchoTargetReturnsWithoutWaitingASecond() throws Exception
	{
		WelroVexMessenger messenger = WelroVexMessenger.getInstance();
		messenger.registerTarget("echotest", (to, from, data) -> ("echo:" + new String(data, "UTF-8")).getBytes("UTF-8"));

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			Socket accepted = server.accept())
		{
			OStreamMessageTransport near = new OStreamMessageTransport(messenger);
			near.setSession(new SocketSession(client));
			OStreamMessageTransport far = new OStreamMessageTransport(messenger);
			far.setSession(new SocketSession(accepted));
			messenger.addTransport(near);
			pump(near);
			pump(far);
			try {
				for (int i = 0; i < 3; i++)
				{
					long begin = System.currentTimeMillis();
					byte[] reply = messenger.request("echotest:/far", "echotest:/near", ("hi" + i).getBytes("UTF-8"), false);
					long took = System.currentTimeMillis() - begin;
					assertEquals("echo:hi" + i, new String(reply, "UTF-8"));
					assertTrue(took < 500, "request took " + took + " ms");
				}
			} finally {
				messenger.removeTransport(near);
				messenger.unregisterTarget("echotest");
			}
		}
	}

	@Test
	public void bufferedReadAtEndOfStreamGivesMinusOne() throws Exception
	{
		OBufferedInputStream in = new OBufferedInputStream(new ByteArrayInputStream(new byte[0]));
		assertEquals(-1, in.read(new byte[4], 0, 4));
	}
}
