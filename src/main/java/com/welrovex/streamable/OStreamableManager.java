/*
 * Keeps one shared registry of stream factories, keyed by the factory's class name, and of open
 * streams, keyed both by URI and by an integer id. openStream hands back the live stream already
 * opened for a URI, or else creates one under the next id. Streams are held only through soft
 * references, so one the garbage collector has cleared is recreated on the next open. getStream
 * looks a stream up by that id.
 */
package com.welrovex.streamable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class OStreamableManager {

	/**
	 * Created lazily by the first getInstance call; there is no locking around the check.
	 */
	static OStreamableManager g_Instance = null;
	
	public static OStreamableManager getInstance() {
		
		if(g_Instance == null) {
			g_Instance = new OStreamableManager();
		}
		return g_Instance;
	}
	
	HashMap m_StreamableFactories;
	HashMap m_Streams;
	HashMap m_StreamIDs;
	
	int m_LastStreamID;
	
	public OStreamableManager() {
		
		m_StreamableFactories = new HashMap();
		m_Streams = new HashMap();
		m_StreamIDs = new HashMap();
	}
	
	public void registerStreamableFactory(OStreamableFactory factory) {
		m_StreamableFactories.put(factory.getClass().getCanonicalName(), factory);
	}
	
	public OStream openStream(OStreamableFactory factory, String uri, String read_write, boolean append) {
		
		// A live stream found for the URI is returned as it is, and the factory, read_write and
		// append arguments of this call are not applied to it.
		Integer streamid = (Integer)m_StreamIDs.get(uri);
		if(streamid != null) {
			SoftReference ref = (SoftReference) m_Streams.get(streamid);
			if(ref != null) {
				OStream ref_stream = (OStream) ref.get();
				if(ref_stream != null) {
					return ref_stream;
				}
			}
		}
		
		// Ids start at 1, since the counter starts at 0 and is raised before use; a URI whose
		// stream was cleared gets a fresh id, and its old id entry stays in m_Streams.
		m_LastStreamID++;
		streamid = new Integer(m_LastStreamID);
		OStream stream = new OStream(factory, uri, streamid, read_write, append);
		m_Streams.put(streamid, new SoftReference(stream));
		m_StreamIDs.put(uri, streamid);
		
		return stream;
	}
	
	/**
	 * Returns null both for an id never issued and for one whose stream has been reclaimed.
	 */
	public OStream getStream(int istreamid) {
		SoftReference ref = (SoftReference) m_Streams.get(new Integer(istreamid));
		if(ref != null) {
			OStream ref_stream = (OStream) ref.get();
			if(ref_stream != null) {
				return ref_stream;
			}
		}
		return null;
	}
}
