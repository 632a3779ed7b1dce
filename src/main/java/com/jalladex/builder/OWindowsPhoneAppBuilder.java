/*
 * Builds a Visual Studio solution with MSBuild through a generated batch script. The constructor
 * sets the per-user build and output-bin directories and takes optional MSBuildRoot, Solution,
 * Configuration and Platform attributes. Only then does it derive the MSBuild executable and the
 * solution file name, so overrides are reflected in both. build() writes the MSBuild command with
 * its Configuration and Platform properties, then one copy command per name in m_Outputs, then
 * exit, and runs the script.
 */
package com.jalladex.builder;

import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class OWindowsPhoneAppBuilder extends OBuilder {
    
    private String m_MSBuildRoot = "c:\\program files (x86)\\MSBuild\\12.0";
    
    private String m_MSBuild;
    
    private String m_Solution = "C:\\numsci\\src\\com\\numberdesk\\sdk\\lang\\cs\\NumberPhone\\NumberPhone.sln";
    
    private String m_Configuration = "Release";
    
    private String m_Platform = "win32";
    
    private String m_SolutionName;
    
    private String m_OutputDir;
    
    private String m_UserHome = System.getProperty("user.home");
    
    private String m_BuildDir;
    
    private ArrayList<String> m_Outputs = new ArrayList<String>();
    
    private String m_OutputBinDir;
    
    public OWindowsPhoneAppBuilder(XMLCursor appbuilder)throws Exception{
        
        m_BuildDir = m_UserHome+"\\AppData\\Local\\Numberdesk\\build";
        
        m_OutputBinDir = m_UserHome+"\\AppData\\Local\\Numberdesk\\code\\current\\bin\\x86";
        
        if(appbuilder!=null){
            
            String msbuildroot = appbuilder.getAttributeStringValue("MSBuildRoot");
            if(msbuildroot!=null)
                m_MSBuildRoot = msbuildroot;

            String solution = appbuilder.getAttributeStringValue("Solution");
            if(solution!=null)
                m_Solution = solution;

            String configuration = appbuilder.getAttributeStringValue("Configuration");
            if(configuration!=null)
                m_Configuration = configuration;

            String platform = appbuilder.getAttributeStringValue("Platform");
            if(platform!=null)
                m_Platform = platform;
        }
        
        // Built after the attributes are applied, so MSBuildRoot="D:\MSB" yields
        // D:\MSB\bin\MSBuild.exe.
        m_MSBuild = m_MSBuildRoot+"\\bin\\MSBuild.exe";
        
        File fsolution = new File(m_Solution);
        // The solution's file name, such as NumberPhone.sln, names the script
        // buildsln_NumberPhone.sln.bat, so each solution gets its own script.
        m_SolutionName = fsolution.getName();
        
        File foutputdir = new File(fsolution,m_Configuration);
        m_OutputDir = foutputdir.getAbsolutePath();
    }
    
    @Override
    public void build()throws Exception{
        
        // Opening the script requires m_BuildDir to exist already; a previous script with the same
        // name is overwritten.
        FileWriter writer = new FileWriter(m_BuildDir+"/buildsln_"+m_SolutionName+".bat");
        
        writer.write("\""+m_MSBuild+"\" \""+m_Solution+"\" /p:Configuration=\""+m_Configuration+"\" /p:Platform=\""+m_Platform+"\"\r\n");
        
        for(int i=0;i<m_Outputs.size();i++){
            writer.write("copy /Y \""+m_OutputDir+"/"+m_Outputs.get(i)+" \""+m_OutputBinDir+"\"\r\n");
        }
        
        writer.write("exit\r\n");
        writer.close();
        
        String[] cmds = new String[1];
        
        // Quoting the script path keeps a user home with spaces from being split into several
        // arguments.
        cmds[0] = "\""+m_BuildDir+"/buildsln_"+m_SolutionName+".bat"+"\"";
        
        String buildout = doShellCommand(cmds);
        
        System.out.println(buildout);
    }
}
