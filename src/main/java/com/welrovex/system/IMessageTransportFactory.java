package com.welrovex.system;

/**
 * Creates a transport for an address and reports the delivery cost of such an instance.
 */
public interface IMessageTransportFactory {
	abstract public IMessageTransport newInstance(OMessageAddress address) throws Exception;
	abstract public int getInstanceDeliveryCost(OMessageAddress address);
}
