/*
 * Manages the lifecycle of the "belbera" component. Its configuration text is stored under that
 * name through ConfigManager, runtime state moves between OBelberaRuntime and an
 * OBelberaRuntime.xml file, and start and stop are passed to the shared runtime. Each method that
 * catches an exception returns false and records that exception as XML in m_LastStatusXML, so
 * callers test the boolean and then read getLastStatusXML. One shared instance is reached through
 * getInstance.
 */
package com.belbera.deployment;

import com.belbera.common.OBelberaRuntime;
import com.welrovex.client.OTypeCoder;
import com.welrovex.deployment.IDeployment;
import com.welrovex.system.ConfigManager;
import com.welrovex.system.OException;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.WebClient;
import com.welrovex.xml.XMLCursor;

import java.io.FileWriter;

//-----------------------------------------------------------------------------------------
public class OBelberaDeployment implements IDeployment
{

	public static final String SZ_belbera = "belbera";
	
	/**
	 * Creates the shared instance on the first call, which reads the stored Stage once; later
	 * calls return that same object.
	 */
	public static OBelberaDeployment getInstance()
	{
		if ( g_Instance == null )
			g_Instance = new OBelberaDeployment();
		return g_Instance;
	}
	
	/**
	 * Stays 0 until the stored Stage is read; after that only start (2) and stop (1) change it.
	 */
	int m_Stage = 0; // 1:stopped -> 2:started
	boolean m_Autostart = true;
	/**
	 * Only failures overwrite this, and a later success does not reset it, so it holds the most
	 * recent error.
	 */
	String m_LastStatusXML = "<status type='OK'/>";
	
	public OBelberaDeployment()
	{
		try
		{
			XMLCursor config = ConfigManager.loadConfig(OBelberaDeployment.SZ_belbera);
			// If the config cannot be loaded or Stage is not an integer, the exception is
			// swallowed and m_Stage stays 0.
			m_Stage = Integer.parseInt(config.getAttributeStringValue("Stage"));
		}
		catch ( Exception ee )
		{}
	}
	
	public int getStage() { return m_Stage; }
	public boolean isAutostart() { return m_Autostart; }
	
	public boolean importConfig(String configurl)
	{
		try
		{
			byte[] content = WebClient.getRequest(configurl);
			String text = OTypeCoder.toString(content);
			ConfigManager.saveConfig(OBelberaDeployment.SZ_belbera,text);
			return true;
		}
		catch ( Exception ee ) { m_LastStatusXML = OException.toXML(ee); }
		return false;		
	}
	
	public boolean importSettings(String settingsdir)
	{
		try
		{
			// The directory is joined by plain concatenation, so it must end with a separator:
			// "conf/" gives "conf/belbera.xml", but "conf" gives "confbelbera.xml".
			String text = ResourceManager.getSystemInstance().getFileAsText(settingsdir+"belbera.xml");
			ConfigManager.saveConfig(OBelberaDeployment.SZ_belbera,text);
			return true;
		}
		catch ( Exception ee ) { m_LastStatusXML = OException.toXML(ee); }
		return false;		
	}
	
	public boolean install()
	{
		return true;
	}
	
	public boolean importState(String statedir)
	{
		try
		{
			String state = ResourceManager.getSystemInstance().getFileAsText(statedir+"OBelberaRuntime.xml");
			OBelberaRuntime.getInstance().loadState(state);
			return true;
		}
		catch ( Exception ee ) { m_LastStatusXML = OException.toXML(ee); }
		return false;		
	}
	
	/**
	 * Starts the runtime only if it is not running, and returns false only when that start fails;
	 * m_Stage changes only when a start actually happens.
	 */
	public boolean start()
	{
		if ( !OBelberaRuntime.getInstance().isStarted() )
		{
			OBelberaRuntime.getInstance().start();
			// The runtime is asked again after start, so a start that leaves it stopped returns
			// false and leaves m_Stage unchanged.
			if ( !OBelberaRuntime.getInstance().isStarted() )
				return false;
			
			m_Stage = 2;
		}
		return true;
	}

	public boolean stop()
	{
		// When the runtime is not running this is a no-op that still returns true.
		if ( OBelberaRuntime.getInstance().isStarted() )
		{
			OBelberaRuntime.getInstance().stop();
			m_Stage = 1;
		}
		return true;
	}
	
	public boolean exportState(String statedir)
	{
		try
		{
			String state = OBelberaRuntime.getInstance().saveState();
			// As with the settings path, statedir must end with a separator.
			FileWriter writer = new FileWriter(statedir+"OBelberaRuntime.xml");
			writer.write(state);
			writer.flush();
			writer.close();
			return true;
		}
		catch ( Exception ee ) { m_LastStatusXML = OException.toXML(ee); }
		return false;		
	}
	
	/**
	 * A failure is printed, stored as XML for getLastStatusXML() and returns false.
	 */
	public boolean exportSettings(String settingsdir)
	{
		try
		{
			String settings = ConfigManager.loadConfigAsText(OBelberaDeployment.SZ_belbera);
			FileWriter writer = new FileWriter(settingsdir+"belbera.xml");
			writer.write(settings);
			writer.flush();
			writer.close();
			return true;
		}
		catch ( Exception ee ) 
		{ 
			ee.printStackTrace();  
			m_LastStatusXML = OException.toXML(ee);
		}
		return false;		
	}
	
	public boolean uninstall()
	{
		try
		{
			ConfigManager.deleteConfig(OBelberaDeployment.SZ_belbera);
			return true;
		}
		catch ( Exception ee ) { m_LastStatusXML = OException.toXML(ee); }
		return false;		
	}
	
	public String getLastStatusXML() { return m_LastStatusXML; }
	
	
	public static OBelberaDeployment g_Instance = null;
}
//-----------------------------------------------------------------------------------------
