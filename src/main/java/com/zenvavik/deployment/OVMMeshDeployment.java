package com.zenvavik.deployment;

import com.welrovex.client.OTypeCoder;
import com.welrovex.deployment.IDeployment;
import com.welrovex.system.ConfigManager;
import com.welrovex.system.OException;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.WebClient;

import java.io.FileWriter;

/**
 * This class implements the deployment contract for the zenvavik
 * integration artifacts.
 * 
 */
public class OVMMeshDeployment implements IDeployment {

    /**
     * Used as both the config store key and the base name of the settings file.
     */
    public static final String SZ_zenvavik = "zenvavik";

    public static OVMMeshDeployment g_Instance = null;
    
    public static OVMMeshDeployment getInstance() {
        
        if(g_Instance == null) {
            g_Instance = new OVMMeshDeployment();
        }
        
        return g_Instance;
    }
    
    int m_Stage = 0;
    boolean m_Autostart = true;
    
    /**
     * Each failing step overwrites this with its exception XML. Successful calls never reset it,
     * so it keeps the most recent failure.
     */
    String m_LastStatusXML = "<status type='OK'/>";
 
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
        
            // This uses the same key as importSettings, so whichever import runs last decides the
            // stored config.
            ConfigManager.saveConfig(SZ_zenvavik, text);
            
            return true;
        } catch(Exception e) {
            m_LastStatusXML = OException.toXML(e);
            return false;
        }
    
    }

    @Override    
    public boolean importSettings(String settingsdir) {

        try {
            // settingsdir is joined without a separator, so it must end with one. For example,
            // "conf/" gives "conf/zenvavik.xml".
            String text = ResourceManager.getSystemInstance().getFileAsText(settingsdir + SZ_zenvavik + ".xml");
            ConfigManager.saveConfig(SZ_zenvavik, text);
            return true;
        } catch (Exception e) {
            m_LastStatusXML = OException.toXML(e);
            return false;
        }
    }

    @Override
    public boolean install() {
        
        /* TODO: add functionality for installing prerequisites (runtime, headers, 3rd party libs) */
        
        return true;
    }

    @Override
    public boolean importState(String statedir) {
        
        try {
            // If reading throws, the call fails and its status is recorded.
            ResourceManager.getSystemInstance().getFileAsText(statedir + "OVMMeshRuntime.xml");
            
            /* TODO: finish functionality for importing runtime state */
            return true;
        } catch (Exception e) {
            m_LastStatusXML = OException.toXML(e);
            return false;
        }
        
    }
    
    @Override
    public boolean start() {
        
        /* TODO: add functionality for starting all artifact runtime */
        
        return true;
        
    }

    @Override
    public boolean stop() {
     
        /* TODO: add functionality for stopping all artifact runtime */
        
        return true;
        
    }

    @Override
    public boolean exportState(String statedir) {
        
        try {
            
            /* TODO: add functionality for exporting runtime state */

            FileWriter writer = new FileWriter(statedir + "OVMMeshRuntime.xml");
            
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
            // write out the zenvavik settings
            String settings = ConfigManager.loadConfigAsText(SZ_zenvavik);

            // This is the same file name importSettings reads, so exported settings can be
            // imported back.
            FileWriter writer = new FileWriter(settingsdir + SZ_zenvavik + ".xml");
            writer.write(settings);
            writer.flush();
            writer.close();
            
            return true;
        } catch (Exception e) {
            m_LastStatusXML = OException.toXML(e);
        }
        
        return false;
    }

    @Override
    public boolean uninstall() {
        
        try {
            // Removes the config that the import methods saved under SZ_zenvavik.
            ConfigManager.deleteConfig(SZ_zenvavik);
        } catch(Exception e) {
            this.m_LastStatusXML = OException.toXML(e);
            return false;
        }
        
        /* TODO: add functionality for uninstalling all artifact runtime */
        return true;
    }

    @Override
    public String getLastStatusXML() {
        return m_LastStatusXML;
    }    
}
