/*
 * Writes the raw request body to a file named by the "filename" argument under the temp resource
 * directory. It replies with that path, relative to the system directory and encoded by
 * OTypeCoder. A name whose canonical path falls outside the temp directory gets 400 before any
 * directory or file is created.
 */
package com.welrovex.webhost;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class OTempFileUploader extends OPage
{	
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable args = broker.getRequestArgs();
		String filename = (String)args.get("filename");
		
		byte[] content = broker.getRequestContent();
		
		String filepath = ResourceManager.g_TempRsrcDir + "/" + filename;
		
		File file = new File(filepath);
		
		File base = new File(ResourceManager.g_TempRsrcDir + "/").getCanonicalFile();
		// Canonical forms resolve ".." and links, so "../x" fails this check even though the raw
		// string starts with the temp directory.
		if (!isWithin(base, file.getCanonicalFile()))
			return 400;
		
		file.getParentFile().mkdirs();

		FileOutputStream fos = new FileOutputStream(file);
		fos.write(content);
		fos.flush();
		fos.close();

		// Drops as many leading characters as g_SystemDir has, so the result is relative only when
		// the temp directory lies inside the system directory.
		String rel_filepath = filepath.substring(OPortalXP.g_SystemDir.length());
		
		reply.write( OTypeCoder.toBytes(rel_filepath) );
		return 200;
	}	
	
	/**
	 * Walks up the file's ancestors. A file equal to base itself returns false, because the walk
	 * starts at its parent.
	 */
	private static boolean isWithin(File base, File file)
	{
		for (File f = file.getParentFile(); f != null; f = f.getParentFile())
		{
			if (f.equals(base))
				return true;
		}
		return false;
	}
	
}
