/*
 * Produces a Windows executable by writing a batch script that runs the launch4jc console tool on
 * a configuration file and copies the resulting EXE into a per-user bin directory. The constructor
 * lets XML attributes override the tool root, configuration and output EXE paths, and build()
 * writes the script and then runs it.
 */
package com.jalladex.builder;

import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileWriter;

public class OLaunch4JEXEBuilder extends OBuilder {
    
    String m_Launch4JRoot = "c:\\numsci\\rsrc\\com\\numberdesk\\installer\\launch4j";
    String m_Config = "c:\\numsci\\src\\com\\syrarel\\installer\\SyrarelInstaller\\SyrarelInstallerL4J.xml";
    String m_OutputEXE = "c:\\numsci\\src\\com\\syrarel\\installer\\SyrarelInstaller\\dist\\SyrarelInstaller.exe";
    
    String m_ConfigName;
    
    String m_UserHome = System.getProperty("user.home");
    String m_BuildDir = m_UserHome+"/AppData/Local/Syrarel/build";
    String m_OutputBinDir = m_UserHome+"/AppData/Local/Numberdesk/code/current/bin/x86";
    
    /**
     * A null cursor keeps every default.
     */
    public OLaunch4JEXEBuilder(XMLCursor exebuilder)throws Exception{
    
        if(exebuilder!=null){
            
            String luanch4jroot = exebuilder.getAttributeStringValue("Launch4JRoot");
            if(luanch4jroot!=null)
                m_Launch4JRoot = luanch4jroot;
            
            String config = exebuilder.getAttributeStringValue("Config");
            if(config!=null)
                m_Config = config;
            
            String outputexe = exebuilder.getAttributeStringValue("OutputEXE");
            if(outputexe!=null)
                m_OutputEXE = outputexe;
        }
            
        File fconfig = new File(m_Config);
        // The configuration's file name, such as SyrarelInstallerL4J.xml, names the script
        // buildl4j_SyrarelInstallerL4J.xml.bat, so different configurations get separate scripts.
        m_ConfigName = fconfig.getName();
    }
    
    @Override
    public void build()throws Exception{
        
        // The script is written into m_BuildDir, which must already exist; m_OutputBinDir is
        // created before the script runs so that its copy step has a target.
        FileWriter writer = new FileWriter(m_BuildDir+"/buildl4j_"+m_ConfigName+".bat");
        writer.write("\""+m_Launch4JRoot+"/launch4jc.exe\" \""+m_Config+"\" \r\n");
        writer.write("copy /Y \""+m_OutputEXE+"\" \""+m_OutputBinDir+"/\"\r\n");
        writer.write("exit\r\n");
        writer.close();
        
        File d = new File(m_OutputBinDir);
        d.mkdirs();
        
        String[] cmds = new String[1];
        cmds[0] = "\""+m_BuildDir+"/buildl4j_"+m_ConfigName+".bat"+"\"";
        
        String reply = doShellCommand(cmds);
        
        System.out.println(reply);
    }
}
