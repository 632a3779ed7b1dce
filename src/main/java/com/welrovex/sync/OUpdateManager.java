/*
 * Keeps a file-based update store under the system directory's update folder and moves packages
 * and publications between this system and remote distributors over HTTP. Distributor catalogs
 * (cat_), package descriptions (opk_), publication descriptions (opb_) and package archives each
 * live in their own subfolder and are listed by file-name prefix. An archive is either a full osi_
 * zip or an osd_ diff between two dates. Network work does not run on the caller's thread: public
 * methods write numbered op files to a queue folder, one background thread pops and runs them
 * through doOp, and each outcome is written as a numbered result file that listInstallablePackages
 * reads later. Most methods synchronize on the manager, while downloads and uploads hold the lock
 * only around file access so a slow transfer does not block other calls.
 */
package com.welrovex.sync;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OLogger;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.ResourceManager;
import com.welrovex.webhost.OURLOpener;
import com.welrovex.webhost.OURLPoster;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class OUpdateManager extends OArchiveManager implements Runnable {

	public static final String UPDATES_DIR = "/updates/";
	public static final String TEMP_DIR = "/temp/";
	public static final String TEMP_FILE_SUFFIX="_temp";
	/**
	 * Milliseconds run() keeps polling an empty queue, measured from the last finished operation,
	 * before the background thread exits.
	 */
	public static final int MAX_IDLE_TIME=5000;
		
	/**
	 * Base folder for every path this class builds; the update store sits in its "update"
	 * subfolder.
	 */
	String m_RootPath;
	/**
	 * Read and written only through the synchronized accessors, so the check-then-set in
	 * startBackgroundThread is atomic and at most one queue thread is started at a time.
	 */
	boolean m_BackgroundThreadRunning=false;
	/**
	 * Once set by pauseNetworking, addQueueOperation refuses new operations and returns false.
	 */
	boolean m_NetworkPaused=false;
	
	/**
	 * Create the manager.
	 */
	public OUpdateManager() {
		m_RootPath=OPortalXP.g_SystemDir;
		
		// The queue (ops) and result (ors) folders are created up front because isQueueEmpty and
		// popQueueOperation call listFiles on the ops folder without creating it, and listFiles
		// returns null for a missing folder.
		String op_folder_path = m_RootPath+"/update/ops/";	
		File op_folder = new File(op_folder_path);
		op_folder.mkdirs();
		
		String or_folder_path = m_RootPath+"/update/ors/";	
		File or_folder = new File(or_folder_path);
		or_folder.mkdirs();		
	}
	
	// -----------------------------------------
	
	/**
	 * Refresh all distributor catalogs.
	 */
	public synchronized void refreshAllDistributors() throws Exception {		
		
		String[] distributors = listDistributors();
		for (int i=0; i<distributors.length; i++) {
			addQueueOperation("refreshDistributor", "http://"+distributors[i]+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=refreshDistributor", "", "" );			
		}		
	}
	
	/**
	 * Initiate a download of the latest portal, this operation is asynchronous.
	 * 
	 */
	public synchronized void downloadPortal() throws Exception {
		// The first listed distributor is used; which one that is depends on the order listFiles
		// returns the catalog files.
		String[] distributors = listDistributors();
		if (distributors.length==0)
			throw new Exception("No Portal Distributor!");
		addQueueOperation("getPortal",distributors[0],"","");
	}		
	
	/**
	 * Download a publication and the associated packages if they are available.
	 * 
	 * @param publication
	 */
	public synchronized boolean downloadPublication(String publication) throws Exception {
		
		// Searches the local catalogs in turn and stops at the first catalog that describes the
		// publication. It returns false if no catalog lists it, or if the queue is paused while
		// packages are being queued.
		String[] distributors = listDistributors();
		
		for (int i=0; i<distributors.length; i++) {
			
			String distributor_spotid = distributors[i];
			ODistributionCatalog catalog = getDistributionCatalog(distributor_spotid);
			OPublicationDescription pubdesc = catalog.getPublicationDescription(publication);
			
			if (pubdesc !=null) {
				
				String[] pack_distributors = pubdesc.getDistributors();
				// A publication without package distributors is logged and still reported as
				// handled (true), so callers do not try other catalogs.
				if (pack_distributors.length==0) {
					OLogger.log("ERROR downloadPublication: No distributor for packages in publication: "+pubdesc.getName());
					return true;
				}
				
				String[] packnames = pubdesc.getPackages();
				for (int j=0; j<packnames.length; j++) {
					// Every package is fetched from the publication's first distributor; a paused
					// queue aborts here and may leave some packages already queued.
					if (addQueueOperation("downloadPackage", pack_distributors[0], "package", packnames[j])== false)
				        return false;
				}
				
				// The stored copy names this system as the distributor, so
				// generateDistributorCatalog offers the publication to others from here once its
				// packages arrive.
				pubdesc.setDistributors(new String[]{OPortalXP.getInstance().getSpotID()});
				addDistributedPublication(pubdesc);
				
				return true;
			}
		}
		
		return false;		
	}	
	
	/**
	 * Check if any network operations are still not finished
	 * @return
	 */
	public synchronized boolean isLoading() {
		return !isQueueEmpty();
	}
	
	/**
	 * Try to pause all outgoing network activities. Returns true if successfully paused.
	 * 
	 * @return
	 */
	public synchronized boolean pauseNetworking() {
		// Pausing only succeeds while no operation is queued, so a running queue is never left
		// with half its work blocked.
		if (isQueueEmpty() == false) return false;
		
		m_NetworkPaused=true;
		return true;
	}	
		
	/**
	 * List any packages which has been downloaded but not yet installed.
	 * 
	 * @return An array of package names.
	 */
	public synchronized String[] listInstallablePackages() throws Exception {
		ArrayList installable_packages = new ArrayList();
		
		// Each result is [op, distributor, type, name, status]. Status is "200 OK" or "500 "
		// followed by a stack trace, of which getQueueResult keeps only the first line; the "500 "
		// prefix is still enough to classify it.
		int[] queue_results = listQueueResults();
		for (int i=0; i<queue_results.length; i++) {
			String[] queue_result = getQueueResult(queue_results[i]);
			String op=queue_result[0];
			String distributor=queue_result[1];
			String type=queue_result[2];
			String name=queue_result[3];
			String status=queue_result[4];
			// Only package downloads count. A name appears once per successful result file, so
			// repeated downloads of one package give duplicates.
			if (op.equals("downloadPackage") && type.equals("package")) {
				if (status.startsWith("200 ")) {
					installable_packages.add(name);
				} else if (status.startsWith("500 ")) {
					System.out.println("Failed to download "+name+" from "+distributor);
				}
			}
		}
		String[] array = new String[installable_packages.size()];
		installable_packages.toArray(array);
		return array;
	}
	
	/**
	 * Prepare updates for a particular installable package. The package can be installed 
	 * simply by copying all files to this system.
	 * 
	 * @param packname
	 * @return
	 */
	public synchronized String[] prepareUpdateSource(String packname) throws Exception {
		// Sources are unpacked into update/src and compared against the whole system root, which
		// is where the package would be copied to.
		String update_source_root = m_RootPath + "/update/src/";
		String update_target_root = m_RootPath + "/"; 
		
		OPackageDescription packdesc = getAvailablePackageDescription(packname);
		
		String[] includes = packdesc.getIncludes();
		String[] excludes = packdesc.getExcludes();
		
		// The latest archive decides the mode. A diff is applied on top of its base full archive,
		// and the diff itself names what to delete. A full archive is unpacked whole, and
		// deletions are found by comparing the tree.
		String path = getPackageCurrentOSIPath(packname);
		int name_delim = path.lastIndexOf("/");
		// Example: path ".../archives/osd_core_X_Y.zip" with packname "core" gives dates "X_Y",
		// olddate "X" and base archive ".../archives/osi_core_X.zip".
		String name = path.substring(name_delim+1);
		if (name.startsWith("osd_")) {
			String archive_folder = path.substring(0,name_delim+1);
			// osd_<packname>_<olddate>_<newdate>.zip
			String dates = name.substring(("osd_"+packname+"_").length());
			String olddate = dates.substring(0,dates.indexOf("_"));
			String prev_osi_path = archive_folder+"osi_"+packname+"_"+olddate+".zip";			
			// the diff lists its deletions; update/src holds only its changed and new files
			ArrayList deletelist = applyOSD(path,prev_osi_path,update_source_root);
			String[] array = new String[deletelist.size()];
			// Relative names from the diff become absolute targets by prefixing the system root.
			for (int i=0; i<array.length; i++) array[i] = update_target_root+deletelist.get(i);
			return array;
		} else {
			applyOSI(path,update_source_root);
		}
		
		// With a full archive, any file under an included scope of the target that has no
		// counterpart in the unpacked source is listed for deletion.
		return computeDeleteList(update_source_root,update_target_root,includes,excludes);
	}
	
	/**
	 * Returns absolute target paths. The list is built by walking the target tree, not the source,
	 * because a deleted file exists only in the target.
	 */
	private String[] computeDeleteList(String srcroot, String targetroot, String[] includes, String[] excludes) {
		ArrayList list = new ArrayList();		
		computeDeleteListHelper(srcroot,targetroot,srcroot,targetroot,includes,excludes,list);
		String[] array = new String[list.size()];
		list.toArray(array);
		return array;
	}
	
	/**
	 * srcdir and targetdir advance in step, so at every depth they point at corresponding folders.
	 * The walk descends into every target directory whether or not it lies in a scope; scope
	 * filtering happens per file in isDeleted.
	 */
	private void computeDeleteListHelper(String srcdir, String targetdir, String srcroot, String targetroot, String[] includes, String[] excludes, ArrayList deletelist) {
		File targetdir_folder = new File(targetdir);
		File[] targetdir_files = targetdir_folder.listFiles();
		for (int i=0; i<targetdir_files.length; i++) {
			if (targetdir_files[i].isDirectory()) {
				String child_srcdir=srcdir+targetdir_files[i].getName()+"/";
				String child_targetdir=targetdir+targetdir_files[i].getName()+"/";
				computeDeleteListHelper(child_srcdir,child_targetdir,srcroot,targetroot,includes,excludes,deletelist);
			} else {
				String file_under_targetroot = targetdir+targetdir_files[i].getName();
				if (isDeleted(file_under_targetroot,srcroot,targetroot,includes,excludes)) {
					deletelist.add(file_under_targetroot); 
				}
			}
		}		
	}
	
	/**
	 * Includes and excludes are appended to srcroot as raw string prefixes, so an include "lib"
	 * also covers "library/...". The first matching include decides: an exclude match keeps the
	 * file, otherwise it is deleted only if the source copy is missing. Example: target
	 * R/lib/a.jar with include "lib" maps to S/lib/a.jar and is listed only if that file does not
	 * exist. Files outside every include are never deleted.
	 */
	private boolean isDeleted(String file_under_targetroot, String srcroot, String targetroot, String[] includes, String[] excludes) {
		String relative_path = file_under_targetroot.substring(targetroot.length());
		String src_file_under_srcroot = srcroot+relative_path;
		for (int i=0; i<includes.length; i++) {
			if (src_file_under_srcroot.startsWith(srcroot+includes[i])) {
				for (int j=0; j<excludes.length; j++) {
					if (src_file_under_srcroot.startsWith(srcroot+excludes[j])) return false;
				}
				File file = new File(src_file_under_srcroot);
				if (file.exists() == false) return true;
				else return false;
			}
		}
		return false;
	}
	
	public synchronized String[] listAvailablePackages() throws IOException {
		String packages_folder_path = m_RootPath+"/update/packages/";
		
		File folder = new File(packages_folder_path);
		if (folder.exists() == false) 
			folder.mkdir();
		
		// Package names come from file names: "opk_core.xml" gives "core" (text between the
		// 4-character prefix and the last dot).
		File[] packfiles = folder.listFiles();
		ArrayList list = new ArrayList();
		for (int i=0; i<packfiles.length; i++) {
			if (packfiles[i].isFile() == false) continue;
			String filename = packfiles[i].getName();
			if (filename.startsWith("opk_")) {
				int delim = filename.lastIndexOf('.');
				String packname = filename.substring(4,delim);
				list.add(packname);
			}
		}
		
		String[] array = new String[list.size()];
		list.toArray(array);
		
		return array;		
	}
	
	/**
	 * Returns null when no description file exists for the name; callers that call methods on the
	 * result right away need the file to be present.
	 */
	public synchronized OPackageDescription getAvailablePackageDescription(String packname) throws Exception {
		String packpath = m_RootPath+"/update/packages/opk_"+packname+".xml";
		File file = new File(packpath);
		
		if (file.exists() == false) return null;
		
		ODOM odom = new ODOM();
		FileInputStream fis = new FileInputStream(file);
		odom.load(fis);
		fis.close();
		
		return new OPackageDescription(odom.newCursor());
	}	
	
	//---------------------------
	
	public synchronized String getPackageCurrentOSIPath(String packname) {
		// Scans archives for both full (osi_) and diff (osd_) zips of this package and keeps the
		// newest by the date after the last underscore. It returns null if there are none. For
		// "osd_core_X_Y.zip" that date is Y, the diff's target date.
		String archives_folder_path = m_RootPath+"/update/archives/";
		
		String osi_prefix = "osi_"+packname+"_";
		String osd_prefix = "osd_"+packname+"_";		

		File folder = new File(archives_folder_path);
		if (folder.exists() == false) 
			folder.mkdir();
		
		File[] packfiles = folder.listFiles();
		String latest_date = null;
		String path = null;
		for (int i=0; i<packfiles.length; i++) {
			if (packfiles[i].isFile() == false) continue;
			String filename = packfiles[i].getName();
			if ((filename.startsWith(osi_prefix) || filename.startsWith(osd_prefix)) && filename.endsWith(".zip")) {
				int delim = filename.lastIndexOf('.');
				int date_begin = filename.lastIndexOf('_')+1;
				String date = filename.substring(date_begin,delim);
				// on a tie the full archive wins over a diff to the same date
				if (latest_date==null || isLaterThan(date,latest_date) || (date.equals(latest_date) && filename.startsWith(osi_prefix))) {
					latest_date=date;
					path=toCanonicalPath(packfiles[i].getAbsolutePath());
				}
			}
		}
		
		return path;
	}
	
	public static boolean isLaterThan(String date1, String date2) {
		// fixed-width yyyyMMddHHmmss: string order is time order
		return date1.compareTo(date2) > 0;
	}
	
	/**
	 * A diff for a requester holding the archive of olddate can be served if it is already cached,
	 * or if the full archive of olddate is still here to diff against.
	 */
	public synchronized boolean canProduceOSD(String packname, String olddate) throws Exception {
		String path = getPackageCurrentOSIPath(packname);
		// The new date is taken from the latest archive's name, between the last underscore and
		// the extension.
		int new_date_begin = path.lastIndexOf("_")+1;
		int new_date_end = path.lastIndexOf(".");
		String newdate = path.substring(new_date_begin,new_date_end);
		
		String archives_folder_path = m_RootPath+"/update/archives/";
		
		String osd_path = archives_folder_path+"osd_"+packname+"_"+olddate+"_"+newdate+".zip";
		File osd_file = new File(osd_path);
		if (osd_file.exists()) return true;
		String osi_path = archives_folder_path+"osi_"+packname+"_"+olddate+".zip";
		File osi_file = new File(osi_path);
		if (osi_file.exists()) return true;
		
		return false;
	}
	
	/**
	 * Returns the cached diff from olddate to the current date, building it first if needed. The
	 * build diffs the requester's base archive (osi of olddate) against the current tree.
	 */
	public synchronized String getPackageOSDPath(String packname, String olddate) throws Exception {
		String current_osi_path = getPackageCurrentOSIPath(packname);
		int new_date_begin = current_osi_path.lastIndexOf("_")+1;
		int new_date_end = current_osi_path.lastIndexOf(".");
		String newdate = current_osi_path.substring(new_date_begin,new_date_end);
		
		String archives_folder_path = m_RootPath+"/update/archives/";
		
		String osd_path = archives_folder_path+"osd_"+packname+"_"+olddate+"_"+newdate+".zip";
		File osd_file = new File(osd_path);
		if (osd_file.exists()) return osd_path;
		
		String prev_osi_path = archives_folder_path+"osi_"+packname+"_"+olddate+".zip";
		OPackageDescription opk = getAvailablePackageDescription(packname);
		// Archive entries are relative, so the scopes lose any leading slash before being handed
		// to the archive code.
		ArrayList inscopes = new ArrayList();
		String[] inscopes_list = opk.getIncludes();
		for (int i=0; i<inscopes_list.length; i++)
			inscopes.add(inscopes_list[i].startsWith("/")? inscopes_list[i].substring(1): inscopes_list[i]);
		ArrayList exscopes = new ArrayList();
		String[] exscopes_list = opk.getExcludes();
		for (int i=0; i<exscopes_list.length; i++)
			exscopes.add(exscopes_list[i].startsWith("/")? exscopes_list[i].substring(1): exscopes_list[i]);
		
		String current_name = current_osi_path.substring(current_osi_path.lastIndexOf("/")+1);
		if (current_name.startsWith("osd_")) {
			// the latest archive is a diff: rebuild its full tree from the diff's base archive
			String dates = current_name.substring(("osd_"+packname+"_").length());
			String base_osi_path = current_osi_path.substring(0,current_osi_path.lastIndexOf("/")+1)+"osi_"+packname+"_"+dates.substring(0,dates.indexOf("_"))+".zip";
			String temp_folder = ResourceManager.getSystemInstance().createTempDir()+"/";
			extractArchiveToFolder(base_osi_path,temp_folder);
			ArrayList deletelist = applyOSD(current_osi_path,base_osi_path,temp_folder);
			// applyOSD only reports deleted files; removing them here makes the temp folder match
			// the latest tree before it is diffed.
			for (int i=0; i<deletelist.size(); i++) new File(temp_folder+deletelist.get(i)).delete();
			createOSD(osd_path,prev_osi_path,temp_folder,inscopes,exscopes);
			ResourceManager.getSystemInstance().deleteTempDir(temp_folder);
			return osd_path;
		}
		createOSDForOSIs(osd_path,prev_osi_path,current_osi_path,inscopes,exscopes);
		return osd_path;
	}	
	
	/**
	 * The date argument is not used in the path; each package keeps a single description file,
	 * which is overwritten.
	 */
	public synchronized String savePackageDescription(String packname, String date, byte[] packdesc_content) throws IOException {
		String packages_folder_path = m_RootPath+"/update/packages/";
		String opk_path = packages_folder_path+"opk_"+packname+".xml";
		File opk_file = new File(opk_path);		
		opk_file.getParentFile().mkdirs();
		
		FileOutputStream fos = new FileOutputStream(opk_file);
		fos.write(packdesc_content);
		fos.flush();
		fos.close();
		
		return opk_path;
	}
	
	// --------------------------------
	// Catalogs
	// --------------------------------
	
	public synchronized String[] listDistributors() {
		// Distributor ids are catalog file names between "cat_" and the last dot, i.e. the hosts
		// the catalogs were fetched from.
		String catalogs_folder_path = m_RootPath+"/update/catalogs/";
		
		File folder = new File(catalogs_folder_path);
		if (folder.exists() == false) 
			folder.mkdir();
		
		File[] catfiles = folder.listFiles();
		ArrayList list = new ArrayList();
		for (int i=0; i<catfiles.length; i++) {
			if (catfiles[i].isFile() == false) continue;
			String filename = catfiles[i].getName();
			if (filename.startsWith("cat_")) {
				int delim = filename.lastIndexOf('.');
				String spotid = filename.substring(4,delim);
				list.add(spotid);
			}
		}
		
		String[] array = new String[list.size()];
		list.toArray(array);
		
		return array;
	}
	
	/**
	 * Add a distributor by queueing a refresh of its catalog.
	 *  
	 * @param distributor_catalog_url
	 */
	public boolean addDistributor(String distributor_catalog_url) throws Exception {
		
		OLogger.log("OUpdateManager.addDistributor: "+distributor_catalog_url);
		
		return addQueueOperation("refreshDistributor",distributor_catalog_url,"","");
	}
	
	/**
	 * Remove a distributor.
	 */
	public synchronized void removeDistributor(String distributor_catalog_url) throws IOException {
		// The catalog file is keyed by the URL's host, matching how refreshDistributor names it. A
		// malformed URL throws MalformedURLException before anything is touched.
		URL url = new URL(distributor_catalog_url);
		String spotid = url.getHost();		
		String catalogs_folder_path = m_RootPath+"/update/catalogs/";
		String cat_path = catalogs_folder_path+"cat_"+spotid+".xml";
		File cat_file = new File(cat_path);
		if (cat_file.exists())
			cat_file.delete();		
	}
	
	/**
	 * Get one Distribution catalog by spotid.
	 * TODO if the catalog doesn't exist locally, load it from the distributor.
	 */
	public synchronized ODistributionCatalog getDistributionCatalog(String spotid) throws Exception {
		String catalogs_folder_path = m_RootPath+"/update/catalogs/";		
		String cat_path = catalogs_folder_path+"cat_"+spotid+".xml";
		File cat_file = new File(cat_path);
		
		// Only this system's own catalog is generated on demand. For any other missing catalog,
		// opening the file throws FileNotFoundException.
		if (cat_file.exists()==false && OPortalXP.getInstance().getSpotID().equals(spotid)) 
			generateDistributorCatalog();
		
		FileInputStream fis = new FileInputStream(cat_file);
		ODOM odom = new ODOM();
		odom.load(fis);
		fis.close();
		
		ODistributionCatalog catalog = new ODistributionCatalog(odom.newCursor());
		return catalog;
	}		
	
	/**
	 * Get the description of one publication from one distributor.
	 *   
	 * @param spotid
	 * @param publication
	 */
	public synchronized OPublicationDescription getPublicationDescription(String spotid, String publication) throws Exception {
		ODistributionCatalog catalog = getDistributionCatalog(spotid);
		return catalog.getPublicationDescription(publication);
	}

	/**
	 * List all publications in a distributor's catalog. 
	 * 
	 * @param spotid
	 */
	public synchronized String[] listDistributorPublications(String spotid) throws Exception {
		ODistributionCatalog catalog =  getDistributionCatalog(spotid);
		return catalog.listPublications();
	}
	
	// --------------------------------
	// Publications
	// --------------------------------

	// -- Original Publications ---
	
	/**
	 * List all original publications.
	 * 
	 * @return An array of publication names.
	 */
	public synchronized String[] listOriginalPublications() {
		String publications_folder_path = m_RootPath+"/update/publications/";
		
		File folder = new File(publications_folder_path);
		if (folder.exists() == false) 
			folder.mkdir();
		
		File[] pubfiles = folder.listFiles();
		ArrayList list = new ArrayList();
		for (int i=0; i<pubfiles.length; i++) {
			if (pubfiles[i].isFile() == false) continue;
			String filename = pubfiles[i].getName();
			if (filename.startsWith("opb_")) {
				int delim = filename.lastIndexOf('.');
				String pub = filename.substring(4,delim);
				list.add(pub);
			}
		}
		
		String[] array = new String[list.size()];
		list.toArray(array);
		
		return array;
	}
	
	/**
	 * Add a new original publication.
	 * 
	 * @param publication_description
	 * @throws IOException
	 */
	public synchronized void addOriginalPublication(OPublicationDescription publication_description) throws IOException {		
		// Original publications live in "publications", distributed ones in "distributions". Both
		// use the opb_<name>.xml naming, so one name can exist in each.
		String publications_folder_path = m_RootPath+"/update/publications/";
		String pubname = publication_description.getName();
		String publication_path = publications_folder_path+"opb_"+pubname+".xml";
		File file = new File(publication_path);
		
		// The old file is removed first and the full XML from unparse() is then written.
		if (file.exists()) file.delete(); 
		
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(publication_description.unparse());
		fos.flush();
		fos.close();		
	}
	
	/**
	 * Get the description of an original publication.
	 * 
	 * @param pubname Name of the original publication.
	 */
	public synchronized OPublicationDescription getOriginalPublication(String pubname) throws Exception {
		String pubpath = m_RootPath+"/update/publications/opb_"+pubname+".xml";
		File file = new File(pubpath);
		
		if (file.exists() == false) return null;
		
		ODOM odom = new ODOM();
		FileInputStream fis = new FileInputStream(file);
		odom.load(fis);
		fis.close();
		
		return new OPublicationDescription(odom.newCursor());
	}	
	
	/**
	 * Remove an original publication.
	 * 
	 * @param pubname Name of the original publication.
	 */
	public synchronized void removeOriginalPublication(String pubname) {
		String publications_folder_path = m_RootPath+"/update/publications/";
		String publication_path = publications_folder_path+"opb_"+pubname+".xml";
		File file = new File(publication_path);
		
		if (file.exists() == true) file.delete();
	}	
	
	// --------------------------------
	// Distributed Publications
	// --------------------------------
	public synchronized String[] listDistributedPublications() {
		String publications_folder_path = m_RootPath+"/update/distributions/";
		
		File folder = new File(publications_folder_path);
		if (folder.exists() == false) 
			folder.mkdir();
		
		File[] pubfiles = folder.listFiles();
		ArrayList list = new ArrayList();
		for (int i=0; i<pubfiles.length; i++) {
			if (pubfiles[i].isFile() == false) continue;
			String filename = pubfiles[i].getName();
			if (filename.startsWith("opb_")) {
				int delim = filename.lastIndexOf('.');
				String pub = filename.substring(4,delim);
				list.add(pub);
			}
		}
		
		String[] array = new String[list.size()];
		list.toArray(array);
		
		return array;		
	}
	
	/**
	 * A missing file is reported on standard output and yields null; generateDistributorCatalog
	 * then stores that null under the name.
	 */
	public synchronized OPublicationDescription getDistributedPublication(String pubname) throws Exception {
		String pubpath = m_RootPath+"/update/distributions/opb_"+pubname+".xml";
		File file = new File(pubpath);
		
		if (file.exists() == false) {
			System.out.println("File not found: "+pubpath);
			return null;
		}
		
		ODOM odom = new ODOM();
		FileInputStream fis = new FileInputStream(file);
		odom.load(fis);
		fis.close();
		
		return new OPublicationDescription(odom.newCursor());	
	}
	
	public synchronized void addDistributedPublication(OPublicationDescription publication_description) throws IOException {
		
		OLogger.log("OupdateManager.addDistributedPublication: "+publication_description.getName());
		
		String publications_folder_path = m_RootPath+"/update/distributions/";
		String pubname = publication_description.getName();
		String publication_path = publications_folder_path+"opb_"+pubname+".xml";
		File file = new File(publication_path);
		
		if (file.exists()) file.delete(); 
		
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(publication_description.unparse());
		fos.flush();
		fos.close();		
	}
	
	public synchronized void removeDistributedPublication(String pubname) {
		String publications_folder_path = m_RootPath+"/update/distributions/";
		String publication_path = publications_folder_path+"opb_"+pubname+".xml";
		File file = new File(publication_path);
		
		if (file.exists() == true) file.delete();
	}	
	
	// -- Distribution Catalog ---

	public synchronized void generateDistributorCatalog() throws Exception {
		
		OLogger.log("OUpdateManager.generateDistributorCatalog");
		
		// The catalog is rebuilt from scratch from every local package description and every
		// distributed publication, then written as cat_<own spot id>.xml. It is the file
		// getDistributionCatalog serves for this system.
		String[] packages = listAvailablePackages();		
		HashMap package_descriptions = new HashMap();		
		for (int i=0; i<packages.length; i++) {
			String packname = packages[i];
			OPackageDescription package_description = getAvailablePackageDescription(packname);
			package_descriptions.put(packname, package_description);
		}
		
		String[] publications = listDistributedPublications();
		HashMap publication_descriptions = new HashMap();
		for (int i=0; i<publications.length; i++) {
			String pubname = publications[i];			
			OPublicationDescription publication_description = getDistributedPublication(pubname);
			publication_descriptions.put(pubname, publication_description);
		}
		
		ODistributionCatalog cat = new ODistributionCatalog(packages,package_descriptions,publications,publication_descriptions);
		String spotid = OPortalXP.getInstance().getSpotID();
		String catalogs_folder_path = m_RootPath+"/update/catalogs/";		
		String cat_path = catalogs_folder_path+"cat_"+spotid+".xml";
		
		File cat_file = new File(cat_path);
		cat_file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(cat_file);
		fos.write(cat.unparse());
		fos.flush();
		fos.close();
	}
	
	// --------------------------------
	// Utilities
	// --------------------------------
	
	synchronized void writeUpdateResource(String subpath, byte[] content) throws Exception {
		
		// subpath is appended directly after "/update", so it is expected to start with a slash.
		String filepath = m_RootPath+"/update"+subpath;
		File file = new File(filepath);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(content);
		fos.flush();
		fos.close();
	}
	
	synchronized byte[] readFile(String filepath) throws Exception {
		File file = new File(filepath);
		long len = file.length();
		// The whole file is read into one array sized from File.length(); the int cast limits this
		// to files under 2 GB.
		byte[] pack_content = new byte[(int)len];
		FileInputStream fis = new FileInputStream(file);
		int readpos=0;
		while (readpos < len) {
			int chunksize=fis.read(pack_content,readpos,(int)len-readpos);
			if (chunksize>0) readpos+=chunksize;
		}
		fis.close();
		return pack_content;
	}
		
	// ---------------------------------
	// Pending Operation Queue with Results
	// ---------------------------------
	// TODO throw Exception when I/O Error occurs	
	
	synchronized public boolean addQueueOperation(String op, String distributor, String type, String name) throws Exception {
		
		// A paused manager accepts nothing; the false return tells callers the operation was not
		// queued.
		if (m_NetworkPaused) return false; // disable network
		
		String op_folder_path = m_RootPath+"/update/ops/";
		File op_folder = new File(op_folder_path);
		if (op_folder.exists()==false) op_folder.mkdirs();
		File[] opfiles = op_folder.listFiles();
		int newid=0;
		
		// Queue files are named "op<id>". The new id is one more than the largest existing id, or
		// 0 for an empty folder; e.g. op0 and op3 give op4. Any other file in the folder would
		// make parseInt throw.
		for (int i=0; i<opfiles.length; i++) {
			String opname = opfiles[i].getName();
			int opid = Integer.parseInt(opname.substring(2));
			if (opid>=newid)
				newid=opid+1;			
		}
		File newop = new File(op_folder_path+"op"+newid);
			
		OLogger.log("Add queue op"+newid+": "+op+" "+name);
		
		// Four lines in a fixed order: operation, distributor, type, name. popQueueOperation reads
		// them back in the same order.
		FileWriter writer = new FileWriter(newop);
		writer.write(op+"\n");
		writer.write(distributor+"\n");
		writer.write(type+"\n");
		writer.write(name+"\n");
		writer.flush();
		writer.close();
		
		// Writing the file first means a thread that is already running, or one started now, can
		// see the new operation.
		startBackgroundThread();
		
		return true;
	}
		
	/**
	 * Returns [id, op, distributor, type, name] for the first file listFiles reports, without
	 * removing it. The caller deletes it with removeQueueOperation after the work is done. Returns
	 * null when the folder is empty.
	 */
	public synchronized String[] popQueueOperation() throws Exception {
		String op_folder_path = m_RootPath+"/update/ops/";
		File op_folder = new File(op_folder_path);
		File[] opfiles = op_folder.listFiles();		
		if (opfiles.length>0) {			
			FileReader reader = new FileReader(opfiles[0]);
			System.out.println("Pop queue op: "+opfiles[0].getName());
			LineNumberReader linereader = new LineNumberReader(reader);
			String[] op = new String[5];
			// The id is the file name after "op", so removeQueueOperation can rebuild the same
			// path.
			op[0] = opfiles[0].getName().substring(2);
			System.out.println(op[0]);
			op[1] = linereader.readLine();
			System.out.println(op[1]);
			op[2] = linereader.readLine();
			System.out.println(op[2]);
			op[3] = linereader.readLine();
			System.out.println(op[3]);
			op[4] = linereader.readLine();
			System.out.println(op[4]);
			linereader.close();
			return op;
		}
		return null;
	}
	
	public synchronized void removeQueueOperation(String id) throws Exception {
		File opfile = new File(m_RootPath+"/update/ops/op"+id);
		System.out.println("Remove queue op: "+opfile.getName());
		opfile.delete();
	}
	
	/**
	 * Results use the same numbering as operations but in the "ors" folder with "or<id>" names,
	 * and add the status as a fifth line. Errors are only printed, so recording a result never
	 * makes doOp fail.
	 */
	public synchronized void addQueueResult(String op, String distributor, String type, String name, String status) {
		
		try {
			String or_folder_path = m_RootPath+"/update/ors/";
			File or_folder = new File(or_folder_path);
			if (or_folder.exists()==false) or_folder.mkdirs();
			File[] orfiles = or_folder.listFiles();
			int newid=0;
			
			for (int i=0; i<orfiles.length; i++) {
				String orname = orfiles[i].getName();
				int orid = Integer.parseInt(orname.substring(2));
				if (orid>=newid)
					newid=orid+1;			
			}		
			
			File newor = new File(or_folder_path+"or"+newid);		
			
			FileWriter writer = new FileWriter(newor);
			writer.write(op+"\n");
			writer.write(distributor+"\n");
			writer.write(type+"\n");
			writer.write(name+"\n");
			writer.write(status+"\n");
			writer.flush();
			writer.close();
			
		} catch (Exception e) {
			e.printStackTrace();		
		}
	} 
	
	/**
	 * Ids come straight from "or<id>" file names and are returned in listFiles order, not sorted.
	 */
	public synchronized int[] listQueueResults() {
		String or_folder_path = m_RootPath+"/update/ors/";
		File or_folder = new File(or_folder_path);
		if (or_folder.exists() == false) or_folder.mkdirs();
		File[] orfiles = or_folder.listFiles();
		int[] orids = new int[orfiles.length];
		
		for (int i=0; i<orfiles.length; i++) {
			String orname = orfiles[i].getName();	
			orids[i] = Integer.parseInt(orname.substring(2));		
		}
		
		return orids;
	}
	
	public synchronized String[] getQueueResult(int id) throws Exception {
		String or_folder_path = m_RootPath+"/update/ors/";
		FileReader reader = new FileReader(or_folder_path+"or"+id);
		LineNumberReader linereader = new LineNumberReader(reader);
		String[] or = new String[5];
		or[0] = linereader.readLine();
		or[1] = linereader.readLine();
		or[2] = linereader.readLine();
		or[3] = linereader.readLine();
		or[4] = linereader.readLine();		
		linereader.close();
		
		return or;
	}
	
	public synchronized void removeQueueResult(int id) throws Exception {
		File orfile = new File(m_RootPath+"/update/ors/or"+id);
		orfile.delete();
	}
	
	/**
	 * Empty means no op files are left. An operation counts as pending until run() has finished it
	 * and deleted its file, so a running one keeps the queue non-empty.
	 */
	public synchronized boolean isQueueEmpty() {
		OLogger.log("isQUEUEempty");
		String op_folder_path = m_RootPath+"/update/ops/";
		OLogger.log("op_folder_path="+op_folder_path);
		File op_folder = new File(op_folder_path);
		OLogger.log("op_folder="+op_folder);
		File[] opfiles = op_folder.listFiles();
		OLogger.log("opfiles="+opfiles);
		
		return (opfiles.length==0);
	}	
	
	// ---------------------------------
	// Background Thread
	// ---------------------------------	
	
	public synchronized void startBackgroundThread() {
		if (isBackgroundThreadRunning() == false) {
			try {
				Thread t = new Thread(this);
				setBackgroundThreadRunning(true);
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized boolean isBackgroundThreadRunning() {
		return m_BackgroundThreadRunning;
	}
	
	public synchronized void setBackgroundThreadRunning(boolean running) {
		m_BackgroundThreadRunning = running;
	}
	
	@Override
	public void run() {		
		try {
			long lastop;

			lastop = System.currentTimeMillis();
			// Each operation is removed only after doOp returns. doOp catches its own failures, so
			// a failed operation is still removed, but one cut short by the process ending stays
			// queued for the next start.
			while (true) {					
			    	
				String[] queueop = popQueueOperation();
				if (queueop==null) {
					// Example: the last operation finished at t and the queue stays empty; polls
					// at about t+1000, t+2000 … continue until more than 5000 ms have passed, then
					// the thread ends.
					if (System.currentTimeMillis()-lastop>MAX_IDLE_TIME) break;
					synchronized(this) {
						try {
							// wait releases the monitor, so the synchronized queue methods stay
							// usable while the thread idles. Each wait lasts at most one second.
							wait(1000);
						} catch (InterruptedException e) {
						}
					}
				} else {
					doOp(queueop);
					lastop=System.currentTimeMillis();			
					removeQueueOperation(queueop[0]);
				}				
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Clearing the flag on every exit, including errors, lets the next addQueueOperation
			// start a fresh thread.
			setBackgroundThreadRunning(false);
		}
	}
	
	/**
	 * Dispatches on queueop[1] and records "200 OK" or "500 " plus the stack trace as a result for
	 * every branch except getPortal, which only prints its failures. Unknown operation names are
	 * dropped without a result.
	 */
	private void doOp(String[] queueop) {
			
		String id = queueop[0];
		String op = queueop[1];
		String distributor = queueop[2];		
		
		if (op.equals("refreshDistributor")) {			
			try {
				refreshDistributor(distributor);
				addQueueResult(op,distributor,"","","200 OK");
			} catch(Exception e) {
				addQueueResult(op,distributor,"","","500 "+OLogger.getStackTrace(e));
			}
		} else if (op.equals("downloadPackage")) {			
			String type = queueop[3];
			String name = queueop[4];
			try {
				downloadPackage(distributor,name);
				addQueueResult(op,distributor,type,name,"200 OK");
			} catch(Exception e) {
				addQueueResult(op,distributor,type,name,"500 "+OLogger.getStackTrace(e));
			}
		} else if (op.equals("uploadPublication")) {
			
			String type = queueop[3];
			String name = queueop[4];
			try {
				uploadPublication(name);
				addQueueResult(op,distributor,type,name,"200 OK");
			} catch(Exception e) {
				addQueueResult(op,distributor,type,name,"500 "+OLogger.getStackTrace(e));
			}
		} else if (op.equals("getPortal")) {			
			try {
				getPortal(distributor);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	public void refreshDistributor(String distributor_catalog_url) throws Exception {
		// The fetch runs before taking the lock, so a slow distributor does not block other
		// synchronized calls. Only the file write is locked.
		byte[] content = OURLOpener.openURL(this,new URL(distributor_catalog_url));
		synchronized(this) {
			
			URL url = new URL(distributor_catalog_url);
			String spotid = url.getHost();		
			String catalogs_folder_path = m_RootPath+"/update/catalogs/";
			String cat_path = catalogs_folder_path+"cat_"+spotid+".xml";
			
			File cat_file = new File(cat_path);
			if (cat_file.exists() == false)
				cat_file.getParentFile().mkdirs();
			
			FileOutputStream fos = new FileOutputStream(cat_file);
			fos.write(content);
			fos.flush();
			fos.close();
		}
	}
	
	public void downloadPackage(String distributor, String packname) throws Exception {
		
		byte[] pack_desc;
		XMLCursor cursor;
		
		// With a local description, the distributor is asked relative to its date. An empty reply
		// ends the download with nothing written. A reply carrying an "osd" attribute means a diff
		// is offered. Without that attribute, or with no local description, the full archive is
		// fetched below.
		OPackageDescription packdesc = getAvailablePackageDescription(packname);
		if (packdesc!=null) {
			String old_date = packdesc.getDate();
			String get_desc_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=getPackageDescription&name="+packname+"&base="+old_date;
			OLogger.log("getPackageDescription: "+get_desc_url);
			pack_desc = OURLOpener.openURL(this,new URL(get_desc_url));
			if (pack_desc.length==0) return;
			
			ODOM odom = new ODOM();
			odom.load(new ByteArrayInputStream(pack_desc));
			cursor = odom.newCursor();
			String osd = cursor.getAttributeStringValue("osd");
			
			if (osd!=null) {				
				// The new description is saved before the diff arrives, so its date already names
				// the newest archive once the diff is stored.
				OPackageDescription package_description = new OPackageDescription(cursor);
				savePackageDescription(packname,package_description.getDate(),pack_desc);
				String get_osd_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=getPackageDiff&name="+packname+"&base="+osd+"&date="+package_description.getDate();
				OLogger.log("getPackageDiff: "+get_osd_url);
				byte[] pack_content = OURLOpener.openURL(this,new URL(get_osd_url));
				
				synchronized(this) {
					String archives_folder_path = m_RootPath+"/update/archives/";
					// The diff is stored as osd_<pack>_<local date>_<new date>.zip, the form
					// prepareUpdateSource and getPackageCurrentOSIPath parse.
					String archive_path = archives_folder_path+"osd_"+packname+"_"+old_date+"_"+package_description.getDate()+".zip"; 
					File file = new File(archive_path);
					if (file.getParentFile().exists() == false) file.getParentFile().mkdirs(); 
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(pack_content);
					fos.flush();
					fos.close();				
				}
				
				return;				
			}
		} else {
			String get_desc_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=getPackageDescription&name="+packname;
			OLogger.log("getPackageDescription: "+get_desc_url);
			pack_desc = OURLOpener.openURL(this,new URL(get_desc_url));
			ODOM odom = new ODOM();
			odom.load(new ByteArrayInputStream(pack_desc));
			cursor = odom.newCursor();			
		}
			
		// Falls through to here both for a first download and for a reply without a diff offer;
		// either way the full archive is fetched and stored as osi_<pack>_<date>.zip.
		OPackageDescription package_description = new OPackageDescription(cursor);
		savePackageDescription(packname,package_description.getDate(),pack_desc);
		String get_pack_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=getPackageContent&name="+packname+"&date="+package_description.getDate();
		OLogger.log("getPackageContent: "+get_pack_url);
		byte[] pack_content = OURLOpener.openURL(this,new URL(get_pack_url));
		
		synchronized(this) {
			String archives_folder_path = m_RootPath+"/update/archives/";
			String archive_path = archives_folder_path+"osi_"+packname+"_"+package_description.getDate()+".zip";
			File file = new File(archive_path);
			if (file.getParentFile().exists() == false) file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(pack_content);
			fos.flush();
			fos.close();				
		}		
	}	
	
	public void uploadPublication(String publication) throws Exception {
	
		// For each distributor the publication lists, every package is sent before the publication
		// description, so the distributor holds the packages by the time it receives the
		// publication.
		OPublicationDescription publication_description = getOriginalPublication(publication);
		String[] distributors = publication_description.getDistributors();
		String[] packages = publication_description.getPackages();
		
		for (int i=0; i<distributors.length; i++) {
			String distributor = distributors[i];
			for (int j=0; j<packages.length; j++) {
				String packname = packages[j];
				uploadPackage(distributor,packname);
			}
			uploadPublicationDescription(distributor,publication_description);
		}		
	}
		
	public void uploadPublicationDescription(String distributor, OPublicationDescription pubdesc) throws Exception {
		String pubname = pubdesc.getName();
		byte[] pubdesc_content = pubdesc.unparse();
		// Uploads use a path-style URL whose last segment is the file name the distributor is to
		// store.
		String pubdesc_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage/op.postPublicationDescription/opb_"+pubname+".xml";
		OURLPoster.postURL(this, new URL(pubdesc_url), pubdesc_content);
	}	
	
	public void uploadPackage(String distributor, String packname) throws Exception {
		
		OPackageDescription packdesc = getAvailablePackageDescription(packname);
		byte[] packdesc_content = packdesc.unparse();
		
		String notifypack_url ="http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=notifyPackage&name="+packname;
		// The distributor answers with its view of the package. An empty reply ends the upload
		// with nothing sent. An "osd" attribute names the date the distributor already holds,
		// which selects a diff when one can be served from here.
		byte[] reply_pack_desc = OURLOpener.openURL(this,new URL(notifypack_url));
		if (reply_pack_desc.length == 0) return;
		ODOM odom = new ODOM();
		odom.load(new ByteArrayInputStream(reply_pack_desc));
		XMLCursor cursor=odom.newCursor();
		String osd = cursor.getAttributeStringValue("osd");
		
		String osiname;
		byte[] pack_content;
		
		if (osd!=null && canProduceOSD(packname,osd)) {			
			// getPackageOSDPath may build the diff first, which can take a while; it holds the
			// lock only inside its own synchronized call.
			String osd_path = getPackageOSDPath(packname,osd);
			synchronized(this) {			
				File file = new File(osd_path);
				osiname = file.getName();
				long len = file.length();
				pack_content = new byte[(int)len];
				FileInputStream fis = new FileInputStream(file);
				int readpos=0;
				while (readpos < len) {
					int chunksize=fis.read(pack_content,readpos,(int)len-readpos);
					if (chunksize>0) readpos+=chunksize;
				}
				fis.close();
			}			
			
			// In both branches the archive is posted before the description, so the description
			// arrives after the data it refers to.
			String pack_content_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage/op.postOSD/"+osiname;
			OURLPoster.postURL(this,new URL(pack_content_url),pack_content);
			
			String packdesc_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage/op.postOPK/opk_"+packname+".xml";
			OURLPoster.postURL(this,new URL(packdesc_url),packdesc_content);
			
		} else {
			synchronized(this) {			
				String osi_path = getPackageCurrentOSIPath(packname);
				File file = new File(osi_path);
				osiname = file.getName();
				long len = file.length();
				pack_content = new byte[(int)len];
				FileInputStream fis = new FileInputStream(file);
				int readpos=0;
				while (readpos < len) {
					int chunksize=fis.read(pack_content,readpos,(int)len-readpos);
					if (chunksize>0) readpos+=chunksize;
				}
				fis.close();
			}
			
			String pack_content_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage/op.postOSI/"+osiname;
			OURLPoster.postURL(this,new URL(pack_content_url),pack_content);
			
			String packdesc_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage/op.postOPK/opk_"+packname+".xml";
			OURLPoster.postURL(this,new URL(packdesc_url),packdesc_content);
		}		
	}

	public void getPortal(String distributor) throws Exception {
		// The distributor gets this portal's timestamp and returns an empty body when it has
		// nothing newer. Otherwise the reply replaces welrovex.jar in the system directory and the
		// portal is told an update is available.
		String ts = OPortalXP.getInstance().getTimestamp();
		String get_portal_url = "http://"+distributor+"/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=getPortalIfModifiedSince&ts="+ts;
		byte[] portal = OURLOpener.openURL(this,new URL(get_portal_url));
		if (portal.length > 0) {
			
			FileOutputStream fos = new FileOutputStream(new File(OPortalXP.g_SystemDir+"/welrovex.jar"));
			fos.write(portal);
			fos.flush();
			fos.close();
			
			OPortalXP.getInstance().onUpdateAvailable();
		}
	}
	
	/**
	 * Root directory for all updates.
	 * 
	 * @param root_path Root directory for updates.
	 */
	public void setRootPath(String root_path) {
		// Only the path changes. The ops and ors folders the constructor made stay under the old
		// root, though addQueueOperation and listQueueResults create theirs on demand.
		m_RootPath = root_path;
	}
	
	// -----------------------------------
	// Archives
	// -----------------------------------
	
	public void createOSI(String packname) throws Exception {
		OPackageDescription opk = getAvailablePackageDescription(packname);
		// The full archive is named after the description's date, e.g. osi_core_X.zip for date X,
		// the name getPackageCurrentOSIPath and the diff code parse.
		String osi_path = m_RootPath+"/update/archives/osi_"+packname+"_"+opk.getDate()+".zip";
		ArrayList inscopes = new ArrayList();
		String[] inscopes_list = opk.getIncludes();
		for (int i=0; i<inscopes_list.length; i++) {
			if (inscopes_list[i].startsWith("/"))
				inscopes.add(inscopes_list[i].substring(1));
			else
				inscopes.add(inscopes_list[i]);
		}
		ArrayList exscopes = new ArrayList();
		String[] exscopes_list = opk.getExcludes();
		for (int i=0; i<exscopes_list.length; i++) {
			if (exscopes_list[i].startsWith("/"))
				exscopes.add(exscopes_list[i].substring(1));
			else
				exscopes.add(exscopes_list[i]);
		}
		
		// the scopes lost their leading "/", so the root ends with one
		createOSI(osi_path,m_RootPath+"/",inscopes,exscopes);
	}
	
	public void createOSI(String osipath, String current_root, ArrayList inscopes, ArrayList exscopes) throws Exception {
		// The scopes are shared state set on the archive manager, so they must be set before the
		// archive call that reads them.
		setScopes(inscopes,exscopes);
		createArchiveFromFolder(osipath,current_root);
	}

	public void createOSD(String osd_path, String prev_osi_path, String current_root, ArrayList inscopes, ArrayList exscopes) throws Exception {
		setScopes(inscopes,exscopes);
		// The diff code is given the path without ".zip" and the files named from that base are
		// then used. The .zip holds the new content, the .dif lists deletions, and the .dzp built
		// next holds per-file binary deltas.
		diffArchiveWithFolder(osd_path.substring(0,osd_path.length()-4),prev_osi_path,current_root);
		
		String zippath = osd_path.substring(0,osd_path.length()-4)+".zip";
		String difpath = osd_path.substring(0,osd_path.length()-4)+".dif";
		String dzppath = osd_path.substring(0,osd_path.length()-4)+".dzp";
		
		computeDifferentialZip(zippath,prev_osi_path,dzppath);
		// the diff's zip is osd_path itself: it is read before the OSD is written over it
		FileOutputStream fos = new FileOutputStream(osd_path);
		
		File zipfile = new File(dzppath);
		long zip_filelen = zipfile.length();
		byte[] zip_filebuf = new byte[(int)zip_filelen];
		FileInputStream zip_fis = new FileInputStream(zipfile);
		// The loop reads until the length reported by File.length() has been read.
		for (int read=0; read<zip_filelen; read+=zip_fis.read(zip_filebuf,read,(int)zip_filelen-read));
		zip_fis.close();
		
		byte[] ibuf = new byte[4];
		// The OSD layout is: 4-byte dzp length, dzp bytes, 4-byte dif length, dif bytes. Example:
		// a 1000-byte dzp and a 50-byte dif give a 1058-byte file with the dif length at offset
		// 1004 and the dif bytes from offset 1008; applyOSD reads the same offsets.
		OTypeCoder.toBytes((int)zip_filelen,ibuf,0);
		fos.write(ibuf);
		fos.write(zip_filebuf);
		
		File diffile = new File(difpath);
		long dif_filelen = diffile.length();
		byte[] dif_filebuf = new byte[(int)dif_filelen];
		FileInputStream dif_fis = new FileInputStream(diffile);
		for (int read=0; read<dif_filelen; read+=dif_fis.read(dif_filebuf,read,(int)dif_filelen-read));
		dif_fis.close();
		
		OTypeCoder.toBytes((int)dif_filelen,ibuf,0);
		fos.write(ibuf);
		fos.write(dif_filebuf);
		
		fos.flush();
		fos.close();
	}
	
	public void createOSDForOSIs(String osd_path, String prev_osi_path, String current_osi_path, ArrayList inscopes, ArrayList exscopes) throws Exception {
		// The current full archive is unpacked into a temp folder so createOSD can compare it
		// against the older archive as a tree. The temp folder is removed afterwards.
		String temp_folder = ResourceManager.getSystemInstance().createTempDir()+"/";		
		extractArchiveToFolder(current_osi_path,temp_folder);
		createOSD(osd_path, prev_osi_path, temp_folder, inscopes, exscopes);
		ResourceManager.getSystemInstance().deleteTempDir(temp_folder);
	}	

	/**
	 * Returns the absolute path of every file and directory under newroot, including newroot
	 * itself. prepareUpdateSource ignores this list.
	 */
	public ArrayList applyOSI(String osipath, String newroot) throws Exception {
		extractArchiveToFolder(osipath,newroot);
		ArrayList list = new ArrayList();
		File newrootfile = new File(newroot);
		listAllFiles(list,newrootfile);
		return list;
	}
	
	/**
	 * Post-order walk: a directory's contents are added before the directory itself.
	 */
	private void listAllFiles(ArrayList list, File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i=0; i<files.length; i++) {
				listAllFiles(list,files[i]);
			}
		}
		list.add(file.getAbsolutePath());
	}

	public ArrayList applyOSD(String osd_path, String prev_osi_path, String newroot) throws Exception {
		
		// osd_name keeps the slash before the file name and drops the 4-character ".zip". The
		// temporary .dzp and .dif files are written into newroot and deleted again before
		// returning.
		String osd_name = osd_path.substring(osd_path.lastIndexOf('/'),osd_path.length()-4);		
		String zippath = newroot+osd_name+".zip";
		String difpath = newroot+osd_name+".dif";
		String dzppath = newroot+osd_name+".dzp";

		System.out.println("dzppath="+dzppath);

		File osdfile = new File(osd_path);
		FileInputStream osd_fis = new FileInputStream(osdfile);
		long osd_filelen = osdfile.length();
		byte[] osd_filebuf = new byte[(int)osd_filelen];
		for (int read=0;read<osd_filelen; read+=osd_fis.read(osd_filebuf,read,(int)osd_filelen-read));
		
		File dzipfile = new File(dzppath);
		// newroot may not exist yet, and the dzp is written into it.
		new File(newroot).mkdirs();
		FileOutputStream dzipos = new FileOutputStream(dzipfile);
		// Splits the OSD into its two parts using the length prefixes that createOSD writes.
		int dziplen = OTypeCoder.toInt(osd_filebuf,0);
		dzipos.write(osd_filebuf,4,dziplen);
		dzipos.flush();
		dzipos.close();
		
		File diffile = new File(difpath);
		FileOutputStream difos = new FileOutputStream(diffile);
		int diflen = OTypeCoder.toInt(osd_filebuf,4+dziplen);
		difos.write(osd_filebuf,8+dziplen,diflen);
		difos.flush();
		difos.close();
		
		// Every delta entry is rebuilt against the matching entry of the previous full archive and
		// written into newroot.
		applyDifferentialZip(dzppath,prev_osi_path,newroot);
		
		ArrayList delete_list = new ArrayList();
		
		FileInputStream fi = new FileInputStream(difpath);
		DataInputStream data_input = new DataInputStream(new BufferedInputStream(fi));
		// The .dif file holds a count followed by (UTF path, long) pairs. Only the paths are kept;
		// each long is read just to move past it.
		int n = data_input.readInt();
		for (int i=0; i<n; i++) {
			String relative_filename = data_input.readUTF();
			data_input.readLong(); 
			delete_list.add(relative_filename);
		}
		data_input.close();		
		
		dzipfile.delete();
		diffile.delete();
		
		System.out.println("Delete dzppath="+dzppath);
		
		return delete_list;		
	}

	/**
	 * For each entry of the new zip, a delta is made from the entry of the same name in the
	 * previous archive, or from an empty array for a new file. Entries that exist only in the
	 * previous archive produce nothing here; their removal travels in the .dif list instead.
	 */
	public void computeDifferentialZip(String zippath, String prev_osi_path, String dzppath) throws Exception {
		
		FileOutputStream dzip_file = new FileOutputStream(dzppath);
		ZipOutputStream dzip_output = new ZipOutputStream(new BufferedOutputStream(dzip_file));
		dzip_output.setMethod(ZipOutputStream.DEFLATED);
		
		FileInputStream zip_file = new FileInputStream(zippath);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));
			
		ZipFile prev_osi = new ZipFile(prev_osi_path);

		ZipEntry zip_entry;
		int read;
		
		while ((zip_entry = zip_input.getNextEntry()) != null) {
			String name = zip_entry.getName();
			// copy out file content
			byte[] buf = new byte[4096];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((read = zip_input.read(buf,0, buf.length)) != -1) {
				bos.write(buf,0,read);
			}
			byte[] zip_content = bos.toByteArray();
			bos.close();
			
			// read out corresponding content in prev_osi
			byte[] prev_osi_content;
			ZipEntry prev_osi_entry = prev_osi.getEntry(name);
			if (prev_osi_entry != null) {
				byte[] osibuf = new byte[4096];
				ByteArrayOutputStream osi_bos = new ByteArrayOutputStream();
				InputStream prev_osi_stream = prev_osi.getInputStream(prev_osi_entry);
				while ((read = prev_osi_stream.read(osibuf,0,osibuf.length)) != -1) {
					osi_bos.write(osibuf,0,read);
				}
				prev_osi_content = osi_bos.toByteArray();
				osi_bos.close();
			}else {
				prev_osi_content = new byte[0];
			}
				
			// The delta keeps the entry's name, so applyDifferentialZip can find the same base
			// entry again.
			byte[] dzip_content = OBinaryDiff.createDiff(prev_osi_content,zip_content);
			
			ZipEntry dzip_entry = new ZipEntry(name);
			dzip_entry.setMethod(ZipEntry.DEFLATED);
			dzip_entry.setSize(dzip_content.length);
			dzip_output.putNextEntry(dzip_entry);
			dzip_output.write(dzip_content);
			dzip_output.closeEntry();
			
		}
		
		dzip_output.close();
		dzip_file.close();
	}
	
	/**
	 * Reverses computeDifferentialZip. Each delta is applied to the same-named entry of the
	 * previous archive, or to an empty array if there is none, and the full file is written under
	 * newroot, replacing any existing file.
	 */
	public void applyDifferentialZip(String dzppath, String prev_osi_path, String newroot) throws Exception { // always extract
		
		FileInputStream dzip_file = new FileInputStream(dzppath);
		ZipInputStream dzip_input = new ZipInputStream(new BufferedInputStream(dzip_file));
		
		ZipFile prev_osi = new ZipFile(prev_osi_path);

		ZipEntry dzip_entry;
		int read;
		
		while ((dzip_entry = dzip_input.getNextEntry()) != null) {
			String name = dzip_entry.getName();
			
			byte[] buf = new byte[4096];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((read = dzip_input.read(buf,0, buf.length)) != -1) {
				bos.write(buf,0,read);
			}
			byte[] dzip_content = bos.toByteArray();
			bos.close();
			
			// read out corresponding content in prev_osi
			byte[] prev_osi_content;
			ZipEntry prev_osi_entry = prev_osi.getEntry(name);
			if (prev_osi_entry != null) {
				byte[] osibuf = new byte[4096];
				InputStream prev_osi_stream = prev_osi.getInputStream(prev_osi_entry);
				ByteArrayOutputStream osibos = new ByteArrayOutputStream();
				while ((read = prev_osi_stream.read(osibuf,0,osibuf.length)) != -1) {
					osibos.write(osibuf,0,read);
				}
				prev_osi_content= osibos.toByteArray();
				osibos.close();
			}else {
				prev_osi_content = new byte[0];
			}
				
			byte[] zip_content = OBinaryDiff.applyDiff(prev_osi_content,dzip_content);				
			
			// Entry names use forward slashes; toSystemPath adapts the joined path before the file
			// and its parent folders are created.
			String path = newroot+'/'+name;
			path = toSystemPath(path);
			File file = new File(path);
			File dir = file.getParentFile();
			dir.mkdirs();
			
			FileOutputStream fo = new FileOutputStream(path);
			BufferedOutputStream output = new BufferedOutputStream(fo);
			output.write(zip_content);
			output.close();
			fo.close();
			
			// The entry's time is carried over, so rebuilt files keep the time stored in the diff
			// and not the time they were written.
			file.setLastModified(dzip_entry.getTime());			
		}	
	}
}
