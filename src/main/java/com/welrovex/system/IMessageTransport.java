package com.welrovex.system;

public interface IMessageTransport {
	public void sendMessage(OMessageAddress msource, OMessageAddress mdest, byte[] data, int timeout, boolean wait) throws Exception;
	public long getLastActivity();
	public int getDeliveryCost(OMessageAddress mdest);
	boolean isLive() throws Exception;
	public void close() throws Exception;
}
