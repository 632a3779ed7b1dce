package com.welrovex.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

public class NetworkUtilTest
{
	@Test
	void sendsAMagicPacketToTheWakeOnLanPort() throws Exception
	{
		DatagramSocket listener;
		try
		{
			listener = new DatagramSocket(NetworkUtil.WAKE_ON_LAN_PORT, InetAddress.getByName("127.0.0.1"));
		}
		catch (SocketException e)
		{
			Assumptions.abort("UDP port 9 is taken or needs privileges");
			return;
		}
		try
		{
			listener.setSoTimeout(5000);
			NetworkUtil.sendMagicPacket("00-1A-2b-3C-4d-5E", "127.0.0.1");
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			listener.receive(packet);
			assertEquals(102, packet.getLength());
			byte[] expected = new byte[102];
			byte[] mac = { 0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e };
			for (int i = 0; i < 6; i++)
				expected[i] = (byte) 0xff;
			for (int i = 6; i < 102; i += 6)
				System.arraycopy(mac, 0, expected, i, 6);
			assertArrayEquals(expected, java.util.Arrays.copyOf(packet.getData(), 102));
		}
		finally
		{
			listener.close();
		}
	}
}
