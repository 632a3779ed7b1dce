/*
 * Runs queries through an IQueryServer, stores each serialized result on disk under a numeric
 * query ID, and hands back paging iterators over it. One shared instance issues IDs from an
 * in-memory counter. m_NormalizedQueries maps a server's normalized query string to an earlier ID,
 * so a repeated query is read back from the cache file instead of being run again. Cache files
 * live in the OQueryPadCache folder under the temp resource directory and are named "q" plus the
 * ID.
 */
package com.welrovex.webstore;

import com.welrovex.system.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;

public class OQueryPad {
	static OQueryPad g_Instance;
	/**
	 * Created lazily on the first call.
	 */
	public static OQueryPad getInstance() {
		if (g_Instance == null)
			g_Instance = new OQueryPad();
		return g_Instance;
	}
	
	// Query ID
	int m_QueryID;
	
	/**
	 * Normalized query string to query ID; only queries whose server returns a non-null
	 * normalization are recorded.
	 */
	Hashtable m_NormalizedQueries = new Hashtable();
	
	protected OQueryPad() {
	}
	
	/**
	 * If no cache file exists for qid, getStoredStream returns null and deserialize fails on it.
	 */
	public OQueryResultIterator getQueryResult(String qid, HashMap query_params) throws Exception {
		OQueryResult result = new OQueryResult(qid);
		byte content[] = this.getStoredStream(qid);
		result.deserialize(content);
		return new OQueryResultIterator(result, query_params);
	}
	
	/**
	 * Synchronized so concurrent callers get distinct IDs; the first ID issued is "1".
	 */
	public synchronized String newQueryID() {
		m_QueryID++;
		return Integer.toString(m_QueryID);
	}
	
	public OQueryResultIterator createQueryResult(HashMap params) throws Exception  {
		String query_server_class = (String)params.get("qs");
		IQueryServer query_server = null;
		if (query_server_class != null) {
			// The class is loaded without running its static initializers (initialize=false) until
			// it has passed the IQueryServer type check below. Without "qs", the server is looked
			// up from "home" and "path" instead.
			Class cls = Class.forName(query_server_class, false, OQueryPad.class.getClassLoader());
			if (!IQueryServer.class.isAssignableFrom(cls))
				throw new SecurityException("Invalid query server class: " + query_server_class);
			query_server = (IQueryServer)cls.newInstance();
		} else {
			query_server = OWebStorageServer.getQueryServer((String)params.get("home"),(String)params.get("path"));
		}
		String normalized_query = query_server.normalizeQuery(params);
		
		if (normalized_query != null) {
			String qid = (String)m_NormalizedQueries.get(normalized_query);
			if (qid != null)
				return this.getQueryResult(qid, params);
		}
		// Reached on a cache miss or when the server gives no normalization; the query always
		// executes and is stored under a fresh ID.
		String qid = newQueryID();
		OQueryResult result = new OQueryResult(qid);
		OQueryResultItem items[] = query_server.execQuery(params);
		result.m_Items = items;
		if (normalized_query != null)
			m_NormalizedQueries.put(normalized_query, qid);
		byte content[] = result.serialize();
		this.putStoredStream(qid, content);
		return new OQueryResultIterator(result, params);
	}
	
	private byte[] getStoredStream(String qid) throws Exception {
		File file = new File(ResourceManager.g_TempRsrcDir + "/OQueryPadCache/q" + qid);
		File dir = new File(ResourceManager.g_TempRsrcDir + "/OQueryPadCache").getCanonicalFile();
		// Comparing canonical forms rejects any qid whose file would resolve outside the cache
		// folder.
		if (!dir.equals(file.getCanonicalFile().getParentFile()))
			throw new SecurityException("Invalid query ID: " + qid);
		if (!file.exists())
			return null;
		int size = (int)file.length();
		byte stream[] = new byte[size];
		FileInputStream fis = new FileInputStream(ResourceManager.g_TempRsrcDir + "/OQueryPadCache/q" + qid);
		int readpos = 0;
		// read may return fewer bytes than asked, so the loop repeats until the buffer is full.
		while (readpos < stream.length) {
			int chunk = fis.read(stream, readpos, stream.length - readpos);
			if (chunk > 0)
				readpos += chunk;
		}
		fis.close();
		return stream;
	}
	
	private void putStoredStream(String qid, byte[] content) throws Exception {
		File dir = new File(ResourceManager.g_TempRsrcDir + "/OQueryPadCache");
		// The cache folder is created on first use; a file with the same qid is overwritten.
		if (!dir.exists())
			dir.mkdirs();
		FileOutputStream fos = new FileOutputStream(ResourceManager.g_TempRsrcDir + "/OQueryPadCache/q" + qid);
		fos.write(content);
		fos.flush();
		fos.close();
	}
}
