/*
 * Holds a database path plus connection pool, request and reply collections, all with package
 * access.
 */
package com.welrovex.portalxp;

import java.util.Hashtable;
import java.util.Vector;

public class OH2Manager
{

	String m_DatabasePath;
	Hashtable m_ConnectionPools;
	Vector m_Requests;
	Hashtable m_Replies;
	
}
