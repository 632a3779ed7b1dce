/*
 * Reads, writes and deletes per-product XML configuration files at the deploy directory plus
 * "config/<product>.xml". The directory is joined by plain concatenation, so it must end with a
 * separator. Text loading goes through ResourceManager, while loadConfig parses with ODOM and
 * returns a cursor.
 */
package com.welrovex.system;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ConfigManager {

	public static String loadConfigAsText(String product) throws Exception {
		String lanvitec = OPortalXP.getDeployDir();
		String filename = lanvitec + "config/" + product + ".xml";
		return ResourceManager.getSystemInstance().getFileAsText(filename);
	}

	public static XMLCursor loadConfig(String product) throws Exception {
		String lanvitec = OPortalXP.getDeployDir();
		String filename = lanvitec + "config/" + product + ".xml";
		
		File file = new File(filename);
		// A missing file yields null rather than an exception, so callers must check.
		if (!file.exists()) return null;
		
		FileReader freader = new FileReader(file);
		ODOM dom = new ODOM();
		dom.load(freader);	
		return dom.newCursor();
	}
	
	public static void saveConfig(String product, String xml) throws Exception {
		String lanvitec = OPortalXP.getDeployDir();
		String filename = lanvitec + "config/" + product + ".xml";
		
		// FileWriter replaces any existing file and writes in the platform default charset.
		FileWriter fwriter = new FileWriter(filename);
		fwriter.write(xml);
		fwriter.flush();
		fwriter.close();
	}
	
	public static void deleteConfig(String product) throws Exception {
		String lanvitec = OPortalXP.getDeployDir();
		String filename = lanvitec + "config/" + product + ".xml";
		File f = new File(filename);
		// The boolean from File.delete is ignored, so a missing file or a failed delete raises no
		// error.
		f.delete();
	}
}
