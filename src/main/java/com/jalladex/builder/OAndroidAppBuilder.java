package com.jalladex.builder;

import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileWriter;

/**
 * Builds an Android project with its Gradle wrapper through a generated batch file, then copies
 * the APKs it made into the bin directory.
 */
public class OAndroidAppBuilder extends OBuilder {
    
    private String m_Project = "C:\\numsci\\src\\com\\numberdesk\\sdk\\lang\\android\\NumberDroid";
    
    private String m_Task = "assembleRelease";
    
    private String m_ProjectName;
    
    private String m_OutputDir;
    
    private String m_UserHome = System.getProperty("user.home");
    
    private String m_BuildDir;
    
    private String m_OutputBinDir;
    
    /**
     * A null cursor keeps every default. The build and bin paths derive from user.home.
     */
    public OAndroidAppBuilder(XMLCursor appbuilder)throws Exception{
        
        m_BuildDir = m_UserHome+"\\AppData\\Local\\Numberdesk\\build";
        
        m_OutputBinDir = m_UserHome+"\\AppData\\Local\\Numberdesk\\code\\current\\bin\\android";
        
        if(appbuilder!=null){
            
            String project = appbuilder.getAttributeStringValue("Project");
            if(project!=null)
                m_Project = project;

            String task = appbuilder.getAttributeStringValue("Task");
            if(task!=null)
                m_Task = task;
        }
        
        File fproject = new File(m_Project);
        m_ProjectName = fproject.getName();
        
        m_OutputDir = m_Project+"\\build\\outputs\\apk";
    }
    
    @Override
    public void build()throws Exception{
        
        FileWriter writer = new FileWriter(m_BuildDir+"/buildapk_"+m_ProjectName+".bat");
        
        writer.write("cd /d \""+m_Project+"\"\r\n");
        writer.write("call gradlew.bat "+m_Task+"\r\n");
        writer.write("copy /Y \""+m_OutputDir+"\\*.apk\" \""+m_OutputBinDir+"\"\r\n");
        writer.write("exit\r\n");
        writer.close();
        
        File d = new File(m_OutputBinDir);
        d.mkdirs();
        
        String[] cmds = new String[1];
        
        cmds[0] = "\""+m_BuildDir+"/buildapk_"+m_ProjectName+".bat"+"\"";
        
        String buildout = doShellCommand(cmds);
        
        System.out.println(buildout);
    }
}
