/*
 * Abstract provider that ODeskBrokerService uses to list accounts and send account messages.
 */
package com.pelmevik.deskbroker;

public abstract class ODeskBrokerServiceProvider
{
	public abstract void listAccounts() throws Exception;
	public abstract void sendAccountMessage(String account,String msg) throws Exception;
}
