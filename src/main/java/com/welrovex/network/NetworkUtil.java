package com.welrovex.network;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Network helpers: Wake-on-LAN.
 */
public class NetworkUtil
{
	public static final int WAKE_ON_LAN_PORT = 9;

	/**
	 * Sends a Wake-on-LAN magic packet for the MAC address (hex bytes apart by ':' or '-')
	 * to ip: six 0xFF bytes, then the MAC sixteen times.
	 */
	public static void sendMagicPacket(String mac, String ip) throws Exception
	{
		String[] hex = mac.split("[:-]");
		if (hex.length != 6)
			throw new IllegalArgumentException("Invalid MAC address: " + mac);
		byte[] bmac = new byte[6];
		for (int i = 0; i < 6; i++)
			bmac[i] = (byte) Integer.parseInt(hex[i], 16);

		byte[] packet = new byte[6 + 16 * 6];
		for (int i = 0; i < 6; i++)
			packet[i] = (byte) 0xff;
		for (int i = 6; i < packet.length; i += 6)
			System.arraycopy(bmac, 0, packet, i, 6);

		DatagramSocket socket = new DatagramSocket();
		try
		{
			socket.setBroadcast(true);
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), WAKE_ON_LAN_PORT));
		}
		finally
		{
			socket.close();
		}
	}
}
