/*
 * A class declaring no members, named as the restore agent.
 */
package com.solroza.restoreagent;

public class ORestoreAgent
{
}
