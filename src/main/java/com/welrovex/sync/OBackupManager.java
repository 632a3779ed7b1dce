/*
 * Makes zip backups of the data folders under OServer.g_SystemDir in a backup folder beside them,
 * and restores them. A full backup deletes the folder's earlier full archives and its index,
 * writes fb_<dir>_<seconds>.zip, then rewrites list_<dir>.idx. An incremental backup writes
 * ib_<dir>_<seconds>.zip and passes the newest fb_ or ib_ time, in milliseconds, as its cutoff.
 * Restore reads the index and hands each archive after the latest full one, newest first, to the
 * inherited restore step, with one shared list of restored entries. Archive creation, indexing and
 * extraction come from OArchiveManager.
 */
package com.welrovex.sync;

import com.welrovex.server.OServer;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class OBackupManager extends OArchiveManager {
	
	public static final String BACKUPDIR = "backup/";
	public static final String[] DATADIRS = { "rsrc", "system" };
	
	public OBackupManager() {
	}
	
	public void fullBackupAll() throws Exception {
		for(int i = 0; i < DATADIRS.length; i++) {
			fullBackup(DATADIRS[i]);
		}
	}
	
	public String fullBackup(String dir) throws Exception {
	
		// Only fb_ archives and the index go; old ib_ archives stay, and getBackups ignores any
		// that are not newer than the newest fb_ archive.
		deleteBackups(dir);
		
		String folderpath = getFolderPath(dir);
		String zippath = getFolderPath(BACKUPDIR) + "fb_" + dir + "_" + getCurrentTimeStamp() + ".zip";
		
		File file = new File(getFolderPath(BACKUPDIR));
		// The folder is made here because deleteBackups quietly returns when it does not exist
		// yet, as on the first backup.
		file.mkdirs();
		
		createArchiveFromFolder(zippath, folderpath);

		// The index is rebuilt only after the archive is written, and only by a full backup;
		// restore reads it back from the same list_<dir>.idx name.
		index(dir);

		return zippath;
	}
	
	public void incBackupAll() throws Exception {
		for(int i = 0; i < DATADIRS.length; i++) {
			incBackup(DATADIRS[i]);
		}
	}
	
	public void incBackup(String dir) throws Exception  {
		
		// Is 0 when no backup exists, so the first incremental archive gets a cutoff of 0.
		long last_backup = getLastBackup(dir);

		String folderpath = getFolderPath(dir);
		String zippath = getFolderPath(BACKUPDIR) + "ib_" + dir + "_" + getCurrentTimeStamp() + ".zip";
		
		createIncrementalArchiveFromFolder(zippath, folderpath, last_backup);
	}
	
	public void index(String dir) throws Exception {

		String folderpath = getFolderPath(dir);
		String idxpath = getFolderPath(BACKUPDIR) + "list_" + dir + ".idx";
	
		indexFolder(folderpath, idxpath);
	}

	public void restoreAll() throws Exception {
		for(int i = 0; i < DATADIRS.length; i++) {
			restore(DATADIRS[i]);
		}
	}

	public void restore(String dir) throws Exception {

		String folderpath = getFolderPath(dir);
		String idxpath = getFolderPath(BACKUPDIR) + "list_" + dir + ".idx";
		Hashtable index = readIndex(idxpath);
		
		// The fb_ archive and the ib_ archives taken after it are listed here, oldest first.
		String[] backups = getBackups(dir);
		Hashtable restored_list = new Hashtable();
		// Walks the oldest-first list backwards, so the newest archive is handed over first and
		// the full backup last, all with the same restored_list.
		for(int i = backups.length - 1; i >= 0; i--) {
			String zippath = getFolderPath(BACKUPDIR) + backups[i];
			restoreFolderFromArchive(zippath, folderpath, index, restored_list);
		}
	}

	private long getLastBackup(String dir) {
		
		long last_backup = 0L;
		
        String folderpath = getFolderPath(BACKUPDIR);
        String fb_root = "fb_" + dir + "_";
        String ib_root = "ib_" + dir + "_";
		File folder = new File(folderpath);
		
        // listFiles gives null when the backup folder is missing, so the result is then 0.
        File[] backups = folder.listFiles();
        if(backups == null) {
        	return last_backup;
        }

        for (int i = 0; i < backups.length; i++) {
      	  
            String filename = backups[i].getName();
            if (filename.startsWith(fb_root) || filename.startsWith(ib_root)) {
                // fb_root's length also works for ib_ names, since both prefixes are 3 characters;
                // the last 4 characters, ".zip", are cut off. For "ib_rsrc_123.zip" this yields
                // "123", which becomes 123000 ms.
                String sztimestamp = filename.substring(fb_root.length(), filename.length() - 4);
                long backup_time = parseTimeStamp(sztimestamp);
          	  	if(backup_time > last_backup) {
          	  		last_backup = backup_time;
          	  	}
            }
        }

        return last_backup;
	}
	
	private void deleteBackups(String dir) throws Exception {
        	
		long last_backup = 0L;
		
        String folderpath = getFolderPath(BACKUPDIR);
        String fb_root = "fb_" + dir + "_";
		File folder = new File(folderpath);
		
        File[] backups = folder.listFiles();
        if(backups == null) {
        	return;
        }

        for (int i = 0; i < backups.length; i++) {
      	  
            String filename = backups[i].getName();
            if (filename.startsWith(fb_root)) {
                backups[i].delete();
            } else if(filename.equals("list_" + dir + ".idx")) {
            	backups[i].delete();
            }
        }
	}
	
	private String[] getBackups(String dir) throws Exception {
		
		TreeMap map = new TreeMap();
		
        long last_fbackup = 0L;
		
        String folderpath = getFolderPath(BACKUPDIR);
        String fb_root = "fb_" + dir + "_";
        String ib_root = "ib_" + dir + "_";
        TreeMap incmap = new TreeMap();
		File folder = new File(folderpath);
		
        File[] backups = folder.listFiles();

        for (int i = 0; i < backups.length; i++) {
      	  
            String filename = backups[i].getName();
            if (filename.startsWith(fb_root)) {
                String sztimestamp = filename.substring(fb_root.length(), filename.length() - 4);
                long backup_time = parseTimeStamp(sztimestamp);
                Long btime = new Long(backup_time);
                map.put(btime, filename);
                if(backup_time > last_fbackup) {
                	last_fbackup = backup_time;
                }
            } else if (filename.startsWith(ib_root)) {
                String sztimestamp = filename.substring(ib_root.length(), filename.length() - 4);
                long backup_time = parseTimeStamp(sztimestamp);
                incmap.put(new Long(backup_time), filename);
            }
        }

        // tailMap from last_fbackup + 1 keeps only incremental archives strictly newer than the
        // newest full one: with fb_ at 100 s and ib_ at 50 s and 150 s, the list is fb_ then
        // ib_150.
        map.putAll(incmap.tailMap(new Long(last_fbackup + 1)));

        String[] list = new String[map.size()];
        Set keyset = map.keySet();
        Iterator keyiter = keyset.iterator();
        int pos = 0;
        // TreeMap keys are timestamps in ascending order, so the list runs oldest first, with one
        // file per timestamp.
        while(keyiter.hasNext()) {
        	Long key = (Long) keyiter.next();
        	list[pos] = (String) map.get(key);
        	pos++;
        }

        return list;
	}
	
	private String getCurrentTimeStamp() {
		Date now = new Date();
		long longtime = now.getTime();
		// Seconds are stored in the name, and parseTimeStamp multiplies them by 1000, so times
		// compared here have whole-second precision.
		long time = longtime / 1000L;
		return Long.toString(time);
	}
	
	private long parseTimeStamp(String s) {
		long time = Long.parseLong(s);
		return time * 1000L;
	}
	
	private String getFolderPath(String dir) {
		// Absolute, as the archive entries are the file paths less this folder's: "rsrc" becomes
		// "<absolute g_SystemDir>/rsrc/", with or without a "/" ending g_SystemDir.
		String folderpath = new File(OServer.g_SystemDir, dir).getAbsolutePath();
		if(!folderpath.endsWith("/")) {
			folderpath += "/";
		}
		return folderpath;
	}
}
