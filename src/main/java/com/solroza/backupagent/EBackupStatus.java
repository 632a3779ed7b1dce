/*
 * Two outcomes of a backup, held as a backup reply's status.
 */
package com.solroza.backupagent;

public enum EBackupStatus
{
	SUCCESS , FAIL
}
