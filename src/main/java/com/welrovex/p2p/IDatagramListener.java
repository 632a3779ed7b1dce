package com.welrovex.p2p;

public interface IDatagramListener
{
	/**
	 * called from spotlet transceiver upon receiving a datagram packet
	 */
	public void onPacketData(OPeerSession session, byte buf[], int start, int len);
}
