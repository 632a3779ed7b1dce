// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines): text of the negative
// codes that the stand-in's requests return.
package at.utils.jlib;

public class Errors
{
	public static final int INVALID_REQUEST = -1, NOT_CONNECTED = -2;

	public static String GetStringFromError(int error)
	{
		switch (error)
		{
			case INVALID_REQUEST: return "invalid request";
			case NOT_CONNECTED: return "session not connected";
			default: return "error " + error;
		}
	}
}
