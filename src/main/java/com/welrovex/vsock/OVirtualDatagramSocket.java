/*
 * A DatagramSocket bound to the given local port, adding no behavior.
 */
package com.welrovex.vsock;

import java.net.DatagramSocket;
import java.net.SocketException;

public class OVirtualDatagramSocket extends DatagramSocket
{
	public OVirtualDatagramSocket(int port) throws SocketException
	{
		super(port);
	}
}
