package com.welrovex.system;

/**
 * Receives requests and replies arriving on a transport, each with both addresses, the message
 * bytes and a session id, and returns a boolean for each.
 */
public interface IMessageTransportListener {
	abstract public boolean deliverRequest(IMessageTransport transport, OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg,
			int sessionid) throws Exception;

	abstract public boolean deliverReply(IMessageTransport transport, OMessageAddress to_adr, OMessageAddress from_adr, byte[] msg,
			int sessionid) throws Exception;
}
