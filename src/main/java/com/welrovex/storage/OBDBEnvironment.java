/*
 * Owns one JE Environment rooted at a data directory and caches each Database opened in it, keyed
 * by database name. The constructor creates the directory if absent and forces allow-create on the
 * passed config. A DatabaseException or IllegalArgumentException there is only printed, which
 * leaves m_Environment null. getDatabase opens a database on first request and returns the cached
 * wrapper after that. closeIdleDatabases closes and drops entries whose last access is older than
 * a threshold. close closes every cached wrapper, then syncs, cleans the log and closes the
 * environment.
 */
package com.welrovex.storage;

import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OBDBEnvironment {

    String m_Name;
    String m_DataDirectory;
    Environment m_Environment;
    /**
     * Maps a database name to its OBDBDatabase wrapper.
     */
    HashMap m_Databases;

    public OBDBEnvironment(String name, String dir, EnvironmentConfig envcfg) {
        try {

            m_Databases = new HashMap();
            m_Name = name;
            m_DataDirectory = dir;
            
            File datadir = new File(m_DataDirectory);
            if (!datadir.exists()) datadir.mkdirs();

            // Overrides whatever allow-create the caller's config carried, for example
            // allowcreate="no" set by the registry, so a missing environment is created anyway.
            envcfg.setAllowCreate(true);
            m_Environment = new Environment(datadir, envcfg);

        } catch (DatabaseException e) {
            e.printStackTrace(); 
        } catch (IllegalArgumentException e) {
            e.printStackTrace(); 
        }
    }

    public void finalize() {
        close();
    }

    public void close() {
        if (m_Databases != null) {
            for (Iterator iter=m_Databases.keySet().iterator(); iter.hasNext(); ) {
                String name = (String) iter.next(); 
                OBDBDatabase db = (OBDBDatabase) m_Databases.get(name);
                db.close();
            }
        }
        if (m_Environment != null) {
            try {
                // sync and cleanLog run before close because they need an open handle; nulling the
                // field afterward makes a second close skip the environment.
                m_Environment.sync();
                m_Environment.cleanLog();
                m_Environment.close();
                m_Environment = null;
            } catch (DatabaseException e) {
                e.printStackTrace(); 
            }
        }
    }

    public synchronized OBDBDatabase getDatabase(String name) {

        OBDBDatabase db = (OBDBDatabase) m_Databases.get(name);
        if (db != null)
            return db; 

        DatabaseConfig dbcfg = new DatabaseConfig();
        dbcfg.setAllowCreate(true);
        // A null transaction opens the database outside any transaction, and allow-create makes
        // the database if it does not exist yet.
        Database database = m_Environment.openDatabase(null, name, dbcfg);
        db = new OBDBDatabase(this, database);
        m_Databases.put(name, db);

        return db;
    }

    public Environment getEnvironment() {
        return m_Environment; 
    }
    
    public synchronized void closeIdleDatabases(long min_idle_time) {

        // Names are collected here and removed after the loop, because removing from the key set
        // while iterating it would throw ConcurrentModificationException.
        ArrayList removelist = new ArrayList(); 

        Iterator iter = m_Databases.keySet().iterator();

        while (iter.hasNext()) {

            String name = (String) iter.next();
            OBDBDatabase db = (OBDBDatabase) m_Databases.get(name);
            // The time is read for each entry. With min_idle_time 60000, a database last used 61 s
            // ago is closed and one used 59 s ago stays open.
            long now = System.currentTimeMillis();
            if (now - db.m_LastAccess > min_idle_time) {
                db.close();
                removelist.add(name);
            }
        }
        for (int i=0; i<removelist.size(); i++)
            m_Databases.remove(removelist.get(i));
    }

}
