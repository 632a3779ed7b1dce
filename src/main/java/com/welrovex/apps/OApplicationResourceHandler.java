/*
 * Copies the files listed in the meta/digests files of an application's pads and services into a
 * resource manager, skipping files whose digest has not changed. prepareResource walks pads with
 * the caller's ResourceManager and services with the system instance. Each digests line maps a
 * source path to a resource path, and outputResource reads the source file only when the manager
 * hands back a stream.
 */
package com.welrovex.apps;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.sync.OPublicationDescription;
import com.welrovex.system.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.OutputStream;

public class OApplicationResourceHandler
{
	OPublicationDescription m_PublicationDescription;
	
	public OApplicationResourceHandler(OPublicationDescription pubdesc)
	{
		m_PublicationDescription = pubdesc;
	}
	
	public void prepareResource(ResourceManager rsrcman) throws Exception
	{
		// Null pad or service arrays are treated as empty.
		String[] pads = m_PublicationDescription.getPads();
		if(pads != null) {
			for(int i = 0; i < pads.length; i++) preparePadResource(rsrcman, pads[i]);
		}
		
		String[] svcs = m_PublicationDescription.getSvcs();
		if(svcs != null) {
			for(int i = 0; i < svcs.length; i++) prepareSvcResource(svcs[i]);
		}
	}
	
	private void preparePadResource(ResourceManager rsrcman, String pad) throws Exception
	{
		File digests = new File(OPortalXP.g_SystemDir + "/" + pad + "/meta/digests");
		// A pad without a digests file contributes nothing.
		if(digests.exists() == false) return;
		LineNumberReader reader = new LineNumberReader(new FileReader(digests));
		String line = reader.readLine();
		while(line != null) {
			// Each line has the form path:digest; a line without a colon makes indexOf return -1
			// and substring throw, ending the whole preparation.
			int path_delim = line.indexOf(":");
			String pad_relative_path = line.substring(0, path_delim);
			String digest = line.substring(path_delim + 1).trim();
			String rsrc_relative_path = null;
			// For pad "p": "/rsrc/img/a.png" maps to "/img/a.png", "/lib/x.jar" to "/p/lib/x.jar",
			// and "/p.jar" to "/p.jar"; any other path is skipped.
			if(pad_relative_path.startsWith("/rsrc/")){
				rsrc_relative_path = pad_relative_path.substring(5);
				outputResource(rsrcman, pad, pad_relative_path, rsrc_relative_path, digest);
			}
			else if(pad_relative_path.startsWith("/lib/")){
			  rsrc_relative_path = "/" + pad + "/lib/" + pad_relative_path.substring(4);
			  outputResource(rsrcman, pad, pad_relative_path, rsrc_relative_path, digest);
			}
			else if(pad_relative_path.equals("/" + pad + ".jar")) {
			  rsrc_relative_path = "/" + pad + ".jar";
			  outputResource(rsrcman, pad, pad_relative_path, rsrc_relative_path, digest);
			}
			line = reader.readLine();
		}
		reader.close();
	}
	
	private void prepareSvcResource(String svc) throws Exception
	{
		File digests = new File(OPortalXP.g_SystemDir + "/" + svc + "/meta/digests");
		if(digests.exists() == false) return;
		LineNumberReader reader = new LineNumberReader(new FileReader(digests));
		String line = reader.readLine();
		// Service files go to the system resource manager, not the one passed to prepareResource.
		ResourceManager rsrcman = ResourceManager.getSystemInstance();
		while(line != null) {
			int path_delim = line.indexOf(":");
			String svc_relative_path = line.substring(0, path_delim);
			String digest = line.substring(path_delim + 1).trim();
			String rsrc_relative_path = null;
			// Service libraries and jars go under /protected: for service "s", "/lib/x.jar"
			// becomes "/protected/s/lib/x.jar" and "/s.jar" becomes "/protected/s/s.jar".
			if(svc_relative_path.startsWith("/rsrc/")){
				rsrc_relative_path = svc_relative_path.substring(5);
				outputResource(rsrcman, svc, svc_relative_path, rsrc_relative_path, digest); 
			}
			else if(svc_relative_path.startsWith("/lib/")){
			  rsrc_relative_path = "/protected/" + svc + "/lib/" + svc_relative_path.substring(4);
			  outputResource(rsrcman, svc, svc_relative_path, rsrc_relative_path, digest); 
			}
			else if(svc_relative_path.equals("/" + svc + ".jar")){
			  rsrc_relative_path = "/protected/" + svc + "/" + svc + ".jar";
			  outputResource(rsrcman, svc, svc_relative_path, rsrc_relative_path, digest); 
			}
			line = reader.readLine();
		}
		reader.close();
	}
	
	private void outputResource(ResourceManager rsrcman, String pad, String pad_relative_path, String rsrc_relative_path, String digest) throws Exception
	{		
		// With a null stream nothing is written and the source file is not read; the source is the
		// system directory plus pad name plus the path from the digests line.
		OutputStream output = rsrcman.getOutputStreamIfDifferent(rsrc_relative_path, digest);
		if(output != null){
			byte[] content = readFile(OPortalXP.g_SystemDir + "/" + pad + pad_relative_path);
			output.write(content);
			output.close();
		}
	}
	
	byte[] readFile(String filepath) throws Exception
	{
		File file = new File(filepath);
		long len = file.length();
		// The whole file is read into one array sized from its length, so that length must fit in
		// an int.
		byte[] pack_content = new byte[(int)len];
		FileInputStream fis = new FileInputStream(file);
		for(int readpos = 0; readpos < len; ) {
			// read may return fewer bytes than asked, so the loop continues from readpos until len
			// bytes are in.
			int chunksize = fis.read(pack_content, readpos, (int)(len-readpos));
			if(chunksize > 0) readpos += chunksize;
		}
		fis.close();
		return pack_content;
	}
}
