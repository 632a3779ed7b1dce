/*
 * Keeps a mailbox as documents in one storage folder and creates the folder on construction if it
 * is absent. Each added mail becomes a document named from the current time plus a per-millisecond
 * counter. Reads and deletion marks address mails by 1-based position in the folder's documents,
 * sorted by last-modified time. Deletion is two-phase: markDelete records names, and applyDelete
 * removes them and clears the list.
 */
package com.welrovex.server;

import com.welrovex.portalxp.OLogger;
import com.welrovex.security.IUser;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

public class OWebStorageMailBox implements IMailBox
{
IUser		m_User;
String		m_Home;
String 		m_FolderPath;
/**
 * Document names marked by markDelete, waiting for applyDelete.
 */
ArrayList	m_DeleteList;
/**
 * The millisecond of the last generated name and how many names were made in it, so mails added in
 * the same millisecond get distinct suffixes.
 */
long		m_LastCurrentTimeMillis;
int			m_LastCounter;

public OWebStorageMailBox(IUser user,String home,String folderpath) throws Exception
{
	m_User = user;
	m_Home = home;
	
	m_FolderPath = folderpath;
	
	m_DeleteList = new ArrayList();

	IStorageServer storage = OWebStorageServer.getStorageServer(m_Home,m_FolderPath);
	if(!storage.hasFolder(user, home, folderpath))
	{
		storage.newFolder(user, home, folderpath);
	}
}

@Override
public void addMail(String sender,byte[] data)
{
	try
	{
		IStorageServer storage = OWebStorageServer.getStorageServer(m_Home,m_FolderPath);
		
		String mail_itemname = m_FolderPath + "m" + System.currentTimeMillis();
		
		long current_timemillis = System.currentTimeMillis();
		// E.g. two mails added at time 1000 get m1000_0 and m1000_1, and a new millisecond resets
		// the counter to 0.
		if(current_timemillis!=m_LastCurrentTimeMillis)
		{
			m_LastCurrentTimeMillis = current_timemillis;
			m_LastCounter = 0;
		}
		mail_itemname = "m" + current_timemillis + "_" + m_LastCounter;
		m_LastCounter++;
		
		storage.newDocument(m_User, m_Home,m_FolderPath + mail_itemname);
		
		storage.saveDocumentAsBinary(m_User, m_Home,m_FolderPath + mail_itemname,data);
	}
	catch(Exception e)
	{
		// Failures are logged and rethrown unchecked, since this method declares no checked
		// exceptions.
		OLogger.logException(e);
		throw new RuntimeException(e);
	}
}

@Override
public int getMailCount() throws Exception
{
	IStorageServer storage = OWebStorageServer.getStorageServer(m_Home,m_FolderPath);
	IFolder folder = storage.loadFolder(m_User, m_Home, m_FolderPath);
	// Counts all documents in the folder, the same set that listMailItems sorts for indexing.
	IItem[] iitems = folder.listDocuments(null);
	return iitems.length;
}

@Override
public byte[] getMail(int i) throws Exception /// index start from 1
{
	IStorageServer storage = OWebStorageServer.getStorageServer(m_Home,m_FolderPath);
	IFolder folder = storage.loadFolder(m_User, m_Home, m_FolderPath);
	IItem[] iitems = listMailItems(folder);
	// Positions run from 1 to the count; 0 or a larger value throws
	// ArrayIndexOutOfBoundsException.
	String mailid = iitems[i-1].getName();
	return storage.loadDocumentAsBinary(m_User, m_Home, m_FolderPath + mailid);
}

@Override
public void markDelete(int i) throws Exception
{
	IStorageServer storage = OWebStorageServer.getStorageServer(m_Home,m_FolderPath);
	IFolder folder = storage.loadFolder(m_User, m_Home, m_FolderPath);
	IItem[] iitems = listMailItems(folder);
	String mailid = iitems[i-1].getName();
	// The name is stored rather than the position, so applyDelete removes the documents that were
	// marked.
	m_DeleteList.add(mailid);
}

@Override
public void applyDelete() throws Exception
{
	IStorageServer storage = OWebStorageServer.getStorageServer(m_Home,m_FolderPath);
	int n = m_DeleteList.size();
	for(int i=0;i<n;i++)
	{
		String name = (String)m_DeleteList.get(i);
		storage.deleteDocument(m_User, m_Home,m_FolderPath + name);
	}
	m_DeleteList.clear();
}

public void setProperties(Properties properties) throws Exception
{
	
}

private IItem[] listMailItems(IFolder folder)
{
	IItem[] items = folder.listDocuments(null);
	
	// Documents with equal modification times keep the listing's order, as Arrays.sort on objects
	// is stable.
	Arrays.sort(items, new Comparator<IItem>()
	{
		@Override
		public int compare(IItem item1, IItem item2)
		{
			return ((Long)item1.getLastModified()).compareTo(((Long)item2.getLastModified()));
		}
	});
	return items;
}

}
