// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines): the callbacks a
// session makes.
package at.feedapi;

import at.shared.ATServerAPIDefines;

public class ATCallback
{
	public interface ATLoginResponseCallback
	{
		void process(Session session, long origRequest, ATServerAPIDefines.ATLOGIN_RESPONSE loginResponse);
	}

	public interface ATServerTimeUpdateCallback
	{
		void process(ATServerAPIDefines.SYSTEMTIME serverTime);
	}

	public interface ATRequestTimeoutCallback
	{
		void process(long origRequest);
	}

	public interface ATSessionStatusChangeCallback
	{
		void process(Session session, ATServerAPIDefines.ATSessionStatusType statusType);
	}
}
