/*
 * Holds one message's destination, source and payload together as a single value.
 */
package com.welrovex.router;

import com.welrovex.system.OMessageAddress;

public class OMessage {
	public OMessageAddress m_To;
	public OMessageAddress m_From;
	public byte[] m_Content;
	
	public OMessage(OMessageAddress to, OMessageAddress from, byte[] msg) {
		m_To = to;
		m_From = from;
		m_Content = msg;
	}
}
