package com.welrovex.system;

/**
 * Handles message bytes sent between two addresses and returns a result object.
 */
public interface IMessageTarget {
	public Object onMessage(OMessageAddress to_address, OMessageAddress from_address, byte[] msg) throws Exception;
}
