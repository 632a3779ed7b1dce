/*
 * Maps requested paths to cache files and fills them by fetching from an HTTP service.
 * getCacheFilePath turns a path into a file name per space, using the shared static m_SpaceTables
 * so each distinct path in a space gets a stable sequential number; getCacheObjectEx then
 * downloads the content into that file while the garbage collector holds it. Spaces starting with
 * "~" are not cached. resetCacheObject deletes one file or every file under a folder prefix, and
 * onRelease deletes temp files made through newTempFilePath.
 */
package com.welrovex.system;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class CacheManager {

	static CacheManager g_Instance;
    public static CacheManager getInstance() {
        if (g_Instance == null) {
            g_Instance = new CacheManager();
        }
        return g_Instance;
    }
    
	String m_CacheDir, m_TempDir;
	/**
	 * Static table of space name to a table of path to Integer id.
	 */
	static Hashtable m_SpaceTables;
	CacheManagerGarbageCollector m_GarbageCollector;
	int m_TempCount;
	
	static {
		m_SpaceTables = new Hashtable();
	}
	
    public CacheManager() {
    	m_CacheDir = System.getProperty("user.dir") + "/cache";
    	m_TempDir = System.getProperty("user.dir") + "/temp";
    	if (ResourceManager.g_RsrcDir == null) {
			ResourceManager.g_RsrcDir = System.getProperty("user.dir") + "/rsrc";
	    	ResourceManager.g_TempRsrcDir = ResourceManager.g_RsrcDir + "/rsrc/temp";
    	}
    	m_GarbageCollector = new CacheManagerGarbageCollector();
    	m_TempCount = 0;
    }

    String getCacheFilePath(String path, String space) {
    	
    	if (space.startsWith("~")) return null;
    	
    	String filepath = path;
    	
		// The query picks the key: with key= first, "/a/b?key=x1&v=2" becomes "/x1"; otherwise the
		// query is dropped, so "/a/b?v=2" becomes "/a/b". A '?' at index 0 is not treated as a
		// query.
		int q = path.indexOf('?');
		if (q > 0) {
			String params = path.substring(q + 1);
			if (params.startsWith("key=")) {
				int keyend = params.indexOf('&');
				if (keyend < 0) keyend = params.length();
				filepath = "/" + params.substring(4, keyend);
			}
			else {
				filepath = path.substring(0, q);
			}
		}

		synchronized (m_SpaceTables) {
			Hashtable space_table = (Hashtable) m_SpaceTables.get(space);
			if (space_table == null) {
				space_table = new Hashtable();
				m_SpaceTables.put(space, space_table);
			}

			// Ids follow insertion order: the first path in space "s" gets 0 and the file <cache
			// dir>/sc0; this code only adds to the table, so ids stay unique.
			Integer id = (Integer) space_table.get(filepath);
			if (id == null) {
				id = new Integer(space_table.size());
				space_table.put(filepath, id);
			}
				
			return m_CacheDir + "/" + space + "c" + id;
		}
    }

    public CacheObject getCacheObject(String path, String space, String current_hostname, int current_port) throws Exception {
    	return getCacheObjectEx(path, space, current_hostname, current_port, "/~0.0.0/webhost/com.welrovex.webhost.OWebResource");
    }
    
    public CacheObject getCacheObjectEx(String path, String space, String current_hostname, int current_port, String svc) throws Exception {
    	
    	if (space.startsWith("~")) return null;
    	
    	CacheObject cacheobj = new CacheObject();
    	cacheobj.m_Space = space;
    	cacheobj.m_Path = path;
    	
    	String filepath = getCacheFilePath(path, space);
		cacheobj.m_ContentType = ResourceManager.getSystemInstance().guessMIMEType(path.split("\\?")[0]);

		new File(filepath);
    	
		// Held for the whole download so collectGarbage skips the file; the finally block releases
		// the hold on every exit path.
		m_GarbageCollector.hold(filepath);
		
    	try {
    		
    		// Port -1 skips fetching and returns null after the hold is taken, which finally still
    		// releases.
    		if (current_port == -1) return null;
    		
    		// The URL path is the service path followed by the requested path, query included.
    		URL url = new URL("http", current_hostname, current_port, svc + cacheobj.m_Path);
    		URLConnection url_connection = url.openConnection();
    		url_connection.connect();
    		
    		int contentlen = url_connection.getContentLength();
    		InputStream is = url_connection.getInputStream();
    		
    		cacheobj.m_ContentPath = filepath;
    		cacheobj.copyToFile(is, contentlen, filepath);
    		
    		return cacheobj;
    		
    	}
    	catch (Exception e) {
    		// Any fetch or copy failure yields null rather than an exception.
    		return null;
    	}
    	finally {
    		m_GarbageCollector.unhold(filepath);
    	}
    	
    }
    
    public void resetCacheObject(String path, String space) throws Exception {

    	if (space.startsWith("~")) return;

    	// An empty path resets the whole space, a trailing slash resets that folder prefix, and
    	// anything else deletes a single file.
    	if (path.equals("")) {
    		m_GarbageCollector.resetFolder("/", space);
    	}
    	else if (path.endsWith("/")) {
    		m_GarbageCollector.resetFolder(path, space);
    	}
    	else {
    		String filepath = getCacheFilePath(path, space);
			m_GarbageCollector.delete(filepath);
    	}
    	
    }
    
	void onRelease(CacheObject obj) {
		// Only objects without a space, such as those CacheObject.readFrom spooled to temp files,
		// have their file deleted; cache files stay.
		if (obj.m_Space == null) {
			onTempFileRelease(obj.m_ContentPath);
		}
	}
	
	/**
	 * Synchronized so concurrent callers get distinct names T1, T2 and so on.
	 */
	synchronized String newTempFilePath() {
		m_TempCount += 1;
		return m_TempDir + "/T" + m_TempCount;
	}
	
	void onTempFileRelease(String filepath) {
		try {
			File file = new File(filepath);
			file.delete();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
