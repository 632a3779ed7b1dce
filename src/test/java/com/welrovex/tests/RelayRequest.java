package com.welrovex.tests;

import com.welrovex.relaytunnel.ORelayTunnelMessageTransportFactory;
import com.welrovex.system.WelroVexMessenger;

/** Requests P2PTarget at the spot args[0] through the relay message transport, as a desktop spot's messenger does, and prints the reply. */
public class RelayRequest
{
	public static void main(String[] args) throws Exception
	{
		WelroVexMessenger messenger = WelroVexMessenger.getInstance();
		messenger.addTransportFactory(new ORelayTunnelMessageTransportFactory());
		byte[] reply = messenger.request(P2PTarget.SERVICE_BROKER + ":/" + args[0], "tester:/requester", "hello".getBytes(), false);
		System.out.println("reply: " + new String(reply));
		System.exit(0);
	}
}
