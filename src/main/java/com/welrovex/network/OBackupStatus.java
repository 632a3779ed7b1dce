/*
 * Backup status record: a status id plus the results filed under it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OBackupStatus extends XMLEntity
{
    public int m_BackupStatusID;
    public int m_StatusID;
    public ArrayList<ORef<OBackupResult>> m_BackupResults;
}
