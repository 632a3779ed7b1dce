/*
 * Singleton deployment handler for the configuration kept in ConfigManager under the "calvanex"
 * key. importConfig fetches that text from a URL, and importSettings reads it from calvanex.xml in
 * a directory. exportSettings writes it back to that file, and uninstall deletes it. Each method
 * with a try block catches any exception, keeps its XML form in m_LastStatusXML and returns false,
 * so a caller checks the boolean and then reads getLastStatusXML. A later success does not reset
 * that status.
 */
package com.calvanex.deployment;

import com.welrovex.client.OTypeCoder;
import com.welrovex.deployment.IDeployment;
import com.welrovex.system.ConfigManager;
import com.welrovex.system.OException;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.WebClient;

import java.io.FileWriter;

public class OCalvaNexDeployment implements IDeployment
{
    public final static String SZ_calvanex = "calvanex";
    public static OCalvaNexDeployment getInstance()
    {
        // Created on the first call and reused after that.
        if(g_Instance == null)
            g_Instance = new OCalvaNexDeployment();
        return g_Instance;
    }
    public static OCalvaNexDeployment g_Instance = null;
    /**
     * Reported by getStage; OCalvaNexPortalListener calls stop only when this is 2.
     */
    int m_Stage = 0;
    public int getStage()
    {
        return m_Stage;
    }
    
    /**
     * True, so OCalvaNexPortalListener calls start before the portal's services initialise.
     */
    boolean m_Autostart = true;
    public boolean isAutostart()
    {
        return m_Autostart;
    }
    
    public boolean install()
    {
        return true;
    }

    public boolean importConfig(String configurl)
    {
        try
        {
            byte[] config = WebClient.getRequest(configurl);
            // Turns the fetched bytes into the text that is stored as the config.
            String text = OTypeCoder.toString(config);
            ConfigManager.saveConfig(SZ_calvanex, text);
            return true;
        }
        catch(Exception ex)
        {
            m_LastStatusXML = OException.toXML(ex);
            return false;
        }
    }

    public boolean importState(String statedir)
    {
        try
        {
            ResourceManager.getSystemInstance().getFileAsText(statedir + "OCalvaNexRuntime.xml");
            return true;
        }
        catch(Exception ex)
        {
            m_LastStatusXML = OException.toXML(ex);
            return false;
        }
    }

    public boolean importSettings(String settingsdir)
    {
        try
        {
            // The directory is joined by plain concatenation, so it must end with a separator:
            // "/opt/cfg/" gives "/opt/cfg/calvanex.xml", while "/opt/cfg" gives
            // "/opt/cfgcalvanex.xml".
            String text = ResourceManager.getSystemInstance().getFileAsText(settingsdir + "calvanex.xml");
            ConfigManager.saveConfig(SZ_calvanex, text);
            return true;
        }
        catch(Exception ex)
        {
            m_LastStatusXML = OException.toXML(ex);
            return false;
        }
    }

    public boolean start()
    {
        return true;
    }

    public boolean stop()
    {
        return true;
    }

    public boolean uninstall()
    {
        try
        {
            ConfigManager.deleteConfig(SZ_calvanex);
            return true;
        }
        catch(Exception ex)
        {
            m_LastStatusXML = OException.toXML(ex);
            return false;
        }
    }

    public boolean exportState(String statedir)
    {
        try
        {
            FileWriter writer = new FileWriter(statedir + "OCalvaNexRuntime.xml");
            writer.flush();
            writer.close();
            return true;
        }
        catch(Exception ex)
        {
            m_LastStatusXML = OException.toXML(ex);
            return false;
        }
    }

    public boolean exportSettings(String settingsdir)
    {
        try
        {
            // The stored text is read before the FileWriter is created, so a load failure leaves
            // the file untouched.
            String config = ConfigManager.loadConfigAsText(SZ_calvanex);
            FileWriter writer = new FileWriter(settingsdir + "calvanex.xml");
            writer.write(config);
            writer.flush();
            writer.close();
            return true;
        }
        catch(Exception ex)
        {
            m_LastStatusXML = OException.toXML(ex);
            return false;
        }
    }

    /**
     * Starts as an OK status and afterwards holds the most recent exception.
     */
    String m_LastStatusXML = "<status type='OK'/>";
    public String getLastStatusXML()
    {
        return m_LastStatusXML;
    }

}
