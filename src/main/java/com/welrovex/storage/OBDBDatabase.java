/*
 * Wraps one open JE Database together with its owning environment and a last-access time that
 * storage calls set and idle closing reads.
 */
package com.welrovex.storage;

import com.sleepycat.je.Database;

public class OBDBDatabase {
    
    OBDBEnvironment m_BDBEnvironment; 
    Database m_Database;
    /**
     * Stays zero until a storage call sets it, so a database never read or written counts as idle.
     */
    long m_LastAccess;

    public OBDBDatabase(OBDBEnvironment env, Database db) {
        m_BDBEnvironment = env;
        m_Database = db;
    }

    public void close() {
        m_Database.close();
        m_Database = null;
    }

    public Database getDatabase() {
        return m_Database;
    }

    public long getLastAccess() {
        return m_LastAccess; 
    }
    
    public OBDBEnvironment getBDBEnvironment() {
        return m_BDBEnvironment; 
    }

}
