/*
 * Keeps one class loader per application name and builds them from publication descriptions found
 * in two places: .opb files in the system apps directory and documents in the web store's apps
 * folder. Loading creates a loader, stores it in the shared map, then instantiates and registers
 * the description's administrator class through that loader, so the map entry must exist before
 * the administrator step. Publications are staged in the downloads folder, moved into the apps
 * folder on install and reloaded by name. Resource preparation walks the same two sources without
 * touching the map.
 */
package com.welrovex.apps;

import com.welrovex.admin.IAdministrator;
import com.welrovex.admin.OPortalAdministrator;
import com.welrovex.portalxp.OLogger;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.sync.OPublicationDescription;
import com.welrovex.system.ResourceManager;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;
import com.welrovex.xml.ODOM;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OApplicationManager
{
	/**
	 * Maps publication name to its OApplicationClassLoader; filled by the load methods and emptied
	 * by unloadApplication, and a later put under the same name replaces the earlier loader.
	 */
	HashMap m_ApplicationClassLoaders = new HashMap();
	
	public static final String ROOT = "root";
	public static final String APPS = "/data/com/welrovex/apps/OApplicationManager/apps/";
	public static final String DOWNLOADS = "/data/com/welrovex/apps/OApplicationManager/downloads/";
	
	public synchronized void loadAllApplications() throws Exception
	{
		// Starts from an empty map so earlier loaders are dropped; private descriptions load
		// first, so an installed description with the same name then replaces the private entry.
		m_ApplicationClassLoaders = new HashMap();
		loadPrivateApplication(null);
		loadInstalledApplication(null);
	}
	
	public synchronized void prepareAllApplicationResource(ResourceManager rsrcman) throws Exception
	{
		// A null name means every description in both sources gets its resources prepared.
		preparePrivateApplicationResource(rsrcman, null);
		prepareInstalledApplicationResource(rsrcman, null);
	}
	
	public synchronized void loadApplication(String name) throws Exception
	{
		// Private descriptions are searched first; the first one whose name matches wins and the
		// installed store is not consulted.
		if(loadPrivateApplication(name)) return;
		if(loadInstalledApplication(name)) return;
		System.out.println("Warning: cannot find application to reload");
	}
	
	public synchronized void prepareApplicationResource(ResourceManager rsrcman, String name) throws Exception
	{
		// Same search order as loadApplication: private files, then the installed store.
		if(preparePrivateApplicationResource(rsrcman, name)) return;
		if(prepareInstalledApplicationResource(rsrcman, name)) return;
		System.out.println("Warning: cannot find application to prepare");		
	}

	public synchronized OApplicationClassLoader getApplicationClassLoader(String name)
	{
		// Returns null when no application of that name is loaded.
		return (OApplicationClassLoader) m_ApplicationClassLoaders.get(name);
	}
	 
	private IAdministrator initAdministrator(OPublicationDescription pubdesc)
	{
		try {
			String cadmin = pubdesc.getAdminClass();
			// Without an admin class the application still loads; its loader just gets a null
			// administrator.
			if(cadmin == null || cadmin.equals("")) {
				System.out.println("Init Administrator admin class not found in pubdesc: " + pubdesc.getName());
				return null;
			}
			String pubname = pubdesc.getName();
			// The caller put this loader into the map just before this call, so the admin class is
			// resolved through the application's own class loader.
			OApplicationClassLoader loader = (OApplicationClassLoader) m_ApplicationClassLoaders.get(pubname);
			Class c = loader.loadClass(cadmin);
			Object oadmin = c.newInstance();
			// A class that is not an IAdministrator is skipped and yields null.
			if(!(oadmin instanceof IAdministrator)) return null;
			IAdministrator iadmin = (IAdministrator) oadmin;
			// Registration comes before initAdministrator, so the portal already knows the
			// administrator while it initializes.
			OPortalAdministrator.getPortalAdministrator().registerAdministrator(pubname, iadmin);
			iadmin.initAdministrator();
			return iadmin;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public synchronized void unloadAllApplications() throws Exception
	{
		// unloadApplication removes entries from the map, so iterate over a copy of the keys
		Iterator iter = new ArrayList(m_ApplicationClassLoaders.keySet()).iterator();
		while(iter.hasNext()) {
			String name = (String) iter.next();
			unloadApplication(name);
		}
	}
	 
	public synchronized void unloadApplication(String name) throws Exception
	{
		if(m_ApplicationClassLoaders == null) return;
		// Unknown names are ignored.
		OApplicationClassLoader loader = (OApplicationClassLoader) m_ApplicationClassLoaders.get(name);
		if(loader == null) return;
		// The administrator is unregistered from the portal before freeAdministrator runs, and the
		// loader leaves the map last.
		IAdministrator admin = loader.getAdministrator();
		if(admin != null) {
			OPortalAdministrator.getPortalAdministrator().unregisterAdministrator(name);
			admin.freeAdministrator();
		}
		m_ApplicationClassLoaders.remove(name);
	}

	public synchronized void onDownloadPublication(OPublicationDescription pubdesc) throws Exception
	{
		OLogger.log("OApplicationMamager.onDownloadPublication: " + pubdesc.getName());
		// Every storage call here runs as the root user against the apps storage server.
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, APPS);
		// The downloads folder is created on first use.
		if(storage.hasFolder(rootuser, ROOT, DOWNLOADS) == false){
			storage.newFolder(rootuser, ROOT, DOWNLOADS);
		}

		// Checked before the name becomes a path segment, so a name like "../x" throws instead of
		// writing outside the downloads folder.
		checkPublicationName(pubdesc.getName());
		String docpath = DOWNLOADS + pubdesc.getName();
		// The document is created first and then filled with the serialized description.
		storage.newDocument(rootuser, ROOT, docpath);
		storage.saveDocumentAsBinary(rootuser, ROOT, docpath, pubdesc.unparse());
	}

	public synchronized void onInstallPublications() throws Exception
	{
		OLogger.log("OApplicationManager.onInstallPublications...");
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, APPS);
		// Nothing was ever downloaded, so there is nothing to install.
		if(storage.hasFolder(rootuser, ROOT, DOWNLOADS) == false){
			return;
		}
		
		IFolder folder = storage.loadFolder(rootuser, ROOT, DOWNLOADS);
		IItem[] apps = folder.listDocuments(new String[0]);
		// Names are collected before any move, so the listing is complete before the moves take
		// documents out of the downloads folder, and the same names go to reloadApplications.
		String[] appnames = new String[apps.length];
		for(int i = 0; i < apps.length; i++) {
			appnames[i] = apps[i].getName();
		}
		
		for(int i = 0; i < appnames.length; i++) {
			// Each staged document keeps its name when moved, e.g. DOWNLOADS + "crm" becomes APPS
			// + "crm".
			storage.moveDocument(rootuser, ROOT, DOWNLOADS + appnames[i], APPS + appnames[i]);
		}
		OPortalXP.getInstance().reloadApplications(appnames);
	}
	
	public void onUninstallPublication(String publication) throws Exception
	{
		// The application is unloaded through the portal's manager before its name is checked; the
		// stored document is deleted only if it exists.
		OPortalXP.getInstance().getApplicationManager().unloadApplication(publication);
		checkPublicationName(publication);
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, APPS);
		if(storage.hasDocument(rootuser, ROOT, APPS + publication)){
			storage.deleteDocument(rootuser, ROOT, APPS + publication);
		}
	}
	
	public synchronized void addPrivatePublication(OPublicationDescription pubdesc) throws Exception
	{
		checkPublicationName(pubdesc.getName());
		// Private publications are stored as opb_<name>.opb files in the system apps directory;
		// the loaders match on the name inside the description, not on the file name.
		File pub = new File(OPortalXP.g_SystemDir + "/apps/opb_" + pubdesc.getName() + ".opb");
		FileOutputStream fos = new FileOutputStream(pub);
		fos.write(pubdesc.unparse());
		fos.flush();
		fos.close();
	}
	
	public synchronized void removePrivatePublication(String name) throws Exception
	{
		checkPublicationName(name);
		File pub = new File(OPortalXP.g_SystemDir + "/apps/opb_" + name + ".opb");
		// A missing file is not an error.
		if(pub.exists()) pub.delete();
	}

	private static void checkPublicationName(String name) throws Exception
	{
		// Rejects null, empty, "." and "..", and any name containing a forward or back slash;
		// "..x" passes, "a/b" throws.
		if(name == null || name.length() == 0 || name.equals(".") || name.equals("..")
			|| name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
			throw new Exception("Invalid publication name: " + name);
		}
	}

	private boolean preparePrivateApplicationResource(ResourceManager rsrcman, String appname) throws Exception
	{
		// Returns false if the apps directory is missing; otherwise true for a null name, or
		// whether a description with that name was found.
		File appsdir = new File(OPortalXP.g_SystemDir + "/apps/");
		if(appsdir.exists() == false) return false;
		File appdesc[] = appsdir.listFiles();
		for(int i = 0; i < appdesc.length; i++) {
			// Only regular files ending in .opb are parsed, and each one is read in turn until a
			// match when a single name is sought.
			if(appdesc[i].isFile() && appdesc[i].getName().endsWith(".opb")){
				ODOM dom = new ODOM();
				dom.load(new FileReader(appdesc[i]));
				OPublicationDescription pubdesc = new OPublicationDescription(dom.newCursor());
				if(appname == null || pubdesc.getName().equals(appname)) {
					OApplicationResourceHandler handler = new OApplicationResourceHandler(pubdesc);
					handler.prepareResource(rsrcman);
					if(appname != null) return true;
				}
			}
		}
		if(appname != null) return false;
		return true;
	}
	
	private boolean prepareInstalledApplicationResource(ResourceManager rsrcman, String appname) throws Exception
	{		
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, APPS);
		// Creates the apps folder on first use so listing it works on a fresh store.
		if(storage.hasFolder(rootuser, ROOT, APPS) == false){
			storage.newFolder(rootuser, ROOT, APPS);
		}

		IFolder folder = storage.loadFolder(rootuser, ROOT, APPS);
		IItem[] apps = folder.listDocuments(new String[0]);
		for(int i = 0; i < apps.length; i++) {
			String name = apps[i].getName();
			// Each stored document holds a serialized publication description, parsed the same way
			// as the private .opb files.
			byte[] bpubdesc = storage.loadDocumentAsBinary(rootuser, ROOT, APPS + name);
			ODOM dom = new ODOM();
			dom.load(new ByteArrayInputStream(bpubdesc));
			OPublicationDescription pubdesc = new OPublicationDescription(dom.newCursor());
			if(appname == null || pubdesc.getName().equals(appname)) {
				OApplicationResourceHandler handler = new OApplicationResourceHandler(pubdesc);
				handler.prepareResource(rsrcman);
				if(appname != null) return true;
			}
		}
		if(appname != null) return false;
		return true;
	}

	private boolean loadPrivateApplication(String appname) throws Exception
	{
		String method_name = "OApplicationManager.loadPrivateApplication";
		OLogger.log(method_name, "Loading private application: " + appname);
		File appsdir = new File(OPortalXP.g_SystemDir + "/apps/");
		if(appsdir.exists() == false) return false;
		File appdesc[] = appsdir.listFiles();
		for(int i = 0; i < appdesc.length; i++) {
			if(appdesc[i].isFile() && appdesc[i].getName().endsWith(".opb")){
				ODOM dom = new ODOM();
				dom.load(new FileReader(appdesc[i]));
				OPublicationDescription pubdesc = new OPublicationDescription(dom.newCursor());
				if(appname == null || pubdesc.getName().equals(appname)) {
					OApplicationClassLoader loader = new OApplicationClassLoader(pubdesc);
					// The loader must be in the map before initAdministrator, which looks it up by
					// name.
					m_ApplicationClassLoaders.put(pubdesc.getName(), loader);
					loader.setAdministrator(initAdministrator(pubdesc));
					if(appname != null) return true;
				}
			}
		}
		// For a named lookup reaching here no file matched, so loadApplication falls through to
		// the installed store.
		if(appname != null) return false;
		return true;
	}
	 
	private boolean loadInstalledApplication(String appname) throws Exception
	{		
		String method_name = "OApplicationManager.loadInstalledApplication";
		OLogger.log(method_name, "Loading installed application: " + appname);
		
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, APPS);
		if(storage.hasFolder(rootuser, ROOT, APPS) == false){
			storage.newFolder(rootuser, ROOT, APPS);
		}

		IFolder folder = storage.loadFolder(rootuser, ROOT, APPS);
		IItem[] apps = folder.listDocuments(new String[0]);
		for(int i = 0; i < apps.length; i++) {
			String name = apps[i].getName();
			byte[] bpubdesc = storage.loadDocumentAsBinary(rootuser, ROOT, APPS + name);
			ODOM dom = new ODOM();
			dom.load(new ByteArrayInputStream(bpubdesc));
			OPublicationDescription pubdesc = new OPublicationDescription(dom.newCursor());
			if(appname == null || pubdesc.getName().equals(appname)) {
				OApplicationClassLoader loader = new OApplicationClassLoader(pubdesc);
				m_ApplicationClassLoaders.put(pubdesc.getName(), loader);
				loader.setAdministrator(initAdministrator(pubdesc));
				if(appname != null) return true;
			}
		}
		// For a null name the scan covers every document and reports success.
		if(appname != null) return false;
		return true;
	}
	
	public String[] getInstalledApplications() throws Exception 
	{
		// Returns the storage document names in the apps folder, which are the names used at
		// download time, creating the folder if absent.
		ArrayList installed_apps = new ArrayList();
		IUser rootuser = OUserManager.getInstance().getRootUser();
		IStorageServer storage = OWebStorageServer.getStorageServer(ROOT, APPS);
		if(storage.hasFolder(rootuser, ROOT, APPS) == false){
			storage.newFolder(rootuser, ROOT, APPS);
		}

		IFolder folder = storage.loadFolder(rootuser, ROOT, APPS);
		IItem[] apps = folder.listDocuments(new String[0]);
		for(int i = 0; i < apps.length; i++) {
			installed_apps.add(apps[i].getName());
		}
		String[] applist = new String[installed_apps.size()];
		installed_apps.toArray(applist);
		return applist;

	}	
}
