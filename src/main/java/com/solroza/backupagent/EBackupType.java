/*
 * Kinds of backup, full or incremental, set on a backup request.
 */
package com.solroza.backupagent;

public enum EBackupType
{
	FULL , INCREMENTAL
}
