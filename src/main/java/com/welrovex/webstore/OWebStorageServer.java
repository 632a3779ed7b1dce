package com.welrovex.webstore;

import com.welrovex.client.OTypeCoder;
import com.welrovex.security.IUser;
import com.welrovex.system.OMessageHandler;

import java.util.HashMap;
import java.util.Hashtable;

public class OWebStorageServer implements IStorageServer,IQueryServer
	{
	// Static Methods (Default Instance)
	//==========================
	
	/** Utility to resolve storage server */
	public static IStorageServer getStorageServer(String userhome, String path)
		{
		return getDefaultInstance().resolveStorageServer(userhome, path);
		}
		
	/** Utility to resolve query server */
	public static IQueryServer getQueryServer(String userhome, String path)
		{
		return getDefaultInstance().resolveQueryServer(userhome, path);
		}
		
	/** Utility to resolve StorageListener chain */
	public static IStorageListener[] getStorageListeners(String userhome, String path)
		{
		return getDefaultInstance().resolveStorageListeners(userhome, path);
		}

	// Static State
	//==========================
	
	/** Storage Server instance */
	static OWebStorageServer g_Instance;

	
	/** Utility to get default storage server instance */
	public static OWebStorageServer getDefaultInstance()
		{
		// The instance is created on first use, and every later call returns the same object.
		if (g_Instance == null)
			g_Instance = new OWebStorageServer();
			
		return g_Instance;
		}
		
		
	// Instance Methods API (IStorageServer, IQueryServer)
	//==========================
	
	/** Resolve Storage Server */
	public IStorageServer resolveStorageServer(String userhome, String path)
		{
		// RULE: Resolve by path /~name
		if (path.startsWith("/~"))
			{
			// Searching from index 1 finds the slash that ends the server name. For
			// "/~mail/inbox", delim is 6 and the name is "mail". A bare "/~mail" with no later
			// slash falls back to this server.
			int delim = path.indexOf("/",1);
			if (delim != -1)
				{
				// A name with no registered server falls through to this server, so unknown "/~"
				// prefixes are served as ordinary paths.
				IStorageServer server = (IStorageServer)m_CustomStorageServers.get(path.substring(2,delim));
				if (server != null)
					return server;
				}
			}
		
		// else
		return this;
		}
		
	/** Resolve Query Server */
	public IQueryServer resolveQueryServer(String userhome, String path)
		{
		// RULE: Resolve by path /~name
		if (path.startsWith("/~"))
			{
			int delim = path.indexOf("/",1);
			if (delim != -1)
				{
				IQueryServer server = (IQueryServer)m_CustomQueryServers.get(path.substring(2,delim));
				if (server != null)
					return server;
				}
			}
		
		// else
		return this;
		}
		
	/** Resolve StorageListeners chain */
	public IStorageListener[] resolveStorageListeners(String userhome, String path)
		{
		// The same shared array is returned whatever the home or path. It is empty until listeners
		// are added.
		return m_StorageListeners;
		}

	// Register Custom Storage & Query Servers (Callback)
	//==========================

	/** Register Custom Storage Server */
	public void	registerCustomStorageServer(String name, IStorageServer server) 
		{			
		// Registering a name again replaces the earlier server. Hashtable throws
		// NullPointerException for a null name or server.
		m_CustomStorageServers.put(name, server);
		}
		
	/** Register Custom Query Server */
	public void	registerCustomQueryServer(String name, IQueryServer server) 
		{			
		m_CustomQueryServers.put(name, server);
		}

	// State
	//=======================

	/** Active Storage Servers (name,server) */
	Hashtable m_CustomStorageServers = new Hashtable();
	
	/** Active Query Servers (name,server) */
	Hashtable m_CustomQueryServers = new Hashtable();
	
	/** Storage Listeners */
	IStorageListener m_StorageListeners[] = new IStorageListener[0];	
	
	// API
	//=======================
	
	/** Provision new user */
	public void login(IUser user, String userhome, String ticket) throws Exception
		{
		OWebDocument doc = new OWebDocument();
		// The catalog is created only when none exists, so logging in again keeps the existing
		// catalog.
		if (doc.exists(toStoragePath(userhome, "/.catalog")) == false)
			{
			OCatalog catalog = new OCatalog(userhome);
			catalog.save();
			}
		}
		
	/** Unprovision user data */
	public void logout(IUser user, String userhome) throws Exception
		{
		// TO BE DONE!
		}
		
	/** Load Catalog for provisioned user */
	public OCatalog loadCatalog(IUser user, String userhome, String path) throws Exception
		{
		// Load Catalog
		OWebDocument doc = new OWebDocument();
		doc.load(toStoragePath(userhome, "/.catalog"));
		
		// Wrap it
		return new OCatalog(userhome, doc);
		}
	
	// API - Folders
	//=======================
	
	/** Load Folder */
	public OFolder loadFolder(IUser user, String userhome, String path) throws Exception
		{
		// Load Folder
		OWebDocument doc = new OWebDocument();
		doc.load(toStoragePath(userhome, path+".folder"));
		
		// Wrap it
		return new OFolder(userhome, path, doc);
		}
		
	/** Create Folder */
	public void newFolder(IUser user, String userhome, String path) throws Exception
		{				
		// Modify Catalog
		OCatalog catalog = loadCatalog(user, userhome, "/");
		catalog.newFolder(path);
		catalog.save();
		
		// Create folder
		OWebDocument folderdoc = new OWebDocument();
		folderdoc.save(toStoragePath(userhome, path+".folder"));
		}
		
	/** Delete Folder */
	public void deleteFolder(IUser user, String userhome, String path) throws Exception
		{
		// Modify Catalog
		OCatalog catalog = loadCatalog(user, userhome, "/");
		catalog.deleteFolder(path);
		catalog.save();
		
		// Delete folder, so that hasFolder no longer finds it
		OWebDocument folderdoc = new OWebDocument();
		folderdoc.delete(toStoragePath(userhome, path+".folder"));
		}
		
	// API - Documents
	//=======================
	
	/** Create Document */
	public void newDocument(IUser user, String userhome, String path) throws Exception
		{
		// Load Folder
		int lastdelim = path.lastIndexOf("/");
		// The folder path keeps its trailing slash. "/a/b.txt" gives lastdelim 2, folder "/a/" and
		// name "b.txt", stored as "/a/.folder". A path with no slash gives folder "" and the whole
		// path as the name.
		String folderpath = path.substring(0,lastdelim + 1);
		String name = path.substring(lastdelim+1);
		
		// Create Document
		OWebDocument doc = new OWebDocument();
		// The document file is written before its folder entry exists. newFolder also adds the
		// folder to the catalog.
		doc.save(toStoragePath(userhome, path));

		// Create folder if needed
		if (hasFolder(user, userhome, folderpath) == false)
			newFolder(user, userhome, folderpath);
		
		// Modify folder
		OFolder folder = loadFolder(user, userhome, folderpath);
		folder.newDocument(name);
		folder.save();
		}
		
	/** Delete Document */
	public void deleteDocument(IUser user, String userhome, String path) throws Exception 
		{
		// Load Folder
		int lastdelim = path.lastIndexOf("/");
		String folderpath = path.substring(0,lastdelim + 1);
		String name = path.substring(lastdelim+1);

		// Modify folder
		OFolder folder = loadFolder(user, userhome, folderpath);
		// The folder entry is dropped and saved before the document file is deleted.
		folder.deleteDocument(name);
		folder.save();
		
		// Delete Document
		OWebDocument doc = new OWebDocument();
		doc.delete(toStoragePath(userhome, path));

		}
		
	/** Move Document */
	public void	moveDocument(IUser user, String userhome, String oldpath, String newpath) throws Exception 
		{
		// Load old Folder
		int oldlastdelim = oldpath.lastIndexOf("/");
		String oldfolderpath = oldpath.substring(0,oldlastdelim + 1);
		String oldname = oldpath.substring(oldlastdelim+1);
		
		// Modify old folder
		OFolder oldfolder = loadFolder(user, userhome, oldfolderpath);
		// The old folder entry is removed and saved before the new entry is written and before the
		// file moves. If a later step throws, the old folder no longer lists the document.
		oldfolder.deleteDocument(oldname);
		oldfolder.save();

		// Load new Folder
		int newlastdelim = newpath.lastIndexOf("/");
		String newfolderpath = newpath.substring(0,newlastdelim + 1);
		String newname = newpath.substring(newlastdelim+1);

		// Create new folder if needed
		if (hasFolder(user, userhome, newfolderpath) == false)
			newFolder(user, userhome, newfolderpath);
			
		// Modify new folder
		OFolder newfolder = loadFolder(user, userhome, newfolderpath);
		newfolder.newDocument(newname);
		newfolder.save();

		// Move document
		OWebDocument doc = new OWebDocument();
		// The file moves last, after both folder documents have been saved.
		doc.move(toStoragePath(userhome, oldpath), toStoragePath(userhome, newpath));
		}
	
	/** Has Document is true if it exists */
	public boolean hasDocument(IUser user, String userhome, String path) throws Exception 
		{
		OWebDocument doc = new OWebDocument();
		return doc.exists(toStoragePath(userhome, path));
		}

	/** Has Folder */
	public boolean hasFolder(IUser user, String userhome, String path) throws Exception 
		{
		OWebDocument doc = new OWebDocument();
		// Folders are stored as the folder path plus ".folder", so "/a/" is checked as
		// "/a/.folder".
		return doc.exists(toStoragePath(userhome, path+".folder"));
		}
		
	/** Normalize Query */
	public String normalizeQuery(HashMap params) throws Exception 
		{
		// TO BE DONE!
		return null;
		}
	
	// API - Documents
	//=======================

	/** Save Document (Text) */
	public void	saveDocumentAsText(IUser user, String userhome, String path, String value) throws Exception 
		{
		// Create/Update Document
		OWebDocument doc = new OWebDocument();
		// The document is rebuilt from a new OWebDocument holding only the "Text" item before it
		// is saved.
		String keys[] = {"Text"};
		doc.putItem("Text", OTypeCoder.toBytes(value), keys);
		doc.save(toStoragePath(userhome, path));
		
		// Load Folder
		int delim = path.lastIndexOf("/") + 1;
		String folderpath = path.substring(0,delim);
		String name = path.substring(delim);
		
		// Modify Folder
		OFolder folder = loadFolder(user, userhome, folderpath);
		folder.onDocumentModified(name);
		folder.save();
		}
		
	/** Load Document (Text) */
	public String loadDocumentAsText(IUser user, String userhome, String path) throws Exception 
		{
		// Get document
		OWebDocument doc = new OWebDocument();
		doc.load(toStoragePath(userhome, path));
		
		// Get "Text" item
		String keys[] = {"Text"};
		// A since-value of 0 asks for every item under the key. The loop then keeps only the item
		// named "Text".
		OWebDocumentItem items[] = doc.getModifiedItemsSince(keys, 0);
		if (items.length > 0)
			{
			for (int i=0; i < items.length; i++)
				if (items[i].m_Name.equals("Text"))
					return OTypeCoder.toString(items[i].m_Value);
			}
			
		// Empty File
		return "";
		}
		
	/** Save Document (Binary) */
	public void	saveDocumentAsBinary(IUser user, String userhome, String path, byte[] value) throws Exception
		{
		// Create/Update Document
		OWebDocument doc = new OWebDocument();
		String keys[] = {"Binary"};
		doc.putItem("Binary", value, keys);
		doc.save(toStoragePath(userhome, path));
		
		// Load Folder
		int delim = path.lastIndexOf("/") + 1;
		String folderpath = path.substring(0,delim);
		String name = path.substring(delim);
		
		// Modify Folder
		OFolder folder = loadFolder(user, userhome, folderpath);
		folder.onDocumentModified(name);
		folder.save();		
		}
		
	/** Load Document (Binary) */
	public byte[] loadDocumentAsBinary(IUser user, String userhome, String path) throws Exception 
		{
		// Get document
		OWebDocument doc = new OWebDocument();
		doc.load(toStoragePath(userhome, path));
		
		// Get "Binary" item
		String keys[] = {"Binary"};
		OWebDocumentItem items[] = doc.getModifiedItemsSince(keys, 0);
		if (items.length > 0)
			{
			for (int i=0; i < items.length; i++)
				if (items[i].m_Name.equals("Binary"))
					return items[i].m_Value;
			}
			
		// Empty File
		return new byte[0];
		}
		
	/** Query Folder - Return the properties of each document */
	public OQueryResultItem[] execQuery(HashMap params) throws Exception
		{
		// A missing "op" throws NullPointerException. Only "queryFolder" returns results; "search"
		// and any other op return null.
		String op = (String)params.get("op");
		String userhome = (String)params.get("home");
		String path = (String)params.get("path");
		
		// List Folder Contents
		if (op.equals("queryFolder"))
			{
			// Load Folder
			OWebDocument doc = new OWebDocument();
			doc.load(toStoragePath(userhome, path+".folder"));
			
			// List folder documents
			OFolder folder = new OFolder(userhome, path, doc);
			OWebDocumentItem[] items = folder.listAllDocuments();			
			// There is one result per listed document, in the order listAllDocuments gives them.
			OQueryResultItem results[] = new OQueryResultItem[items.length];
			for (int i=0 ; i < items.length; i++)
				{
				results[i] = new OQueryResultItem();
				results[i].m_Properties = items[i].getPropsValue();				
				}				
			// Return results
			return results;
			}
		// Search Folder Contents
		else if (op.equals("search"))
			{
			}

		// Return nothing
		return null;
		}
		
	/** Do Folder Command - No support for default command in web storage service! */
	public void	doCommand(IUser user, String userhome, String path, String op, OMessageHandler request, OMessageHandler reply) throws Exception
		{
		// TO BE DONE!
		}
		
	// API - Keywords Support
	//===================================
	
	/** Commands to support keywords */
	public String[] listDocumentKeywords(IUser user, String userhome, String path) throws Exception
		{
		// Load Folder
		int delim = path.lastIndexOf("/") + 1;
		String folderpath = path.substring(0,delim);
		String name = path.substring(delim);
		
		// Get Folder keywords
		OFolder folder = loadFolder(user, userhome, folderpath);
		return folder.listDocumentKeywords(name);
		}
	
	/** Commands to support keywords */
	public String[] listFolderKeywords(IUser user, String userhome, String path) throws Exception
		{
		// Get Catalog keywords
		OCatalog catalog = loadCatalog(user, userhome, "/");
		return catalog.listFolderKeywords(path);
		}
	
	/** Commands to support keywords */
	public void addDocumentKeywords(IUser user, String userhome, String path, String[] keywords) throws Exception
		{
		// Load Folder
		int delim = path.lastIndexOf("/") + 1;
		String folderpath = path.substring(0,delim);
		String name = path.substring(delim);
		
		// Add document keywords
		OFolder folder = loadFolder(user, userhome, folderpath);
		folder.addDocumentKeywords(name, keywords);
		folder.save();
		}
	
	/** Commands to support keywords */
	public void addFolderKeywords(IUser user, String userhome, String path, String[] keywords) throws Exception
		{					
		// Add Catalog keywords
		OCatalog catalog = loadCatalog(user, userhome, "/");
		catalog.addFolderKeywords(path, keywords);
		catalog.save();
		}
	
	/** Commands to support keywords */
	public void removeDocumentKeywords(IUser user, String userhome, String path, String[] keywords) throws Exception
		{
		// Load Folder
		int delim = path.lastIndexOf("/") + 1;
		String folderpath = path.substring(0,delim);
		String name = path.substring(delim);
		
		// Remove document keywords
		OFolder folder = loadFolder(user, userhome, folderpath);
		folder.removeDocumentKeywords(name, keywords);
		folder.save();
		}
	
	/** Commands to support keywords */
	public void removeFolderKeywords(IUser user, String userhome, String path, String[] keywords) throws Exception
		{
		// Remove Catalog keywords
		OCatalog catalog = loadCatalog(user, userhome, "/");
		catalog.removeFolderKeywords(path, keywords);
		catalog.save();
		}
	
	// API - Backup / Restore
	//===================================

	/** Backup given user document */
	public byte[] backupDocument(IUser user, String userhome, String path) throws Exception
		{
		// Load document
		OWebDocument doc = new OWebDocument();
		doc.load(toStoragePath(userhome, path));
		// The returned bytes can be passed to restoreDocument with the same path to write the
		// document back.
		return doc.unparse();
		}
		
	/** Backup given user folder */
	public byte[] backupFolder(IUser user, String userhome, String path) throws Exception
		{
		// Load document
		OWebDocument doc = new OWebDocument();
		doc.load(toStoragePath(userhome, path+".folder"));
		return doc.unparse();
		}
		
	/** Backup given user catalog */
	public byte[] backupCatalog(IUser user, String userhome, String scope) throws Exception
		{
		// Load document
		OWebDocument doc = new OWebDocument();
		doc.load(toStoragePath(userhome, "/.catalog"));
		return doc.unparse();
		}

	/** Restore given user document */
	public void restoreDocument(IUser user, String userhome, String path, byte[] value) throws Exception
		{
		// Create document
		OWebDocument doc = new OWebDocument();
		// A restore overwrites the stored file only. Folder and catalog entries are left as they
		// are.
		doc.parse(value);
		doc.save(toStoragePath(userhome, path));
		}
		
	/** Restore given user folder */
	public void restoreFolder(IUser user, String userhome, String path, byte[] value) throws Exception
		{
		// Create document
		OWebDocument doc = new OWebDocument();
		doc.parse(value);
		doc.save(toStoragePath(userhome, path+".folder"));
		}
		
	/** Restore given user catalog */
	public void restoreCatalog(IUser user, String userhome, String scope, byte[] value) throws Exception
		{
		// Create document
		OWebDocument doc = new OWebDocument();
		doc.parse(value);
		// The catalog always lives at "/.catalog" under the home, whatever scope is given.
		doc.save(toStoragePath(userhome, "/.catalog"));
		}

	/** Build storage path below user home, rejecting parent directory segments */
	private static String toStoragePath(String userhome, String path)
		{
		// Every storage path is the user home joined to the requested path, for example home "u1"
		// with path "/docs/a.txt" gives "/u1/docs/a.txt". The path is expected to start with "/".
		String storagepath = "/"+userhome+(path.startsWith("/") ? "" : "/")+path;
		// Splitting on both "/" and "\" means a ".." written with either separator is found. Empty
		// segments from the leading or doubled slashes are ignored.
		String segments[] = storagepath.split("[/\\\\]");
		for (int i=0; i < segments.length; i++)
			if (segments[i].equals(".."))
				throw new IllegalArgumentException("Invalid storage path: "+storagepath);
		return storagepath;
		}
	}
