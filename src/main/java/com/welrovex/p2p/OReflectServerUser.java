/*
 * Holds a user's id, host, port, last join time and talking flag as package fields.
 */
package com.welrovex.p2p;

public class OReflectServerUser
{
	int m_UserID;
	String m_Host;
	int m_Port;
	long m_LastJoin;
	boolean m_Talking;
}
