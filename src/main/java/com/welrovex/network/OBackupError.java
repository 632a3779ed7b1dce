/*
 * Timestamped backup error with a description; it refers to machines as a list, and OMachine lists
 * these errors back.
 */
package com.welrovex.network;

import java.util.ArrayList;

    public class OBackupError extends XMLEntity
    {
        public int m_BackupErrorID;
        public long m_Timestamp;
        public EBackupError m_BackupError;
        public String m_Description;
        public ArrayList<ORef<OMachine>> m_Machine;
    }
