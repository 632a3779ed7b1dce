/*
 * Keeps a directory of spot configurations as XML text documents, one per spot id, in a folder of
 * the root storage server, always acting as the root user. Every public method runs on the one
 * shared instance and is synchronized, so registrations, removals and lookups do not interleave.
 * Each of them first creates the folder if it is missing. Registration writes the config's XML,
 * lookups return that text or parse it back into an OSpotConfig, and the status server's entry
 * lives in the same folder under a fixed name.
 */
package com.welrovex.directory;

import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.spot.OSpotConfig;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;
import com.welrovex.xml.ODOM;

public class ODirectoryServer 
{
	public static final String ROOT = "root";
	public static final String SPOT_DIRECTORY = "/data/com/welrovex/directory/ODirectoryServer/spots/";
	public static final String STATUS_SERVER = "statusserver";
	

	static ODirectoryServer g_Instance;

	
	/**
	 * Creates the shared instance on the first call and returns it afterwards.
	 */
	public static ODirectoryServer getInstance()
	{
		if (g_Instance == null)
			g_Instance = new ODirectoryServer();
		return g_Instance;
	}
		
	public synchronized OSpotConfig registerSpot(String domain, String spotid, String ipaddress, int port, int spotmode, String pubkey) throws Exception
	{
		OSpotConfig spotconfig = new OSpotConfig(domain,spotid,ipaddress,port,
				spotmode,pubkey);

		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer("root", "/");
		if (!storage.hasFolder(rootuser, "root", SPOT_DIRECTORY))
			storage.newFolder(rootuser, "root", SPOT_DIRECTORY);
		
		// The document is created, then filled with the config's XML, which is also returned to
		// the caller as an object.
		String docpath = spotDocumentPath(spotid);
		storage.newDocument(rootuser, "root", docpath);

		
		storage.saveDocumentAsText(rootuser, "root", docpath, spotconfig.toXML());
		System.out.println("Registered Spot:" + spotconfig.toXML());
		
		return spotconfig;
	}
	
	public synchronized void unregisterSpot(String spotid) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer("root", "/");
		if (!storage.hasFolder(rootuser, "root", SPOT_DIRECTORY))
			storage.newFolder(rootuser, "root", SPOT_DIRECTORY);
		
		String docpath = spotDocumentPath(spotid);
		storage.deleteDocument(rootuser, "root", docpath);
		
		System.out.println("Unregistered Spot:" + spotid);
	}	
	
	public synchronized OSpotConfig getSpotConfig(String spotid) throws Exception
	{
		// Reverses registerSpot: the stored XML is loaded into a DOM and read into a new config.
		String spotconfigxml = locateSpot(spotid);
		ODOM dom = new ODOM();
		dom.load(spotconfigxml);
		OSpotConfig spotconfig = new OSpotConfig();
		spotconfig.fromXML(dom.newCursor());
		return spotconfig;
	}
	
	public synchronized String locateSpot(String spotid) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer("root", "/");
		if (!storage.hasFolder(rootuser, "root", SPOT_DIRECTORY))
			storage.newFolder(rootuser, "root", SPOT_DIRECTORY);
		
		String docpath = spotDocumentPath(spotid);
		String content = storage.loadDocumentAsText(rootuser, "root", docpath);
		
		System.out.println("LocateSpot:" + content);		
		return content;
	}

	
	public synchronized String locateStatusServer() throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer("root", "/");
		if (!storage.hasFolder(rootuser, "root", SPOT_DIRECTORY))
			storage.newFolder(rootuser, "root", SPOT_DIRECTORY);
		
		// Reads the fixed statusserver entry that updateStatusServer writes; it does not go
		// through spotDocumentPath.
		String docpath = SPOT_DIRECTORY + STATUS_SERVER;
		String content = storage.loadDocumentAsText(rootuser, "root", docpath);
		
		return content;
	}
	
	
	public synchronized String listAllSpots() throws Exception
	{
		StringBuffer sb = new StringBuffer();
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer("root", "/");
		if (!storage.hasFolder(rootuser, "root", SPOT_DIRECTORY))
			storage.newFolder(rootuser, "root", SPOT_DIRECTORY);
		
		
		IFolder folder = storage.loadFolder(rootuser, "root", SPOT_DIRECTORY);
		// A folder that cannot be loaded yields null rather than an empty list.
		if (folder == null)
			return null;
		
		IItem[] items = folder.listDocuments(null);
		sb.append("<SpotConfigs>");
		for (int i = 0; i < items.length; i++)
		{		
			// Each document's text is appended as is, so the result is the stored XML elements
			// wrapped in one SpotConfigs element.
			String docpath = SPOT_DIRECTORY + items[i].getName();
			sb.append(storage.loadDocumentAsText(rootuser, "root", docpath));
		}
		sb.append("</SpotConfigs>");	
		
		return sb.toString();
	}
	
	private static String spotDocumentPath(String spotid)
	{
		// Rejects ids that are empty, contain a slash or backslash, or are . or .., so a path
		// never leaves the spot folder; a null id passes and concatenates as the name null.
		if (spotid != null && (spotid.length() == 0 || spotid.indexOf('/') >= 0 || spotid.indexOf('\\') >= 0
				|| spotid.equals(".") || spotid.equals("..")))
			throw new IllegalArgumentException("Invalid spot id: " + spotid);
		return SPOT_DIRECTORY + spotid;
	}
	
	private synchronized OSpotConfig updateStatusServer(OSpotConfig spotconfig) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer("root", "/");
		
		String docpath = SPOT_DIRECTORY + STATUS_SERVER;
		storage.newDocument(rootuser, "root", docpath);
		storage.saveDocumentAsText(rootuser, "root", docpath, spotconfig.toXML());
		
		return spotconfig;
	}
}
