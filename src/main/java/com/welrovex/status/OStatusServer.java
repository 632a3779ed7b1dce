/*
 * Singleton that stores each OStatus as an XML text document in the STATUS folder and reads them
 * back by modification time. Construction loads per-type counters from a "counters" document
 * holding "TYPE:count" pairs separated by semicolons, or seeds POWER and BUILD at zero and writes
 * them out. writeStatus raises the type's counter, rewrites the counters document, then saves the
 * XML under "<type ordinal>-<counter>". getStatusesSince lists the same folder, skips the counters
 * document and deserializes every other document newer than the given time.
 */
package com.welrovex.status;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.storage.OBDBEnvironmentRegistry;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;
import com.welrovex.xstream.XStreamManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class OStatusServer {

	public static final String ROOT = "root";
	public static final String STATUS = "/data/com/welrovex/status/";

	public static void main(String[] args)
	{
		try {
			OPortalXP.g_DeployDir = "c:/lanvitec/";
			
			// The first call builds the singleton, which reads or seeds the counters before any
			// status is written.
			getInstance();
			
			OPowerStatus status = new OPowerStatus();
			
			status.setStatusType(EStatusType.POWER);
			status.setStatusCode(OStatusCode.STATUS_POWER_OFF);
			status.setDescription("Power Fail");
			
			getInstance().writeStatus(status);
			
			// With 0, every status document whose last-modified value is above zero is returned.
			List<OStatus> statuses = getInstance().getStatusesSince(0);
			
			System.out.println(statuses.size());
			
			OBDBEnvironmentRegistry.getInstance().close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Singleton instance
	static OStatusServer g_Instance;

	IFolder m_CurrentFolder;
	IItem m_CurrentDocument;
	
	public static OStatusServer getInstance()
	{
		if (g_Instance==null) {
			g_Instance = new OStatusServer();
		}
		
		return g_Instance;
	}
	
	// Last document count for each status type
	Hashtable<EStatusType,Integer> m_Counters;
	
	/**
	 * A failure in init is rethrown unchecked; because the constructor throws before assignment,
	 * g_Instance stays null and the next getInstance call tries again.
	 */
	OStatusServer()
	{
		m_Counters = new Hashtable<EStatusType,Integer>();
		
		try {
			init();
		}
		catch (Exception ex) {
			System.out.println("FATAL: Failed to init Status Server");
			ex.printStackTrace();
			throw new RuntimeException("Failed to init Status Server", ex);
		}
			
	}
	
	/**
	 * The path is computed first, so the counter is raised and persisted even if saving the XML
	 * later fails.
	 */
	public void writeStatus(OStatus status) throws Exception
	{
		// Document path
		String docpath = STATUS + getDocumentPath(status);
		
		// Generate xml
		String content = XStreamManager.getInstance().toXML(status);
		
		IUser rootuser = OUserManager.getInstance().getRootUser();
		
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, STATUS);

		// Create the status folder if it does not yet exist
		if (!storage.hasFolder(rootuser, ROOT, STATUS)) {
			storage.newFolder(rootuser, ROOT, STATUS);
		}

		// Each call gets a new name because the counter only grows.
		storage.newDocument(rootuser, ROOT, docpath);
		
		storage.saveDocumentAsText(rootuser, ROOT, docpath, content);
		
	}
	
	public List<OStatus> getStatusesSince(long ts) throws Exception
	{
		List<OStatus> statuses = new ArrayList<OStatus>();
		
		IUser rootuser = OUserManager.getInstance().getRootUser();
		
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT,STATUS);

		IFolder folder = storage.loadFolder(rootuser, ROOT, STATUS);
		
		IItem[] items = folder.listDocuments(null);
		
		for (int i=0; i<items.length; i++) {
			
			// The counters document holds plain "TYPE:count" text, not XML, so it cannot be
			// deserialized as a status.
			if (items[i].getName().equals("counters")) {
				// Ignore counters document
				continue;
			}
			
			// Strict comparison: a document modified exactly at ts is left out.
			if (items[i].getLastModified() > ts) {
				String content = storage.loadDocumentAsText(rootuser, ROOT, STATUS + items[i].getName());
				
				System.out.println(content);
				
				// The cast assumes every non-counters document in the folder deserializes to an
				// OStatus.
				OStatus status = (OStatus)XStreamManager.getInstance().fromXML(content);
				
				statuses.add(status);
				
			}
			
		}//for
		
		return statuses;
		
	}
	
	public void listStatuses() throws Exception
	{
		IUser rootuser = OUserManager.getInstance().getRootUser();
		
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT,STATUS);

		IFolder folder = storage.loadFolder(rootuser, ROOT, STATUS);
		
		IItem[] items = folder.listDocuments(null);
		
		for (int i=0; i<items.length; i++) {
			
			System.out.println(items[i].getName());
			
		}
		
	}	
	
	private void init() throws Exception
	{
		readCounters();
	}
	
	private void readCounters() throws Exception
	{
		String content = "";

		// Use the root user to read counter info
		IUser rootuser = OUserManager.getInstance().getRootUser();
		
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT,STATUS);

		// When the folder is missing, content stays empty and the defaults branch seeds the
		// counters.
		if (storage.hasFolder(rootuser, ROOT, STATUS)) {
			storage.loadFolder(rootuser, ROOT, STATUS);
			String docpath = STATUS + "counters";
			
			content = storage.loadDocumentAsText(rootuser, ROOT, docpath);
			
			System.out.println("Counters string:"+content);
		}
		
		
		// Initialize counters hashtable
		if (content != null && content.length() > 0) {
			// For example, "POWER:3;BUILD:0" maps POWER to 3 and BUILD to 0; an unknown type name
			// makes valueOf throw, which fails construction.
			String[] counters = content.split(";");
			for (int i = 0; i < counters.length; i++) {
				String[] tokens = counters[i].split(":");
				m_Counters.put(EStatusType.valueOf(tokens[0]), Integer.valueOf(tokens[1]));
			}
		} else {
			// create counters for default status types
			m_Counters.put(EStatusType.POWER, 0);
			m_Counters.put(EStatusType.BUILD, 0);
			// Persisting the seeds means the counters document exists on the next start.
			writeCounters();
		}
		
	}
	
	private void writeCounters() throws Exception
	{
		String content = "";
		
		Iterator<EStatusType> keys = m_Counters.keySet().iterator();
		while (keys.hasNext()) {
			EStatusType key = keys.next();
			// Hashtable order is unspecified, so the pairs may appear in any order; readCounters
			// does not depend on it. With POWER at 3 and BUILD at 0, the result is
			// "POWER:3;BUILD:0;" before the trailing semicolon is stripped.
			content = content + key.name() + ":" + m_Counters.get(key)+";";
		}
		
		// strip last semicolon
		content = content.substring(0,content.length()-1); 
		// Use the root user to write counter info
		IUser rootuser = OUserManager.getInstance().getRootUser();
		
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT,STATUS);

		// Create the status folder if it does not yet exist
		if (!storage.hasFolder(rootuser, ROOT, STATUS)) {
			// This can run from the constructor before any status is written, so the folder may
			// not exist yet.
			storage.newFolder(rootuser, ROOT, STATUS);
		}

		// Document holding the counters
		String docpath = STATUS+"counters";

		// Create the document
		storage.newDocument(rootuser, ROOT, docpath);
		
		// Store the document data
		storage.saveDocumentAsText(rootuser, ROOT, docpath, content);
	}
	
	/**
	 * Generate document name for status as <status type ordinal>-<counter>
	 * and store the incremented counter.
	 */
	private String getDocumentPath(OStatus status) throws Exception{
		// Store counter for each status type
		Integer current = m_Counters.get(status.getStatusType());
		// A type with no counter starts at 0, so its first document is numbered 1; POWER, with
		// ordinal 1 and a stored counter of 3, gives "1-4".
		int counter = current == null ? 0 : current.intValue();
		counter++;
		m_Counters.put(status.getStatusType(), counter);
		
		// Write counters back to file
		writeCounters();
		
		// The ordinal prefix ties stored names to the declaration order of EStatusType, so
		// reordering the enum changes which prefix a type writes.
		return status.getStatusType().ordinal()+"-"+counter;
	}
}
