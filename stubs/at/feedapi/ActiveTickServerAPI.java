// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines and Session): sessions
// connect to no server; a login succeeds when a user id and a password are given.
package at.feedapi;

import at.shared.ATServerAPIDefines;
import at.utils.jlib.Errors;

public class ActiveTickServerAPI
{
	public boolean ATInitAPI() { return true; }

	public boolean ATShutdownAPI() { return true; }

	public Session ATCreateSession() { return new Session(); }

	public void ATShutdownSession(Session session) { session.stop(); }

	public long ATSetAPIUserId(Session session, ATServerAPIDefines.ATGUID apiUserId)
	{
		if (apiUserId.m_Guid == null || apiUserId.m_Guid.isEmpty()) return Errors.INVALID_REQUEST;
		session.m_ApiUserId = apiUserId.m_Guid;
		return 0;
	}

	public boolean ATInitSession(Session session, String primaryHost, String backupHost, int port,
		ATCallback.ATSessionStatusChangeCallback callback)
	{
		if (session.m_ApiUserId == null || primaryHost == null || primaryHost.isEmpty() || port <= 0) return false;
		session.start(callback);
		return true;
	}

	public long ATCreateLoginRequest(final Session session, final String userid, final String password,
		final ATCallback.ATLoginResponseCallback callback)
	{
		final long request = session.newRequest();
		session.m_Pending.put(request, new Runnable() {
			public void run()
			{
				ATServerAPIDefines.ATLOGIN_RESPONSE response = Helpers.DEFINES.new ATLOGIN_RESPONSE();
				response.loginResponse.m_atLoginResponseType =
					(byte) (userid == null || userid.isEmpty() ? 2 : password == null || password.isEmpty() ? 3 : 1);
				session.m_LoggedIn = response.loginResponse.m_atLoginResponseType == 1;
				callback.process(session, request, response);
			}
		});
		return request;
	}

	public boolean ATSendRequest(Session session, long request, int timeout, ATCallback.ATRequestTimeoutCallback callback)
	{
		Runnable reply = session.m_Pending.remove(request);
		if (reply == null || !session.IsConnected()) return false;
		session.m_Replies.add(reply);
		return true;
	}

	public String GetAPIVersionInformation() { return "ActiveTick feed API stand-in"; }
}
