/*
 * Calls NetworkUtil.sendMagicPacket once with a fixed MAC and IP address, printing Done on success
 * or a stack trace on failure.
 */
package com.welrovex.tests;

import com.welrovex.network.NetworkUtil;

public class TestWakeOnLan
{
	public static void main(String[] args)
	{
		try
		{

			String mac = "00:00:5e:00:53:01";
			String ip = "192.168.0.26";

			NetworkUtil.sendMagicPacket(mac, ip);
			
			System.out.println("Done");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
