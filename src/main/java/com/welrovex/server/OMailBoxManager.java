/*
 * Maps a recipient to a mailbox object and caches one per recipient. hasMailBox judges locality
 * from the domain after the last '@'. open reads an optional profile stored under the root user's
 * home and builds a forwarding mailbox from it, or else a storage-backed one. close drops the
 * cached entry.
 */
package com.welrovex.server;

import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.system.StringUtil;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

import java.util.HashMap;

public
class OMailBoxManager
{
	
	static
	OMailBoxManager
		g_Instance;

	public
	static
	OMailBoxManager getInstance()
	{
		if (g_Instance == null)
		{
			g_Instance = new OMailBoxManager();
		}
		
		return g_Instance;
	}
	
	HashMap
		m_OpenMailBoxes = new HashMap();
	
	public
	synchronized
	boolean hasMailBox(String recipient)
	{
		int
			recipient_at = recipient.lastIndexOf("@");
			
		// With no '@', lastIndexOf gives -1 and the whole string becomes the domain; for
		// "a@b@mail-one.example" the domain is "mail-one.example".
		String
			recipient_domain = recipient.substring(recipient_at + 1);
			
		if (isLocalDomain(recipient_domain))return true;
		return false;
		
	}
	
	public
	synchronized
	boolean isLocalDomain(String domain)
	{
		if (!domain.equals("mail-one.example") && !domain.equals("mail-two.example"))
		{
			return false;
		}
		
		return true;
	}
	
	public
	synchronized
	IMailBox open(String recipient)
		throws Exception
	{

		// The recipient is appended to storage paths, so it must be a single segment with no
		// slash, backslash or NUL, and not "." or "..".
		if (!isPathSegment(recipient))
		{
			throw new IllegalArgumentException("Invalid recipient: " + recipient);
		}

		IMailBox
			mailbox = (IMailBox)m_OpenMailBoxes.get(recipient);
			
		if (mailbox != null)
		{
			return mailbox;
		}

		IUser
			rootuser = OUserManager.getInstance().getRootUser();
		
		String			
			home = rootuser.getUserID();
		
		IStorageServer
			storage = OWebStorageServer.getStorageServer(
			home, "/data/com/welrovex/server/OMailBoxManager/mbprofile/");
		
		if (storage.hasDocument(rootuser, home,
			"/data/com/welrovex/server/OMailBoxManager/mbprofile/" + recipient))
		{
			String
				mailbox_profile = storage.loadDocumentAsText(rootuser, home,
				"/data/com/welrovex/server/OMailBoxManager/mbprofile/" + recipient);
				
			String[]
				profile_tokens = StringUtil.tokenizeList(mailbox_profile, '|');

			// Profile tokens have the form key:value and are separated by '|'; for
			// "type:OForwardingMailBox|to:a@x,b@y" this gives class OForwardingMailBox and
			// recipients a@x and b@y.
			String
				mailbox_classname = profile_tokens[0].split(":")[1];
				
			if (mailbox_classname.equals("OForwardingMailBox"))
			{
				String
					szrecipients = profile_tokens[1].split(":")[1];
					
				String[]
					recipients = StringUtil.tokenizeList(szrecipients, ',');

				mailbox = new OForwardingMailBox(recipients);
			}

			if (mailbox == null)
			{
				throw new Exception("Unsupported mailbox type: " + mailbox_classname);
			}
			
			m_OpenMailBoxes.put(recipient, mailbox);
			return mailbox;
			
		}
		else
		{
			// Without a profile, each recipient gets its own storage folder, and the mailbox is
			// cached the same way.
			mailbox = new OWebStorageMailBox(rootuser, home,
				"/data/com/welrovex/server/OWebStorageMailBox/" + recipient + "/");
			m_OpenMailBoxes.put(recipient, mailbox);
			return mailbox;			
		}
		
	}
	
	public
	synchronized
	void close(String recipient)
		throws Exception
	{
		// This only forgets the cached object, so the next open reads the profile again.
		m_OpenMailBoxes.remove(recipient);
	}	

	private
	static
	boolean isPathSegment(String name)
	{
		return name.indexOf('/') == -1 && name.indexOf('\\') == -1
			&& name.indexOf('\0') == -1
			&& !name.equals(".") && !name.equals("..");
	}
	
}
