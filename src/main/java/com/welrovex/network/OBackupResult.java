/*
 * Backup result, pointing to its status record and listing its backup errors.
 */
package com.welrovex.network;

import java.util.ArrayList;

    public class OBackupResult extends XMLEntity
    {
        public int m_BackupResultID;
        public ORef<OBackupStatus> m_BackupStatus;
        public ArrayList<ORef<OBackupError>> m_BackupErrors;
    }
