// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines).
package at.feedapi;

public class ServerConnection
{
	Session m_Session;

	ServerConnection(Session session) { m_Session = session; }

	public void Stop() { m_Session.stop(); }
}
