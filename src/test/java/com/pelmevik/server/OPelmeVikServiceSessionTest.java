package com.pelmevik.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

public class OPelmeVikServiceSessionTest
{
	static int login(ServerSocket server, OPelmeVikService service, String serviceid) throws Exception
	{
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			OPelmeVikServiceSession session = new OPelmeVikServiceSession(null, service);
			session.bind(server.accept());
			Thread t = new Thread(session);
			t.setDaemon(true);
			t.start();
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			out.writeByte(OPelmeVikServiceSession.TYPE_LOGIN);
			out.writeUTF(serviceid);
			out.writeUTF("credential");
			DataInputStream in = new DataInputStream(client.getInputStream());
			int status = in.readByte();
			in.readUTF();
			return status;
		}
	}

	@Test
	@Timeout(30)
	public void answersALoginWithItsStatus() throws Exception
	{
		OPelmeVikService service = new OPelmeVikService(0);
		service.registerServiceListener("belbera", "com.pelmevik.belbera.ORemoteBelberaServiceProvider");
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			assertEquals(OPelmeVikServiceSession.TYPE_LOGIN_OK, login(server, service, "belbera"));
			assertEquals(OPelmeVikServiceSession.TYPE_LOGIN_FAILED, login(server, service, "nosuch"));
		}
	}
}
