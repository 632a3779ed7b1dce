package com.welrovex.system;

public interface IMessageTransportListener {
	abstract public boolean deliverRequest(IMessageTransport im, OMessageAddress current_address, OMessageAddress destination, byte[] message,
			int mute_period) throws Exception;

	abstract public boolean deliverReply(IMessageTransport im, OMessageAddress current_address, OMessageAddress destination, byte[] message,
			int mute_period) throws Exception;
}
