/*
 * Reads a project file from a source directory to find the folder that project publishes to.
 * main() loads an XML configuration, taken from the first argument or a default path, and passes a
 * cursor on it to the constructor, which reads optional ProjectName and SrcDir attributes. build()
 * scans the project file line by line for the first line mentioning publishPath and extracts
 * m_OutputDir from it.
 */
package com.jalladex.builder;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;

public class OMobiriseWebsiteBuilder extends OBuilder {
    
    private String m_ProjectName = "project.mobirise";
    
    private String m_SrcDir = "c:\\mobirise";
    
    private String m_OutputDir;
    
    private String m_BuildDir;
    
    public static void main(String[] args) {
        
        String config = "C:\\deployspot.dev\\config\\mobirisebuilder.xml";
        
        if(args.length>0)
            config = args[0];
         
        try{
            ODOM dom = new ODOM();
            FileReader reader = new FileReader(config);
            dom.load(reader);
            OMobiriseWebsiteBuilder builder = new OMobiriseWebsiteBuilder(dom.newCursor());
            builder.build();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public OMobiriseWebsiteBuilder(XMLCursor builder)throws Exception{
        
        String projectname = builder.getAttributeStringValue("ProjectName");
        if(projectname!=null)
            m_ProjectName = projectname;
        
        String srcdir = builder.getAttributeStringValue("SrcDir");
        if(srcdir!=null)
            m_SrcDir = srcdir;
    }
    
    @Override
    public void build()throws Exception{
                
        File projectfile = new File(m_SrcDir+File.separator+m_ProjectName);
        
        LineNumberReader reader = new LineNumberReader(new FileReader(projectfile));
        
        String line = reader.readLine();
        
        // Stops at the first matching line; reaching the end of the file leaves line null, which
        // the next check turns into an exception.
        while(line!=null) {
            if(line.indexOf("publishPath")!=-1)
                break;
            line = reader.readLine();
        }
        
        if(line==null)
            throw new Exception("Publish path not found in project: "+projectfile.getAbsolutePath());
        
        line = line.trim();
        
        int begin = line.indexOf("file:");
        
        // Starts eight characters after the first "file:" and drops the trimmed line's last
        // character; if "file:" is absent, begin is -1 and the substring starts at index 7.
        m_OutputDir = line.substring(begin+8,line.length()-1);
        
        System.out.println("m_OutputDir="+m_OutputDir);
    }
}
