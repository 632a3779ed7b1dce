package com.welrovex.system;

/**
 * Sends message bytes between addresses with a session id and terminate flag. It reports last
 * activity as a long, the delivery cost per address and liveness, and can be closed.
 */
public interface IMessageTransport {
	public void sendMessage(OMessageAddress to_address, OMessageAddress from_address, byte[] msg, int sessionid, boolean terminate) throws Exception;
	public long getLastActivity();
	public int getDeliveryCost(OMessageAddress to_address);
	boolean isLive() throws Exception;
	public void close() throws Exception;
}
