/*
 * Two outcomes of a restore, held as a restore reply's status.
 */
package com.solroza.restoreagent;

public enum ERestoreStatus
{
	SUCCESS, FAIL
}
