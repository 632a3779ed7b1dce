/*
 * Drives the runtime's deployment lifecycle through the IDeployment methods. Config text from a
 * URL or a settings directory is saved in ConfigManager under the key "pelmevik", and
 * exportSettings and uninstall reuse that key. Runtime state moves through a file named
 * OPelmeVikRuntime.xml in a given directory, and start and stop update m_Stage. A failing method
 * returns false and keeps the exception as XML for getLastStatusXML.
 */
package com.pelmevik.deployment;

import com.welrovex.client.OTypeCoder;
import com.welrovex.deployment.IDeployment;
import com.welrovex.system.ConfigManager;
import com.welrovex.system.OException;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.WebClient;
import com.pelmevik.common.OPelmeVikRuntime;

public class OPelmeVikDeployment implements IDeployment
{
	public static OPelmeVikDeployment getInstance()
	{
		if (g_Instance==null)
		{
			g_Instance = new OPelmeVikDeployment();
		}
		return g_Instance;
	}

	public OPelmeVikDeployment()
	{
		// As OBelberaDeployment: the saved config's Stage, or 0 when there is none.
		try
		{
			m_Stage = Integer.parseInt(ConfigManager.loadConfig(SZ_pelmevik).getAttributeStringValue("Stage"));
		}
		catch(Exception e)
		{}
	}

	@Override
	public int getStage()
	{
		return m_Stage;
	}

	@Override
	public boolean isAutostart()
	{
		return m_Autostart;
	}

	@Override
	public boolean importConfig(String configurl)
	{
		try
		{
			byte[] content = WebClient.getRequest(configurl);
			String text = OTypeCoder.toString(content);
			// Stored under the "pelmevik" key, the same key that importSettings,
			// exportSettings and uninstall use.
			ConfigManager.saveConfig(SZ_pelmevik,text);
			return true;
		}
		catch(Exception e)
		{
			// Only failures write m_LastStatusXML, and later successful calls do not reset it, so
			// getLastStatusXML reports the most recent error from any method.
			m_LastStatusXML = OException.toXML(e);
		}
		return false;
	}

	@Override
	public boolean importSettings(String settingsdir)
	{
		try
		{
			// settingsdir is joined as is, so it must end with a separator: "cfg/" gives
			// "cfg/pelmevik.xml".
			String text = ResourceManager.getSystemInstance().getFileAsText(settingsdir+SZ_pelmevik+".xml");
			ConfigManager.saveConfig(SZ_pelmevik,text);
			return true;
		}
		catch(Exception e)
		{
			m_LastStatusXML = OException.toXML(e);
		}
		return false;
	}

	@Override
	public boolean install()
	{
		return true;
	}

	@Override
	public boolean importState(String statedir)
	{
		try
		{
			// The file name matches the one exportState writes, so state exported into a directory
			// can be imported from that same directory.
			String state = ResourceManager.getSystemInstance().getFileAsText(statedir+"OPelmeVikRuntime.xml");
			// The state is loaded into a stopped runtime.
			boolean started = OPelmeVikRuntime.getInstance().isStarted();
			if (started) stop();
			try
			{
				OPelmeVikRuntime.getInstance().loadState(state);
			}
			finally
			{
				// This runs even when loadState throws, so a runtime that was running is restarted
				// either way. The exception then reaches the outer catch and the method returns
				// false.
				if (started) start();
			}
			return true;
		}
		catch(Exception e)
		{
			m_LastStatusXML = OException.toXML(e);
		}
		return false;
	}

	@Override
	public boolean start()
	{
		// Starts only when not already running, so repeated calls are harmless. This returns
		// false when the runtime failed to start.
		if (OPelmeVikRuntime.getInstance().isStarted()==false)
		{
			OPelmeVikRuntime.getInstance().start();
			if (OPelmeVikRuntime.getInstance().isStarted()==false)
				return false;
			// Stage 2 is set only when this call actually brought the runtime up; a runtime that
			// was already running leaves m_Stage as it was.
			m_Stage = 2;
		}
		return true;
	}

	@Override
	public boolean stop()
	{
		if (OPelmeVikRuntime.getInstance().isStarted()==true)
		{
			OPelmeVikRuntime.getInstance().stop();
			// Stopping a runtime that is already stopped changes neither the runtime nor m_Stage,
			// and still returns true.
			m_Stage = 1;
		}
		return true;
	}

	@Override
	public boolean exportState(String statedir)
	{
		try
		{
			String state = OPelmeVikRuntime.getInstance().saveState();
			java.io.FileWriter writer = new java.io.FileWriter(statedir+"OPelmeVikRuntime.xml");
			writer.write(state);
			writer.flush();
			writer.close();
			return true;
		}
		catch(Exception e)
		{
			m_LastStatusXML = OException.toXML(e);
		}
		return false;
	}

	@Override
	public boolean exportSettings(String settingsdir)
	{
		try
		{
			String settings = ConfigManager.loadConfigAsText(SZ_pelmevik);
			// Uses the file name importSettings reads, so a settings directory written here can be
			// imported again.
			java.io.FileWriter writer = new java.io.FileWriter(settingsdir+SZ_pelmevik+".xml");
			writer.write(settings);
			writer.flush();
			writer.close();
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			m_LastStatusXML = OException.toXML(e);
		}
		return false;
	}

	@Override
	public boolean uninstall()
	{
		try
		{
			// Only the saved config is deleted; the runtime stays started or stopped as it was.
			ConfigManager.deleteConfig(SZ_pelmevik);
			return true;
		}
		catch(Exception e)
		{
			m_LastStatusXML = OException.toXML(e);
		}
		return false;
	}

	@Override
	public String getLastStatusXML()
	{
		return m_LastStatusXML;
	}

	/**
	 * 0 until a saved Stage is read, 2 after start brings the runtime up, and 1 after stop.
	 */
	int m_Stage = 0;
	boolean m_Autostart = true;
	String m_LastStatusXML = "<status type='OK'/>";

	public static OPelmeVikDeployment g_Instance;

	public static final String SZ_pelmevik = "pelmevik";

}
