package com.welrovex.tests;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper run in a JVM of its own: "port" echoes each connection to 127.0.0.1:port back to its
 * sender; "-send port text" sends the text there and prints "received N" once N bytes came back equal.
 */
public class EchoServer
{
	public static void main(String[] args) throws Exception
	{
		if (args[0].equals("-send"))
		{
			try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(args[1])))
			{
				byte[] sent = args[2].getBytes();
				socket.getOutputStream().write(sent);
				byte[] back = socket.getInputStream().readNBytes(sent.length);
				if (java.util.Arrays.equals(sent, back))
					System.out.println("received " + back.length);
			}
			return;
		}
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getByName("127.0.0.1")))
		{
			System.out.println("echo listening");
			while (true)
			{
				Socket socket = server.accept();
				new Thread(() -> {
					try (Socket s = socket)
					{
						s.getInputStream().transferTo(s.getOutputStream());
					}
					catch (Exception e)
					{
					}
				}).start();
			}
		}
	}
}
