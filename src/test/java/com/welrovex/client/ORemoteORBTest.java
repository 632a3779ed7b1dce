package com.welrovex.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

public class ORemoteORBTest
{
	@Test
	public void detectJavaHomeReturnsTheAnswerOfThePeer() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		     Socket peer = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		     Socket accepted = server.accept())
		{
			Thread host = new Thread(() -> {
				try
				{
					// One request: byte 1, host id, opcode, length, content; answered with the host
					// id and opcode it named, as a string.
					DataInputStream in = new DataInputStream(peer.getInputStream());
					byte[] head = new byte[13];
					in.readFully(head);
					in.readFully(new byte[OTypeCoder.toInt(head, 9)]);
					byte[] answer = OTypeCoder.toBytes("C:\\java\\jdk-" + OTypeCoder.toInt(head, 1) + "." + OTypeCoder.toInt(head, 5));
					byte[] reply = new byte[9 + answer.length];
					reply[0] = head[0] == ORequestBroker.MSG_REQUEST ? ORequestBroker.MSG_REPLY : 0;
					OTypeCoder.toBytes(answer.length + 4, reply, 1);
					OTypeCoder.toBytes(answer.length, reply, 5);
					System.arraycopy(answer, 0, reply, 9, answer.length);
					OutputStream out = peer.getOutputStream();
					out.write(reply);
					out.flush();
				}
				catch (Exception e) {}
			});
			host.setDaemon(true);
			host.start();

			ORemoteORB orb = new ORemoteORB(accepted);
			orb.initSession();
			assertEquals("C:\\java\\jdk-6.4", orb.getRegistryManager().detectJavaHome());
		}
	}
}
