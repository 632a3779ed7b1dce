/*
 * Tracks cache files by canonical path: a hold count protects a file while it is in use, and a
 * last-hit time, set on each hold, decides its age. collectGarbage walks the cache directory,
 * deleting files that are neither held nor hit since the cutoff, and removes folders left empty.
 * delete and resetFolder remove files at once, dropping any hold on them.
 */
package com.welrovex.system;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class CacheManagerGarbageCollector {

	HashMap m_HoldList;
	Hashtable m_RecentHitList;

	public CacheManagerGarbageCollector() {
		m_HoldList = new HashMap();
		m_RecentHitList = new Hashtable();
	}
	
	public synchronized void hold(String filepath_spec) throws Exception {
		File file = new File(filepath_spec);
		// Canonical paths let different spellings of one file share a single count and hit entry,
		// and match the paths listFiles yields in collectGarbage.
		String filepath = file.getCanonicalPath();
		
		Integer count = (Integer) m_HoldList.get(filepath);
		if (count == null) {
			m_HoldList.put(filepath, new Integer(1));
		}
		else {
			m_HoldList.put(filepath, new Integer(count.intValue() + 1));
		}
		m_RecentHitList.put(filepath, new Date());
	}
	
	public synchronized void unhold(String filepath_spec) throws Exception {
		File file = new File(filepath_spec);
		String filepath = file.getCanonicalPath();
		
		Integer count = (Integer) m_HoldList.get(filepath);
		// An unhold with no hold recorded is ignored; at a count of one the entry is removed
		// rather than stored as zero.
		if (count == null) return;
		if (count.intValue() == 1) {
			m_HoldList.remove(filepath);
		}
		else {
			m_HoldList.put(filepath, new Integer(count.intValue() - 1));
		}
	}
	
	public synchronized void delete(String filepath_spec) throws Exception {
		File file = new File(filepath_spec);
		String filepath = file.getCanonicalPath();
		
		// Clears all holds too, so a later unhold for this path does nothing.
		m_HoldList.remove(filepath);
		file.delete();
	}
	
	public void collectGarbage(Date cutoff_time) throws Exception {
		collectGarbage(cutoff_time, new File(CacheManager.getInstance().m_CacheDir));
	}
	
	public void resetFolder(String folderpath, String space) throws Exception {
		// Cache files are flat, one per cached path: delete those of the paths under the folder.
		Hashtable space_table = (Hashtable) CacheManager.m_SpaceTables.get(space);
		if (space_table == null) return;
		// Matching is a plain string prefix test: "/" matches every path of the space, and "/a/"
		// matches "/a/b" and "/a/c/d".
		for (Object path : space_table.keySet()) {
			if (((String) path).startsWith(folderpath)) {
				delete(CacheManager.getInstance().getCacheFilePath((String) path, space));
			}
		}
	}
	
	private void collectGarbage(Date cutoff_time, File folder) throws Exception {
		File[] files = folder.listFiles();
		// An empty folder is removed at once; the same check after the loop removes folders the
		// loop emptied.
		if (files.length == 0) {
			folder.delete();
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				collectGarbage(cutoff_time, files[i]);
				continue;
			}
			String filepath = files[i].getCanonicalPath();
			// Locked per file so hold and unhold cannot change the state between the check and the
			// deletion; delete's own lock is reentrant.
			synchronized (this) {
				Date date = (Date) m_RecentHitList.get(filepath);
				// Files not held and never hit, or last hit before the cutoff, are deleted.
				if (!m_HoldList.containsKey(filepath) && (date == null || date.before(cutoff_time))) {
					delete(filepath);
				}
			}
		}
		files = folder.listFiles();
		if (files.length == 0) {
			folder.delete();
		}
	}
	
}
