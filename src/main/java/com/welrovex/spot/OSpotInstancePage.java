/*
 * Serves spot instance zip files through the web host, using a request path of the form
 * /<op>/<spotid>. A "Get" op returns the zip's bytes, or an empty body when the "cache" argument
 * equals the file's last-modified time; a "Put" op overwrites the zip with the request body. Both
 * ops resolve the file to <spotroot>/spotinstances/<spotid>.zip, where spotroot comes from system
 * preferences or falls back to the resource directory.
 */
package com.welrovex.spot;

import com.welrovex.system.OMessageAddress;
import com.welrovex.system.ResourceManager;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.prefs.Preferences;

public class OSpotInstancePage extends OPage {
	public OSpotInstancePage() {
	}

	/**
	 * Returns HTTP status code response when page request has been served. 
	 * If GET request, the returned stream should contain the requested data.
	 */
	@Override
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception {

		broker.getRequestOp();

		String op_path = adr.m_Path;
		
		System.out.println("op_path="+op_path);
		
		
		// For "/Get/abc" the second slash is at index 4, giving op "Get" and spotid "abc"; a path
		// with no second slash makes substring throw.
		int slash = op_path.indexOf("/", 1);
		String op = op_path.substring(1,slash);
		String spotid = op_path.substring(slash+1);
		
		System.out.println("op="+op);
		System.out.println("spotid="+spotid);
	
		
		Hashtable args = broker.getRequestArgs();
		String ts = (String)args.get("ts");
		String cache = (String)args.get("cache");
		System.out.println("ts="+ts);
		System.out.println("cache="+cache);
		
		// -1 disables the cache check; a non-numeric "cache" value makes parseLong throw.
		long cache_ts = -1;
		if (cache!=null) {
			cache_ts = Long.parseLong(cache);
		}
		
		if (op.equals("Get")) {
			byte[] content = getSpotZipFile(spotid,cache_ts);
			if (content == null) {
				OutputStreamWriter writer = new OutputStreamWriter(reply);
				writer.write("Error: zip file not found for spotid: "+spotid);
				writer.flush();
				writer.close();
				// Reached when the read hits end of stream before the expected size.
				return 500;
			}
			else {
				reply.write(content);
				reply.flush();
			}
		}
		else
		if (op.equals("Put")) {
			byte[] content = broker.getRequestContent();
			putSpotZipFile(spotid,ts,cache,content);
		}

		// Put, and any op other than Get or Put, answer 200 with no body.
		return 200;
	}
	
	private byte[] getSpotZipFile(String spotid, long cache_ts) throws Exception
	{
		File zipfile = resolveSpotZipFilepath(spotid);
		
		// An unchanged file is answered with an empty body
		if (cache_ts>0) {
			if (zipfile.lastModified()==cache_ts) {
				return new byte[0];
			}
		}
		
		int size = (int)zipfile.length();
		if (size==-1) return null;
		byte[] buf = new byte[size];
		
		InputStream istream = new BufferedInputStream(new FileInputStream(zipfile));
		int read = 0;
		
		try {
			while (read < size) {
				// A zero-length read loops again, and -1 before size bytes have arrived gives
				// null, so a short file is never returned half-filled.
				int chunk = istream.read(buf,read,size-read);
				if (chunk>0) {
					read += chunk;
				}
				else if (chunk<0) {
					return null;
				}
			}
		}
		finally {
			istream.close();
		}

		return buf;
	}
	
	private void putSpotZipFile(String spotid, String ts, String cache, byte[] content) throws Exception 
	{
		File zipfile = resolveSpotZipFilepath(spotid);
		
		FileOutputStream fos = new FileOutputStream(zipfile);
		fos.write(content);
		fos.flush();
		fos.close();
	}
	
	private File resolveSpotZipFilepath(String spotid)
	{
		String spotroot = getSpotRoot();
		if (spotroot==null) {
			spotroot = ResourceManager.g_RsrcDir;
		}
		
		File spotzip = new File(spotroot+"/spotinstances/"+spotid+".zip");
		
		Path base = new File(spotroot+"/spotinstances").toPath().toAbsolutePath().normalize();
		Path target = spotzip.toPath().toAbsolutePath().normalize();
		// Normalizing first means a spotid such as "../x" resolves outside the spotinstances
		// folder and is rejected; an empty spotid is also rejected when it resolves to the folder
		// itself.
		if (!target.startsWith(base) || target.equals(base)) {
			throw new IllegalArgumentException("Invalid spotid: "+spotid);
		}
		
		return spotzip;
	}
	
	private String getSpotRoot() {

		Preferences prefs = Preferences.systemRoot().node("com.welrovex.spot");
		
		// Null when the key is absent, which makes the caller use ResourceManager.g_RsrcDir.
		return prefs.get("spotroot",null);
		
	}

}
