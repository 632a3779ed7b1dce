/*
 * Implements key-value storage over the JE environment named OBDBStorageEngine and splits keys
 * into per-user databases. Every key-based operation first calls resolveDatabase and resolveKey. A
 * key whose first path segment contains "@" or ".com" goes to a database named after that segment,
 * with the segment stripped from the key. Other keys go unchanged to the root database. Each get,
 * put and delete stamps the chosen wrapper's last-access time, which the environment's idle
 * closing reads. move and link are built from lookup, put and remove.
 */
package com.welrovex.storage;

import com.welrovex.client.OTypeCoder;
import com.welrovex.server.OServer;
import com.welrovex.system.IStorageEngine;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.LockMode;

public class OBDBStorageEngine implements IStorageEngine {

    public static void main(String args[]) {
        try {
            // run in a deploy folder: the working folder's config/bravevia.xml names the storage
            if (OServer.g_DeployDir == null) OServer.g_DeployDir = "";
            OBDBStorageEngine engine = new OBDBStorageEngine(); 
            engine.put("/user1@mail.example/testobj.txt", OTypeCoder.toBytes("Sample User One"));
            byte[] data = engine.lookup("/user1@mail.example/testobj.txt");
            System.out.println("Returned :"+OTypeCoder.toString(data));
            engine.put("/user2@mail.example/testobj.txt", OTypeCoder.toBytes("Sample User Two"));
            byte[] data2 = engine.lookup("/user2@mail.example/testobj.txt");
            System.out.println("Returned :"+OTypeCoder.toString(data2));
        } catch (Exception e) {
            e.printStackTrace(); 
        }
    }

    OBDBEnvironment m_BDBEnvironment;
    OBDBDatabase m_RootDatabase; 

    public OBDBStorageEngine() {
        // The environment comes from the registry singleton, so every engine in the process shares
        // the same environment and the same cached root database wrapper.
        m_BDBEnvironment = OBDBEnvironmentRegistry.getInstance().getEnvironment("OBDBStorageEngine");
        m_RootDatabase = m_BDBEnvironment.getDatabase("root");
    }

    public OBDBEnvironment getEnvironment() {
        return m_BDBEnvironment; 
    }
    
    public void setEnvironment(OBDBEnvironment env) {
        m_BDBEnvironment = env; 
    }

    public OBDBDatabase getRootDatabase() {
        return m_RootDatabase; 
    }

    public void setRootDatabase(OBDBDatabase db) {
        m_RootDatabase = db;
    }

    public void finalize() {
        try {
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Closes only the root database; per-user databases and the environment stay open until the
     * environment or registry closes them.
     */
    public void close() throws Exception {
        if (m_RootDatabase != null) {
            m_RootDatabase.close();
        }
    }
    
    public byte[] lookup(String key) throws Exception {

        OBDBDatabase resolved_db = resolveDatabase(key);
        String resolved_key = resolveKey(key);

        DatabaseEntry dbkey = new DatabaseEntry(OTypeCoder.toBytes(resolved_key));
        DatabaseEntry dbval = new DatabaseEntry();
        // When the key is absent, dbval stays empty and getData returns null.
        resolved_db.m_Database.get(null, dbkey, dbval, LockMode.DEFAULT);
        resolved_db.m_LastAccess = System.currentTimeMillis();

        return dbval.getData();
    }
    
    public void move(String oldkey, String newkey) throws Exception {
        link(oldkey, newkey);
        remove(oldkey, true);
    }
    
    public void link(String oldkey, String newkey) throws Exception {
        byte[] value = lookup(oldkey);
        put(newkey, value);
    }
    
    public void remove(String key, boolean erase_value) throws Exception {

        OBDBDatabase resolved_db = resolveDatabase(key);
        String resolved_key = resolveKey(key);

        DatabaseEntry dbkey = new DatabaseEntry(OTypeCoder.toBytes(resolved_key));
        resolved_db.m_Database.delete(null, dbkey);
        resolved_db.m_LastAccess = System.currentTimeMillis();
    }
    
    public void put(String key, byte[] value) throws Exception {

        OBDBDatabase resolved_db = resolveDatabase(key);
        String resolved_key = resolveKey(key);

        DatabaseEntry dbkey = new DatabaseEntry(OTypeCoder.toBytes(resolved_key));
        DatabaseEntry dbval = new DatabaseEntry(value);

        resolved_db.m_Database.put(null, dbkey, dbval);
        resolved_db.m_LastAccess = System.currentTimeMillis();
    }

    // Keys whose first path segment looks like a user home go to that user's own database
    private OBDBDatabase resolveDatabase(String key) {

        // A key of one segment has no user home and stays in root.
        String userhome = key.substring(1,Math.max(1,key.indexOf("/", 1)));

        if (userhome.contains("@") || userhome.contains(".com")) {
            // Opens or reuses a database named after the user segment, so each user's keys live in
            // their own database.
            return m_BDBEnvironment.getDatabase(userhome); 
        }

        return m_RootDatabase; 
    }

    private String resolveKey(String key) {

        // This must derive the same userhome as resolveDatabase, so that the stripped key and the
        // chosen database agree.
        String userhome = key.substring(1,Math.max(1,key.indexOf("/", 1)));

        if (userhome.contains("@") || userhome.contains(".com")) {

            return key.substring(key.indexOf("/", 1)); 
        }

        return key;
    }
}
