/*
 * Kinds of restore, full or incremental, held by a restore request.
 */
package com.solroza.restoreagent;

public enum ERestoreType
{
	FULL , INCREMENTAL
}
