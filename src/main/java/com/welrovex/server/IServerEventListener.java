/*
 * Callback receiving server events; implementations may throw to signal failure.
 */
package com.welrovex.server;

public interface IServerEventListener {
	public void onServerEvent(OServerEvent evt) throws Exception;
}
