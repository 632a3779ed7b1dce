package com.welrovex.tests;

import java.io.File;

import com.welrovex.relaytunnel.ORelayTunnelMessageTransportFactory;
import com.welrovex.system.WelroVexMessenger;

/**
 * Requests P2PTarget at the spot args[0] through the relay message transport, as a desktop spot's messenger does, and prints the reply.
 * With a target name args[1] that the spot does not hold, it requests that target first, then P2PTarget twice at once on the same stream,
 * and then P2PTarget at a spot that is not running. With -again, it requests P2PTarget, waits for the file "again" in its working folder
 * (made once the spot has restarted), and requests P2PTarget again.
 */
public class RelayRequest
{
	public static void main(String[] args) throws Exception
	{
		WelroVexMessenger messenger = WelroVexMessenger.getInstance();
		messenger.addTransportFactory(new ORelayTunnelMessageTransportFactory());
		if (args.length == 1)
			request(args[0], "requester");
		else if (args[1].equals("-again"))
		{
			request(args[0], "before");
			while (!new File("again").exists())
				Thread.sleep(100);
			request(args[0], "again");
		}
		else
		{
			messenger.sendRequest(args[1] + ":/" + args[0], "tester:/requester", "hello".getBytes(), false, null);
			Thread other = new Thread(() -> request(args[0], "one"));
			other.start();
			request(args[0], "two");
			other.join();
			request("nosuchspot", "elsewhere");
		}
		System.exit(0);
	}

	static void request(String spot, String from)
	{
		try
		{
			byte[] reply = WelroVexMessenger.getInstance().request(P2PTarget.SERVICE_BROKER + ":/" + spot, "tester:/" + from, "hello".getBytes(), false);
			System.out.println("reply: " + (reply == null ? "none" : new String(reply)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
