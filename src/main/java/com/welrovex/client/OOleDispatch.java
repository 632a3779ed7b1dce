/*
 * Holds an int handle for a remote dispatch object together with its broker, and passes itself to
 * the broker's garbage collector when finalized.
 */
package com.welrovex.client;

public class OOleDispatch
{
	ORequestBroker m_RequestBroker;
	int m_Dispatch;
	public static Class TYPE;

	public OOleDispatch(ORequestBroker broker, int dispatch)
	{
		m_RequestBroker = broker;
		m_Dispatch = dispatch;
	}

	public void finalize()
	{
		m_RequestBroker.getGarbageCollector().onFinalize(this);
	}
}
