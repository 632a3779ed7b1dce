/*
 * Describes a peer joining or leaving, with its spot id and child limit.
 */
package com.welrovex.router;

public class OPeerEvent {
	public static final int EVENT_NEW_NODE = 1;
	public static final int EVENT_DELETE_NODE = 2;
	public int m_EventID;
	public String m_SpotID; 
	public int m_ChildLimit;
}
