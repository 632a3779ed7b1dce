package com.welrovex.status;

import com.welrovex.client.OTypeCoder;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.system.EStatus;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

import java.io.ByteArrayOutputStream;

/**
 * Stores status documents under STATUS as the root user. The synchronized methods serialize on the
 * single instance.
 */
public class OStatusManager {

	public static final String ROOT = "root";
	public static final String STATUS = "/data/com/welrovex/status/OStatusManager/status/";

	// Singleton instance
	static OStatusManager g_Instance;

	IFolder m_CurrentFolder;
	IItem m_CurrentDocument;
	
	public static OStatusManager getInstance()
	{
		if (g_Instance==null) {
			g_Instance = new OStatusManager();
		}
		
		return g_Instance;
	}
	
	OStatusManager()
	{
		
	}
	
	
	/**
	 * Picks the item whose name parses to the largest long. Names that don't parse count as 0 and
	 * never win. m_CurrentFolder stays unchanged when no name is above 0.
	 */
	private void initFolders(String dbpath) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, STATUS);

		// Get the current status folder
		IFolder folder = storage.loadFolder(rootuser, ROOT, dbpath);
		
		// Find the most current folder
		IItem[] items = folder.listDocuments(null);
		
		// Current timestamp
		long mostcurrent = 0L;
		for (int i=0; i<items.length; i++) {
			String name = items[i].getName();
			
			long ts = 0L;
			try {
				ts = Long.parseLong(name);
			}
			catch (Exception ex) {
				System.out.println("filename is not in timestamp format: "+name);
			}
			
			if (ts > mostcurrent) {
				mostcurrent = ts;
				// Throws ClassCastException if the winning item is not a folder.
				m_CurrentFolder = (IFolder)items[i];
			}
		}//for
		
		if (m_CurrentFolder!=null) {
		}
		
	}
	
	/**
	 * Writes content to the document STATUS+dbpath, creating it only when missing. A repeated post
	 * overwrites it.
	 */
	public synchronized EStatus doPostStatus(String dbpath, byte[] content) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, STATUS);

		if (m_CurrentFolder==null) {
		}
		
		// Get the current status folder
		IFolder folder = storage.loadFolder(rootuser, ROOT, dbpath);
		
		folder.listDocuments(null);
	
		// Document path
		String document_path = STATUS+dbpath;

		// Create the document if it does not yet exist
		if (!storage.hasDocument(rootuser, ROOT, document_path)) {
			storage.newDocument(rootuser, ROOT, document_path);
		}
		
		// Store the document data
		storage.saveDocumentAsBinary(rootuser, ROOT, document_path, content);
		
		
		return EStatus.OK;
		
	}
	
	/**
	 * Same selection as initFolders, but it returns the item. On equal timestamps the first one
	 * listed is kept. Returns null when no numeric name is above 0.
	 */
	private IItem getCurrentItem(String dbpath) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, STATUS);

		// Get the current status folder
		IFolder folder = storage.loadFolder(rootuser, ROOT, dbpath);
		
		// Find the most current item
		IItem[] items = folder.listDocuments(null);
		
		// Current timestamp
		long mostcurrent = 0L;
		IItem current_item = null; 
		for (int i=0; i<items.length; i++) {
			String name = items[i].getName();
			
			long ts = 0L;
			try {
				ts = Long.parseLong(name);
			}
			catch (Exception ex) {
				System.out.println("filename is not in timestamp format: "+name);
			}
			
			if (ts > mostcurrent) {
				mostcurrent = ts;
				current_item = items[i];
			}
		}//for
		
		return current_item; 
		
	}
	
	
	
	/**
	 * Stores content at STATUS/<dbpath>/<docpath>, creating each folder level first. For example,
	 * "site1" and "pump" give ".../OStatusManager/status/site1/pump". Posting the same pair again
	 * overwrites it.
	 */
	public synchronized EStatus doPostStatus(String dbpath, String docpath, byte[] content) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, STATUS);

		// Create the status folder if it does not yet exist
		if (!storage.hasFolder(rootuser, ROOT, STATUS)) {
			storage.newFolder(rootuser, ROOT, STATUS);
		}
	
		// Create the status hive folder if it does not yet exist
		String folder_path = STATUS+dbpath;
		if (!storage.hasFolder(rootuser, ROOT, folder_path)) {
			storage.newFolder(rootuser, ROOT, folder_path);
		}
		
		// Document path
		String document_path = STATUS+dbpath+"/"+docpath;

		// Create the document if it does not yet exist
		if (!storage.hasDocument(rootuser, ROOT, document_path)) {
			storage.newDocument(rootuser, ROOT, document_path);
		}
		
		// Store the document data
		storage.saveDocumentAsBinary(rootuser, ROOT, document_path, content);
		
		
		return EStatus.OK;
		
	}
	
	/**
	 * Returns null when either folder is missing, and the page turns that into 500. Documents are
	 * copied byte for byte, with no separator, between the QueryStatus tags.
	 */
	public synchronized byte[] doGetStatus(String dbpath) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, STATUS);

		// No status folder yet
		if (!storage.hasFolder(rootuser, ROOT, STATUS)) {
			return null;
		}
	
		// No status hive folder yet
		String folder_path = STATUS+dbpath+"/";
		if (!storage.hasFolder(rootuser, ROOT, folder_path)) {
			return null;
		}
		
		IFolder folder = storage.loadFolder(rootuser, ROOT, folder_path);
		IItem[] items = folder.listDocuments(null); 
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		bos.write(OTypeCoder.toBytes(
				"<?xml version=\"1.0\" ?>\n"
				));
		
		bos.write(OTypeCoder.toBytes(
				"<QueryStatus>\n"
				));
		
		for (int i=0; i<items.length; i++) {
			String name = items[i].getName();
			bos.write(storage.loadDocumentAsBinary(rootuser, ROOT, folder_path+name));
		}
		
		bos.write(OTypeCoder.toBytes(
				"\n</QueryStatus>"
				));
		
		byte[] content = bos.toByteArray();		
		
		return content;
		
	}	
	
	
	/**
	 * Stores value as text in the document STATUS+key. A key containing "/" addresses a sub-path.
	 */
	public synchronized void setStatus(String key, String value) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, STATUS);

		// Create the status folder if it does not yet exist
		if (!storage.hasFolder(rootuser, ROOT, STATUS)) {
			storage.newFolder(rootuser, ROOT, STATUS);
		}
	
		// Default document for status
		String docpath = STATUS+key;

		// Create the document
		storage.newDocument(rootuser, ROOT, docpath);
		
		// Store the document data
		storage.saveDocumentAsText(rootuser, ROOT, docpath, value);
		
	}
	

	/**
	 * Returns null when the status folder or the key's document is missing.
	 */
	public synchronized String getStatus(String key) throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, STATUS);

		// No status folder yet
		if (!storage.hasFolder(rootuser, ROOT, STATUS)) {
			return null;
		}
	
		// Default document for status
		String docpath = STATUS+key;

		// No document for this key
		if (!storage.hasDocument(rootuser, ROOT, docpath)) {
			return null;
		}
		
		// Load the document data
		String value = storage.loadDocumentAsText(rootuser, ROOT, docpath);
		
		return value;
		
	}
	
}
