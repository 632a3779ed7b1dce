/*
 * Implements the deployment lifecycle for the "solleren" component. It imports config from a URL
 * or a settings folder, imports and exports runtime state, and starts and stops the
 * OSolleRenRuntime singleton. m_Stage comes from the config's Stage attribute at construction,
 * becomes 2 after a successful start and 1 after a stop. OSolleRenPortalListener reads it to
 * decide on autostart and shutdown. Each operation returns false on failure and keeps the
 * exception as XML for getLastStatusXML.
 */
package com.solleren.deployment;

import com.welrovex.client.OTypeCoder;
import com.welrovex.deployment.IDeployment;
import com.welrovex.system.ConfigManager;
import com.welrovex.system.OException;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.WebClient;
import com.welrovex.xml.XMLCursor;
import com.solleren.common.OSolleRenRuntime;

import java.io.FileWriter;

public class OSolleRenDeployment implements IDeployment {
	
	/**
	 * Config name and settings file stem, e.g. "solleren" gives "solleren.xml".
	 */
	public static final String SZ_solleren = "solleren";
	
	public static OSolleRenDeployment g_Instance = null;
	
	public static OSolleRenDeployment getInstance() {
		if (g_Instance == null) {
			g_Instance = new OSolleRenDeployment();
		}
		
		return g_Instance;
	}
	
	int m_Stage = 0;
	boolean m_Autostart = true;
	/**
	 * Only failures overwrite this, so after a later success it still holds the last error.
	 */
	String m_LastStatusXML = "<status type='OK'/>";
	
	public OSolleRenDeployment() {
		try {
			XMLCursor config = ConfigManager.loadConfig(SZ_solleren);
			// A missing config or a non-numeric Stage leaves the stage at 0.
			m_Stage = Integer.parseInt(config.getAttributeStringValue("Stage"));
		} catch (Exception e) {
		}
	}
	
	@Override
	public int getStage() {
		return m_Stage;
	}
	
	@Override
	public boolean isAutostart() {
		return m_Autostart;
	}
	
	@Override
	public boolean importConfig(String configurl) {
		try {
			byte[] content = WebClient.getRequest(configurl);
			String text = OTypeCoder.toString(content);
			ConfigManager.saveConfig(SZ_solleren, text);
			return true;
		} catch (Exception e) {
			m_LastStatusXML = OException.toXML(e);
			return false;
		}
	}
	
	@Override
	public boolean importSettings(String settingsdir) {
		try {
			// settingsdir is joined without a separator, so it needs a trailing one: "/cfg/" gives
			// "/cfg/solleren.xml".
			String text = ResourceManager.getSystemInstance().getFileAsText(settingsdir + SZ_solleren + ".xml");
			ConfigManager.saveConfig(SZ_solleren, text);
			return true;
		} catch (Exception e) {
			m_LastStatusXML = OException.toXML(e);
			return false;
		}
	}
	
	@Override
	public boolean install() {
		return true;
	}
	
	@Override
	public boolean importState(String statedir) {
		try {
			// statedir, like settingsdir, is joined without a separator. exportState writes a file
			// of the same name.
			String state = ResourceManager.getSystemInstance().getFileAsText(statedir + "OSolleRenRuntime.xml");
			OSolleRenRuntime.getInstance().loadState(state);
			return true;
		} catch (Exception e) {
			m_LastStatusXML = OException.toXML(e);
			return false;
		}
	}
	
	@Override
	public boolean start() {
		if (!OSolleRenRuntime.getInstance().isStarted()) {
			OSolleRenRuntime.getInstance().start();
			// The runtime catches its own start errors, so its started flag is the only sign of
			// failure; the stage then stays unchanged.
			if (!OSolleRenRuntime.getInstance().isStarted())
				return false;
			m_Stage = 2;
		}
		
		return true;
	}
	
	@Override
	public boolean stop() {
		// Stopping when not started does nothing and still returns true.
		if (OSolleRenRuntime.getInstance().isStarted()) {
			OSolleRenRuntime.getInstance().stop();
			m_Stage = 1;
		}
		
		return true;
	}
	
	@Override
	public boolean exportState(String statedir) {
		try {
			// Before the runtime has started, saveState fails on its unset managers. That ends
			// here as false, with the error recorded.
			String state = OSolleRenRuntime.getInstance().saveState();
			FileWriter writer = new FileWriter(statedir + "OSolleRenRuntime.xml");
			writer.write(state);
			writer.flush();
			writer.close();
			return true;
		} catch (Exception e) {
			m_LastStatusXML = OException.toXML(e);
			return false;
		}
	}
	
	@Override
	public boolean exportSettings(String settingsdir) {
		try {
			String settings = ConfigManager.loadConfigAsText(SZ_solleren);
			FileWriter writer = new FileWriter(settingsdir + SZ_solleren + ".xml");
			writer.write(settings);
			writer.flush();
			writer.close();
			return true;
		} catch (Exception e) {
			m_LastStatusXML = OException.toXML(e);
			return false;
		}
	}
	
	@Override
	public boolean uninstall() {
		try {
			ConfigManager.deleteConfig(SZ_solleren);
			return true;
		} catch (Exception e) {
			m_LastStatusXML = OException.toXML(e);
			return false;
		}
	}
	
	@Override
	public String getLastStatusXML() {
		return m_LastStatusXML;
	}
	
}
