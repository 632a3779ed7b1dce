/*
 * Manages user accounts and challenge-response login. Each user's record is a "pub=...,prv=..."
 * string stored as a document under USERS through the root user's storage server, and it is
 * mirrored over HTTP to an optional directory server. To log in, a caller first gets a random
 * challenge from generateChallenge and then passes the user's hex response to authenticateUser,
 * which checks it against the stored public key. The manager's own 2048-bit RSA pair signs and
 * verifies tickets.
 */
package com.welrovex.security;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.StringUtil;
import com.welrovex.system.WebClient;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

import java.math.BigInteger;
import java.util.Hashtable;

////////////////////////////////////////////////////////////////////////////////
public class OLoginManager
////////////////////////////////////////////////////////////////////////////////
{
	public static OLoginManager g_Instance;
		
	public RSA m_ManagerKeyPair;
	public Hashtable m_Challenges;
	
	String m_DirectoryServer;
		
	public static final String ROOT = "root";
	public static final String USERS = "/data/com/welrovex/security/OLoginManager/users/";
	
	/**
	 * Lazily creates one shared instance on first use.
	 */
	public static OLoginManager getInstance() throws Exception
	{
		if(g_Instance == null)
		{
			g_Instance = new OLoginManager();
		}
		return g_Instance;
	}
	
	public OLoginManager()
	{
		try
		{
			m_ManagerKeyPair = new RSA(2048);
			m_Challenges = new Hashtable();
		}
		catch(Exception e)
		{
		}
	}
	
	public void setDirectoryServer(String ds)
	{
		m_DirectoryServer = ds;		
	}
	
	public String getManagerPublic() throws Exception
	{
		return m_ManagerKeyPair.getPublic();
	}

	public String getManagerPrivate() throws Exception
	{
		return m_ManagerKeyPair.getPrivate();
	}
	
	public String generateKeyPair() throws Exception
	{
		RSA rsa = new RSA(2048);
		return rsa.getPrivate();
	}
	
	/**
	 * Makes a 62-bit random number as lowercase hex and stores it per user, replacing any earlier
	 * unanswered challenge for that user.
	 */
	public String generateChallenge(String user) throws Exception
	{		
		BigInteger ichallenge = new BigInteger(62, OSecureMessage.g_SecureRandom);
		String challenge = ichallenge.toString(16);		
		m_Challenges.put(user, challenge);
		return challenge;
	}	
	
	public String signTicket(String msg) throws Exception
	{
		OTicket ticket = new OTicket(msg);
		return ticket.sign(m_ManagerKeyPair.getPrivate());
	}
		
	public boolean verifyTicket(String msg, String sig) throws Exception
	{
		OTicket ticket = new OTicket(msg);		
		return ticket.verify(m_ManagerKeyPair.getPublic(), sig);
	}
	
	public boolean registerUser(String user, String user_public, String enc_user_private) throws Exception
	{
		String info = lookupUserInfo(user);
		
		if(info != null)
		{
			return false;
		}
		
		info = "pub=" + user_public + ","
			+  "prv=" + enc_user_private;
				
		setUserInfo(user, info);		

		uploadUserInfo(user, info);
		
		return true;
	}

	/**
	 * Only builds the new record and does not store it. Pass the returned string to
	 * reregisterUserConfirm to save and upload it; a null result means the user is unknown.
	 */
	public String reregisterUser(String user, String user_public, String enc_user_private) throws Exception
	{
		String info = lookupUserInfo(user);
		
		if(info == null)
		{
			return null;
		}
		
		info = "pub=" + user_public + ","
			 + "prv=" + enc_user_private;
				
		return info;
	}

	public void reregisterUserConfirm(String user, String info) throws Exception
	{				
		setUserInfo(user, info);		

		uploadUserInfo(user, info);
	}

	/**
	 * Deletes only the local record; nothing is sent to the directory server.
	 */
	public boolean unregisterUser(String user) throws Exception
	{
		String info = lookupUserInfo(user);
		
		if(info == null)
		{
			return false;
		}
		
		removeUserInfo(user);		
				
		return true;		
	}

	/**
	 * Returns +1 when the response matches. It returns 0 when the check failed but a changed
	 * record was just fetched from the directory server, so a retry with a fresh challenge may
	 * succeed. It returns -1 otherwise.
	 */
	public int authenticateUser(String user, String response) throws Exception
	{
		if(doAuthenticateUser(user, response))
		{
			return +1;
		}
								
		if(downloadUserInfo(user))
		{
			return 0;
		}
		
		return -1;
	}

	/**
	 * Applies the user's public-key operation to the hex response and compares the hex result with
	 * the stored challenge. With no stored challenge, equals receives null and the check fails.
	 */
	private boolean doAuthenticateUser(String user, String response) throws Exception
	{		
		String challenge = (String) m_Challenges.get(user);
		String user_public = getUserPublicKey(user);
		
		RSA rsa = new RSA(user_public);
		
		BigInteger bi = new BigInteger(response, 16);
		BigInteger encode = rsa.encrypt(bi);
		String szencode = encode.toString(16);		
		boolean flag = szencode.equals(challenge);
		
		// The challenge is removed after every attempt, whether it passed or failed, so each
		// challenge can be answered only once.
		m_Challenges.remove(user);
			
		return flag;
	}
	
	/**
	 * Returns the text after the first entry that begins with prop, skipping one more character
	 * for the '='. For example, "pub=AB,prv=CD" with "pub" gives "AB".
	 */
	public String lookupUserProperty(String user, String prop) throws Exception
	{
		String info = lookupUserInfo(user);
		
		if(info == null) return null;
		
		String[] list = StringUtil.tokenizeList(info, ',');
		
		for(int i=0; i<list.length; i++)
		{
			if(list[i].startsWith(prop))
			{
				return list[i].substring(prop.length() + 1);
			}
		}
		
		return null;
	}
	
	public String getUserPublicKey(String user) throws Exception
	{
		return lookupUserProperty(user, "pub");
	}

	public String getEncryptedUserPrivateKey(String user) throws Exception
	{
		return lookupUserProperty(user, "prv");
	}
	
	public String getUserHome(String user) throws Exception
	{
		return "";
	}
	
	/**
	 * Returns true only when the fetched record differs from the local one, or there was no local
	 * one, and it has been stored.
	 */
	public boolean downloadUserInfo(String user) throws Exception
	{
		if(m_DirectoryServer == null) return false;
		
		String dspage = "http://" + m_DirectoryServer +
			"/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage" +
			"?op=downloadUserInfo" +
			"&user=" + user;
		
		byte[] binfo = WebClient.getRequest(dspage);
		String newinfo = OTypeCoder.toString(binfo);
		String oldinfo = lookupUserInfo(user);
		if(oldinfo != null && oldinfo.equals(newinfo))
		{
			return false;
		}
		
		setUserInfo(user, newinfo);
		return true;
	}

	public void uploadUserInfo(String user, String info) throws Exception
	{
		if(m_DirectoryServer == null) return;
		
		String dspage = "http://" + m_DirectoryServer +
			"/~0.0.0/webhost/com.welrovex.security.OLoginManagerPage" +
			"?op=uploadUserInfo" +
			"&user=" + user +
			"&info=" + info +
			"&ts=" + System.currentTimeMillis();

		System.out.println("dspage=" + dspage);
		
		WebClient.getRequest(dspage);
	}
	
	/**
	 * Rejects "." and "..", and names containing '/' or '\', so the document path stays directly
	 * inside the USERS folder.
	 */
	private static String userDocument(String user) throws Exception
	{
		if(user != null && (user.equals(".") || user.equals("..") || user.indexOf('/') >= 0 || user.indexOf('\\') >= 0))
		{
			throw new Exception("Invalid user name.");
		}
		return USERS + user;
	}
	
	/**
	 * Creates the folder and document on first use, then overwrites the whole record.
	 */
	public void setUserInfo(String user, String info) throws Exception
	{
		String doc = userDocument(user);
		IUser root = OUserManager.getInstance().getRootUser();		
		IStorageServer server = OWebStorageServer.getStorageServer(ROOT, USERS);		
		
		if(!server.hasFolder(root, ROOT, USERS))
		{
			server.newFolder(root, ROOT, USERS);
		}
		
		if(!server.hasDocument(root, ROOT, doc))
		{
			server.newDocument(root, ROOT, doc);
		}
		
		server.saveDocumentAsBinary(root, ROOT, doc, OTypeCoder.toBytes(info));
	}

	public void removeUserInfo(String user) throws Exception
	{
		String doc = userDocument(user);
		IUser root = OUserManager.getInstance().getRootUser();		
		IStorageServer server = OWebStorageServer.getStorageServer(ROOT, USERS);		
		
		if(!server.hasFolder(root, ROOT, USERS))
		{
			return;
		}
		
		if(server.hasDocument(root, ROOT, doc))
		{
			server.deleteDocument(root, ROOT, doc);
		}
	}

	/**
	 * Returns null when either the users folder or this user's document does not exist.
	 */
	public String lookupUserInfo(String user) throws Exception
	{
		String doc = userDocument(user);
		IUser root = OUserManager.getInstance().getRootUser();		
		IStorageServer server = OWebStorageServer.getStorageServer(ROOT, USERS);		
		
		if(!server.hasFolder(root, ROOT, USERS))
		{
			return null;
		}
		
		if(server.hasDocument(root, ROOT, doc))
		{
			byte[] bin = server.loadDocumentAsBinary(root, ROOT, doc);
			return OTypeCoder.toString(bin);			
		}

		return null;
	}
}
