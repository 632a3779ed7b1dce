/*
 * Keeps one shared ActiveTick API object and session, connects it to a server and logs in through
 * callbacks. Init resets the session, stores the credentials and starts the session with the
 * status callback. Once the session reports connected, that callback builds and sends the login
 * request, and the response and timeout callbacks log the outcome. A reference count shared by
 * incrRefCount and disconnect decides when the session and API are really shut down and destroyed.
 */
package com.belbera.activetick;

import at.feedapi.ATCallback;
import at.feedapi.ActiveTickServerAPI;
import at.feedapi.Helpers;
import at.feedapi.ServerConnection;
import at.feedapi.Session;
import at.shared.ATServerAPIDefines;

import com.welrovex.portalxp.OLogger;

/**
 * control session with ActiveTick
 */
public class OATAPISession
{	  
	/**
	 * Turns the numeric login result into a label and logs it with the id of the request it
	 * answers.
	 */
	class LoginResponseCallback extends ATCallback implements ATCallback.ATLoginResponseCallback
	{
		/**
		 * Kept on the instance, so the label from the most recent login response stays readable
		 * after process returns.
		 */
		String strLoginResponseType = "";
		
		public LoginResponseCallback()
		{
		    
		}

		public void process(Session session, long origRequest, ATServerAPIDefines.ATLOGIN_RESPONSE loginResponse)
		{
			switch (loginResponse.loginResponse.m_atLoginResponseType)
			{
				case 1:
					strLoginResponseType = "LoginResponseSuccess";
					break;
				case 2:
					strLoginResponseType = "LoginResponseInvalidUserid";
					break;
				case 3:
					strLoginResponseType = "LoginResponseInvalidPassword";
					break;
				case 4:
					strLoginResponseType = "LoginResponseInvalidRequest";
					break;
				case 5:
					strLoginResponseType = "LoginResponseLoginDenied";
					break;
				case 6:
					strLoginResponseType = "LoginResponseServerError";
					break;
				default:
					strLoginResponseType = "unknown";
					break;
			}

			OLogger.log("RECV " + origRequest + ": Login Response [" + strLoginResponseType + "]");
		}
	}
	  	
	/**
	 * Registered on the session by Init, but ignores every server time update.
	 */
	class ServerTimeUpdateCallback extends ATCallback implements ATCallback.ATServerTimeUpdateCallback
	{
		public void process(ATServerAPIDefines.SYSTEMTIME serverTime)
		{
		}
	}
	
	class RequestTimeoutCallback extends ATCallback implements ATCallback.ATRequestTimeoutCallback
	{
		public void process(long origRequest)
		{
			OLogger.log("(" + origRequest + "): Request timed-out\n");
		}
	}
	
	class SessionStatusChangeCallback extends ATCallback implements ATCallback.ATSessionStatusChangeCallback
	{
		public SessionStatusChangeCallback()
		{
		}
		
		/**
		 * Logs the new status. On status 3 (connected) it sends the login, using the credentials
		 * Init stored before the session was started.
		 */
		public void process(Session session, ATServerAPIDefines.ATSessionStatusType atSessionStatus)
		{
			String strStatusType = "";

			switch (atSessionStatus.m_atSessionStatusType)
			{
				case 1:
					strStatusType = "SessionStatusDisconnected";
					break;
				case 2:
					strStatusType = "SessionStatusDisconnectedDuplicateLogin";
					break;
				case 3:
					strStatusType = "SessionStatusConnected";
				default:
					break;
			}
			
			OLogger.log("RECV Status change [" + strStatusType + "]");
			
			// connected: send the login request
			if (atSessionStatus.m_atSessionStatusType == 3)
			{
				// The request id is kept in m_lastRequest, and the response is routed to
				// m_loginResponseCallback.
				m_lastRequest = m_ATServerAPI.ATCreateLoginRequest( session, m_strUserid, m_strPassword, m_loginResponseCallback);
				// A timeout reaches m_requestTimeoutCallback, which only logs the request id.
				boolean rc = m_ATServerAPI.ATSendRequest( session, m_lastRequest, 30000, m_requestTimeoutCallback);
				OLogger.log("SEND (" + m_lastRequest + "): Login request [" + m_strUserid  + "] (rc = " + (char) Helpers.ConvertBooleanToByte(rc) + ")");
		    }
		}
	}

	/**
	 * Private, so getInstance is the only way to get the object; the API and a session exist as
	 * soon as it is built.
	 */
	private OATAPISession()
	{
		m_ATServerAPI = new ActiveTickServerAPI();
		m_ATServerAPI.ATInitAPI();
		m_ATSession = m_ATServerAPI.ATCreateSession();
		return;
	}
	
	/**
	 * strUserId is turned into the API user GUID, while strUserid is the login name, and both go
	 * to the other overload.
	 */
	public boolean Init(String strServerIPAddress, int iServerPort, String strUserId, String strUserid, String strPassword)
	{
    	ATServerAPIDefines defines = new ATServerAPIDefines();
    	ATServerAPIDefines.ATGUID apiUserId = defines.new ATGUID();
    	apiUserId.SetGuid(strUserId);
    	return Init(apiUserId, strServerIPAddress, iServerPort, strUserid, strPassword);
	}

	public boolean Init(ATServerAPIDefines.ATGUID apiUserId, String strServerIPAddress, int iServerPort, String strUserid, String strPassword)
	{
		// This drops one reference. With a count of 2 it becomes 1 and the running session is
		// reused; only at 0 is everything shut down and rebuilt below.
		disconnect();//force to reset
		if (m_RefCount == 0) {
			// shut down above: start a fresh API and session before use
			m_ATServerAPI = new ActiveTickServerAPI();
			m_ATServerAPI.ATInitAPI();
			m_ATSession = m_ATServerAPI.ATCreateSession();
		}
		OLogger.log("Connecting to " + strServerIPAddress + ":" + iServerPort);
		boolean bResult = false;
		
		// These must be set before ATInitSession, because the status callback reads them when the
		// connection comes up.
		m_strUserid = strUserid;
		m_strPassword = strPassword;
		
		long errCode = 0;
		errCode = m_ATServerAPI.ATSetAPIUserId( m_ATSession, apiUserId);

		m_ATSession.SetServerTimeUpdateCallback(m_serverTimeUpdateCallback);
		// The session is started only when the API user id was accepted (error code 0); otherwise
		// Init returns false.
		if (errCode == 0)
			bResult = m_ATServerAPI.ATInitSession( m_ATSession, strServerIPAddress, strServerIPAddress, iServerPort, m_sessionStatusChangeCallback );
		
		OLogger.log("API version - " + m_ATServerAPI.GetAPIVersionInformation());
		
		return bResult;
	}
	
	public static OATAPISession getInstance() {
    	if (m_APISession == null) {
    		m_APISession = new OATAPISession();
    	}
    	
    	return m_APISession;
    }
	
	public Session GetSession()
	{
		return m_ATSession;
	}
	
	/**
	 * Init does not raise this count, so each user that will later call disconnect is counted
	 * here.
	 */
	public synchronized void incrRefCount()
	{
		m_RefCount++;
	}
	
	public synchronized boolean disconnect()
	{
		// this is a singleton; shut down only when the last reference is released
		if( m_RefCount > 0 )
			m_RefCount--;
		
		if( m_RefCount == 0 ){
			// The connection is fetched before shutdown so it can still be stopped after the
			// session and API are shut down.
			ServerConnection sConn = m_ATSession.GetServerConnection();
			m_ATServerAPI.ATShutdownSession(m_ATSession);
			m_ATServerAPI.ATShutdownAPI();
			sConn.Stop();
			m_ATSession.DestroySession();
		}
		// Returns true whether or not the last reference was released.
		return true;
	}
	
	public boolean isConnected()
	{
		return m_ATSession.IsConnected();
	}
	
	public ActiveTickServerAPI m_ATServerAPI = null;
	public Session m_ATSession = null;
	public long m_lastRequest = 0;
	public String m_strUserid = null;
	public String m_strPassword = null;
	public SessionStatusChangeCallback m_sessionStatusChangeCallback= new SessionStatusChangeCallback();
	public LoginResponseCallback m_loginResponseCallback= new LoginResponseCallback();
	public RequestTimeoutCallback m_requestTimeoutCallback= new RequestTimeoutCallback();
	public ServerTimeUpdateCallback m_serverTimeUpdateCallback = new ServerTimeUpdateCallback();
	
	private int m_RefCount;
	
	private static OATAPISession m_APISession = null;
}
