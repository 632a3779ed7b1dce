/*
 * Callbacks a remote display session raises when idle and for each mouse or keyboard event it
 * receives.
 */
package com.welrovex.server;

public interface IRemoteDisplayServiceSessionListener {
	void onIdle(ORemoteDisplayServiceSession session) throws Exception;
	void onMouseEvent(ORemoteDisplayServiceSession session, int event, int x, int y, int buttons) throws Exception;
	void onKeyEvent(ORemoteDisplayServiceSession session, int event, int code, int mask, int modifiers) throws Exception;
	
}
