/*
 * Keeps a client-side cache of dispatch clients created through the system host (host id 0), and
 * batches the ids of finalized remote objects so they can be released on that host.
 * createDispatchByProgID serves repeat requests from m_CachedProgs and only asks the host for the
 * ids it has not seen. onFinalize, which is synchronized, appends ids to two pending lists.
 * runFinalization drains those lists with the synchronized extract methods and sends each
 * non-empty batch as one release request.
 */
package com.welrovex.client;

import com.welrovex.system.IntArray;

import java.util.Hashtable;

public class OSystemClient extends OClient implements IGarbageCollector {
	public static final int HOSTID_SYSTEM = 0;

	public static final int OP_SYSTEM_HOST = 0;
	public static final int OP_CREATE_DISPATCHHOST_BY_CLASSID = 1;
	public static final int OP_CREATE_DISPATCHHOST_BY_PROGID = 2;
	public static final int OP_RELEASE_DISPATCHHOSTS = 3;
	public static final int OP_RELEASE_UNKNOWNS = 4;

	/**
	 * Maps the key "dispatchtype:progid" to the ODispatchClient created for it, so a second
	 * request for the same pair sends nothing to the host.
	 */
	private Hashtable m_CachedProgs = new Hashtable();
	private IntArray m_FinalizedDispatchHosts = new IntArray();
	private IntArray m_FinalizedUnknowns = new IntArray();

	public ODispatchClient createDispatchByProgID(String progid)
		throws Exception
	{
		return createDispatchByProgID(progid, "com.welrovex.client.ODispatchClient");
	}

	public ODispatchClient createDispatchByProgID(String progid, String dispatchtype)
		throws Exception
	{
		// Both parts go into the key, so one progid asked for with two dispatch types gets two
		// separate clients, for example "com.welrovex.client.ODispatchClient:My.Prog".
		String prog = dispatchtype+':'+progid;
		ODispatchClient client = (ODispatchClient)m_CachedProgs.get(prog);
		if(client!=null) { return client; }

		// The progid and the type are written before the request is submitted, and the int read
		// after it becomes the host id of the new client; that order has to match what the system
		// host expects.
		writeString(progid);
		writeString(dispatchtype);
		submitRequest(HOSTID_SYSTEM,OP_CREATE_DISPATCHHOST_BY_PROGID);
		int hostid = readInt();
		client = ODispatchClient.createInstance(dispatchtype, hostid, m_RequestBroker);
		m_CachedProgs.put(prog,client);
		return client;
	}

	/**
	 * Emptying the cache drops this object's references to the cached clients, so any of them held
	 * nowhere else can be finalized by the collection that runFinalization forces.
	 */
	public void clearCache()
		throws Exception
	{
		m_CachedProgs.clear();
		runFinalization();
	}

	/**
	 * Finalizers run first and a collection follows, so onFinalize can add ids before the two
	 * extract calls take them. Each batch is sent as a count followed by that many ints. A batch
	 * is skipped when its extract method returns null, which means no id is pending.
	 */
	public void runFinalization() throws Exception {
		System.runFinalization();
		System.gc();

		int[] finalized_hosts = extractFinalizedDispatchHosts();
		if(finalized_hosts!=null) {
			writeInt(finalized_hosts.length);
			for(int i = 0; i < finalized_hosts.length; i++) {
				writeInt(finalized_hosts[i]);
			}
			submitRequest(HOSTID_SYSTEM,OP_RELEASE_DISPATCHHOSTS);
		}

		int[] finalized_unknowns = extractFinalizedUnknowns();
		if(finalized_unknowns!=null) {
			writeInt(finalized_unknowns.length);
			for(int i = 0; i < finalized_unknowns.length; i++) {
				writeInt(finalized_unknowns[i]);
			}
			submitRequest(HOSTID_SYSTEM,OP_RELEASE_UNKNOWNS);
		}
	}

	/**
	 * Counts the ids that are still waiting to be sent, in both lists together.
	 */
	public synchronized int getFinalizedObjectCount() {
		return m_FinalizedDispatchHosts.getSize()+m_FinalizedUnknowns.getSize();
	}

	/**
	 * Files the id by the runtime type of the object. Dispatch clients go to the host list, and
	 * both OLE dispatch and OLE unknown handles go to the unknown list. Objects of any other type
	 * are ignored.
	 */
	public synchronized void onFinalize(Object obj) {
		if(obj instanceof ODispatchClient) {
			ODispatchClient client = (ODispatchClient)obj;
			m_FinalizedDispatchHosts.append(client.m_DispatchHostID);
		} else if(obj instanceof OOleDispatch) {
			OOleDispatch dispatch = (OOleDispatch)obj;
			m_FinalizedUnknowns.append(dispatch.m_Dispatch);
		} else if(obj instanceof OOleUnknown) {
			OOleUnknown unknown = (OOleUnknown)obj;
			m_FinalizedUnknowns.append(unknown.m_Unknown);
		}
	}

	/**
	 * Copying the list and resetting it to size 0 happen under the same lock as onFinalize. An id
	 * appended during the drain therefore lands either in this batch or in the next one, and is
	 * never lost between the two steps.
	 */
	protected synchronized int[] extractFinalizedDispatchHosts() {
		int size = m_FinalizedDispatchHosts.getSize();
		if(size==0) { return null; }
		int[] finalized_hosts = new int[size];
		m_FinalizedDispatchHosts.copyTo(0,finalized_hosts,0,size);
		m_FinalizedDispatchHosts.resize(0);
		return finalized_hosts;
	}

	/**
	 * Works the same way as extractFinalizedDispatchHosts but for the unknown-handle list. It
	 * returns null instead of an empty array when nothing is pending.
	 */
	protected synchronized int[] extractFinalizedUnknowns() {
		int size = m_FinalizedUnknowns.getSize();
		if(size==0) { return null; }
		int[] finalized_unknowns = new int[size];
		m_FinalizedUnknowns.copyTo(0,finalized_unknowns,0,size);
		m_FinalizedUnknowns.resize(0);
		return finalized_unknowns;
	}
}
