package com.welrovex.socks;

import com.welrovex.server.OServiceContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * SOCKS 5 server of the desktop portal (-socks). It relays CONNECT requests, without
 * authentication, between the client and the host the request names. It listens on the port of
 * the "socks" service.
 */
public class OSocksServer implements Runnable
{
	static OSocksServer g_Instance;

	int				m_Port;
	ServerSocket	m_ServerSocket;

	OSocksServer(int port)
	{
		m_Port = port;
	}

	public static synchronized OSocksServer getInstance()
	{
		// The port of a service context does not depend on its server.
		if (g_Instance == null)
			g_Instance = new OSocksServer(new OServiceContext(null, "socks").getPort());
		return g_Instance;
	}

	public synchronized void start() throws IOException
	{
		if (m_ServerSocket != null)
			return;
		m_ServerSocket = new ServerSocket(m_Port);
		Thread thread = new Thread(this, "OSocksServer");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void shutdown()
	{
		try {
			if (m_ServerSocket != null)
				m_ServerSocket.close();
		}
		catch (IOException e) { }
		m_ServerSocket = null;
	}

	public void run()
	{
		ServerSocket server = m_ServerSocket;
		while (server != null && !server.isClosed())
		{
			try {
				final Socket client = server.accept();
				Thread thread = new Thread(() -> serve(client), "OSocksSession");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e) { }
		}
	}

	/**
	 * Method choice, then one request: VER 5, CMD, RSV, ATYP (1 IPv4, 3 name, 4 IPv6), address and
	 * port (network order). The reply carries the status and the address bound to the target.
	 */
	void serve(Socket client)
	{
		Socket target = null;
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			byte[] head = readFully(in, 2);
			byte[] methods = readFully(in, head[1] & 0xFF);
			boolean noauth = false;
			for (int i=0; i < methods.length; i++)
				noauth |= methods[i] == 0;
			out.write(new byte[] {5, (byte)(noauth ? 0 : 0xFF)});
			out.flush();
			if (head[0] != 5 || !noauth)
				return;

			byte[] req = readFully(in, 4);
			String host;
			if (req[3] == 3)
				host = new String(readFully(in, in.read() & 0xFF), "ISO-8859-1");
			else
				host = InetAddress.getByAddress(readFully(in, req[3] == 4 ? 16 : 4)).getHostAddress();
			byte[] portbytes = readFully(in, 2);
			int port = (portbytes[0] & 0xFF) << 8 | (portbytes[1] & 0xFF);
			if (req[1] != 1)
			{
				reply(out, 7, null);  // command not supported
				return;
			}
			try {
				target = new Socket(host, port);
			}
			catch (IOException e) {
				reply(out, 5, null);  // connection refused
				return;
			}
			reply(out, 0, target);
			final Socket upstream = target;
			Thread thread = new Thread(() -> relay(client, upstream), "OSocksRelay");
			thread.setDaemon(true);
			thread.start();
			relay(target, client);
			thread.join();
		}
		catch (IOException | InterruptedException e) { }
		finally {
			close(client);
			close(target);
		}
	}

	void reply(OutputStream out, int status, Socket target) throws IOException
	{
		byte[] adr = target == null ? new byte[4] : target.getLocalAddress().getAddress();
		int port = target == null ? 0 : target.getLocalPort();
		byte[] buf = new byte[6 + adr.length];
		buf[0] = 5;
		buf[1] = (byte)status;
		buf[3] = (byte)(adr.length == 4 ? 1 : 4);
		System.arraycopy(adr, 0, buf, 4, adr.length);
		buf[4 + adr.length] = (byte)(port >> 8);
		buf[5 + adr.length] = (byte)port;
		out.write(buf);
		out.flush();
	}

	/**
	 * Copies until the source ends, then ends the output of the destination.
	 */
	void relay(Socket from, Socket to)
	{
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		}
		catch (IOException e) {
			close(from);
			close(to);
		}
	}

	static byte[] readFully(InputStream in, int len) throws IOException
	{
		byte[] buf = new byte[len];
		for (int n=0; n < len;)
		{
			int r = in.read(buf, n, len - n);
			if (r == -1)
				throw new IOException("Connection closed");
			n += r;
		}
		return buf;
	}

	static void close(Socket socket)
	{
		try {
			if (socket != null)
				socket.close();
		}
		catch (IOException e) { }
	}
}
