/*
 * Holds an int handle for a remote object together with its broker, and passes itself to the
 * broker's garbage collector when finalized.
 */
package com.welrovex.client;

public class OOleUnknown
{
	public ORequestBroker m_RequestBroker;
	public int m_Unknown;
	public static Class TYPE;

	public OOleUnknown(ORequestBroker broker, int unknown)
	{
		m_RequestBroker = broker;
		m_Unknown = unknown;
	}

	public void finalize()
	{
		m_RequestBroker.getGarbageCollector().onFinalize(this);
	}
}
