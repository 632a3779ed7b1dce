package com.welrovex.server;

/**
 * Runs the server's startup tasks on a separate thread so the dispatch loop is not blocked,
 * reporting completion or failure as a server event.
 */
public class OServerStartupThread extends Thread
{
	OServer m_Server;
	
	public OServerStartupThread(OServer server) {
		m_Server = server;
	}
	public void run() {
		try {
			m_Server.doStartupTasks();
			m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_STARTUPTASK_END, null));
		}
		catch (Exception exception) {
			m_Server.sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_STARTUPTASK_EXCEPTION, exception));
			exception.printStackTrace();
		}
	}
}
