/*
 * Receiver for account messages that ODeskBrokerService delivers to each live subscriber.
 */
package com.pelmevik.deskbroker;

public interface IDeskBrokerServiceSubscriber
{
	public String[] listAccounts();
	public void onAccountMessage(String account, String msg);
}
