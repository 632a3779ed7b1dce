/*
 * Compiles a Java source tree into a runnable JAR with command-line tools, configured from the
 * attributes and child elements of an XML element. The constructor resolves every path, letting
 * each attribute override a default, and several defaults are built from values resolved earlier.
 * build() clears the classes directory and keeps only the library JARs whose file names were
 * listed as imports. It passes those libraries and all .java files to doBuild(), which drives the
 * ecj compiler through an argument file. makeJar() then writes a manifest, a class list and a
 * batch script that packages the classes and copies the JAR into the output library directory.
 */
package com.jalladex.builder;

import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class OJARBuilder extends OBuilder {
    
    private String m_JDKRoot = "c:\\program files\\java\\jdk1.7.0_25";
    
    private String m_SrcDir = "c:\\numsci\\src\\com\\numberdesk\\sdk\\lang\\java\\NumberdeskSDKTools\\src";
    
    private String m_UserHome = System.getProperty("user.home");
    private String m_BuildDir;
    
    private String m_ClassesDir;
    
    private String m_LibDir;
    /**
     * File names, not paths, of the library JARs allowed on the compile classpath, filled from the
     * JAR attribute of child elements.
     */
    private ArrayList<String> m_Imports;
    
    private String m_OutputJAR = "SyrarelSDKTools.jar";
    private String m_MainClass = "com.syrarel.sdk.Syrarel";
    
    private String m_OutputLibDir;
    
    public OJARBuilder(XMLCursor jarbuilder)throws Exception{
        
        String jdkroot = jarbuilder.getAttributeStringValue("JDKRoot");
        if(jdkroot!=null)
            m_JDKRoot = jdkroot;
        
        String srcdir = jarbuilder.getAttributeStringValue("SrcDir");
        if(srcdir!=null)
            m_SrcDir = srcdir;
        
        String userhome = jarbuilder.getAttributeStringValue("UserHome");
        if(userhome!=null)
            m_UserHome = userhome;
        
        // UserHome is resolved first because the build, library and output-library defaults are
        // built from it; an explicit BuildDir or LibDir attribute then replaces the derived value.
        m_BuildDir = m_UserHome+"/AppData/Local/Syrarel/build";
        String builddir = jarbuilder.getAttributeStringValue("BuildDir");
        if(builddir!=null)
            m_BuildDir = builddir;
        
        m_LibDir = m_UserHome+"/Documents/Syrarel/sdk";
        String libdir = jarbuilder.getAttributeStringValue("LibDir");
        if(libdir!=null)
            m_LibDir = libdir;
        
        String outputjar = jarbuilder.getAttributeStringValue("OutputJAR");
        if(outputjar!=null)
            m_OutputJAR = outputjar;
        
        // Derived after OutputJAR is resolved, so OutputJAR="A.jar" gives
        // <home>/AppData/Local/Syrarel/build/A.jar.classes unless a ClassesDir attribute overrides
        // it.
        m_ClassesDir = m_BuildDir+"/" + m_OutputJAR + ".classes";
        String classesdir = jarbuilder.getAttributeStringValue("ClassesDir");
        if(classesdir!=null)
            m_ClassesDir = classesdir;
        
        String mainclass = jarbuilder.getAttributeStringValue("MainClass");
        if(mainclass!=null)
            m_MainClass = mainclass;
        
        m_OutputLibDir = m_UserHome+"/AppData/Local/Syrarel/code/current";
        String outputlibdir = jarbuilder.getAttributeStringValue("OutputLibDir");
        if(outputlibdir!=null)
            m_OutputLibDir = outputlibdir;
        
        m_Imports = new ArrayList<String>(); 
        // Walks the children by sibling until the cursor reports null; only element nodes count,
        // an element without a JAR attribute is skipped, and duplicate names are kept as listed.
        XMLCursor imports_jar = jarbuilder.getChild(0);
        while(!imports_jar.isNull()) {
            if(imports_jar.isElement()) {
                String jar = imports_jar.getAttributeStringValue("JAR");
                if(jar!=null) {
                    m_Imports.add(jar);
                }
            }
            imports_jar.gotoNextSibling();
        }
    }
    
    @Override
    public void build()throws Exception {
        
        // Clearing the old output first keeps classes from removed sources out of the new JAR;
        // mkdirs then recreates the whole path.
        File fclassesdir = new File(m_ClassesDir);
        if(fclassesdir.exists()) {
            deleteFolder(m_ClassesDir);
        }
        
        fclassesdir.mkdirs();
        
        ArrayList<File> alllibs = new ArrayList<File>();
        addLibPaths(new File(m_LibDir),alllibs);
        
        // keep only the libraries listed as imports
        for(int i=alllibs.size()-1;i>=0;i--) {
            File f = alllibs.get(i);
            String filename = f.getName();
            // Matching is by exact file name against the import list, so a JAR listed as "x.jar"
            // is kept wherever it sits under LibDir; the loop runs backwards so remove(i) never
            // shifts an index not yet visited.
            if(m_Imports.indexOf(filename)==-1)
                alllibs.remove(i);
        }
        
        ArrayList<File> allsrcs = new ArrayList<File>();
        addSrcPaths(new File(m_SrcDir),allsrcs);
        // doBuild rethrows on failure, so makeJar only runs after the compiler command has
        // returned; the JAR itself is written inside the classes directory.
        doBuild(alllibs,allsrcs,m_ClassesDir);
        makeJar(null,m_ClassesDir+"/"+m_OutputJAR,m_ClassesDir);
    }
    
    private void addLibPaths(File libdir,ArrayList<File> alllibs) {
        addFilePaths(".jar",libdir,alllibs);
    }
    
    private void addSrcPaths(File srcdir,ArrayList<File> allsrc) {
        addFilePaths(".java",srcdir,allsrc);
    }
    
    private void addClassPaths(File classdir,ArrayList<File> allclasses) {
        addFilePaths(".class",classdir,allclasses);
    }
    
    /**
     * Joins the absolute library paths with the platform path separator, so a.jar and b.jar become
     * "<dir>/a.jar;<dir>/b.jar" on Windows. It then writes every compiler argument on its own line
     * to allargs_<jar>.txt in the build directory and runs ecj from LibDir with that file as an
     * @-argument.
     */
    private void doBuild(ArrayList<File> alllibs,ArrayList<File> allsrcs,String outputdir) {
        
        StringWriter classpath_writer = new StringWriter();
        
        int n = alllibs.size();
        for(int i=0;i<n;i++){
            classpath_writer.append(alllibs.get(i).getAbsolutePath());
            if(i<n-1) {
                classpath_writer.append(File.pathSeparatorChar);
            }
        }
        
        String classpath = classpath_writer.toString();
        
        n = allsrcs.size();
        
        try{
            
            String[] cmds = new String[4];
            cmds[0] = ("java");
            cmds[1] = ("-jar");
            cmds[2] = (m_LibDir+"/ecj-4.5.2.jar");
            // The argument-file path is quoted so that a build directory containing spaces stays a
            // single argument.
            cmds[3] = ("\"@"+m_BuildDir+"/allargs_"+m_OutputJAR+".txt\"");

            // Opening this file requires m_BuildDir to exist already; nothing in this class
            // creates it.
            FileWriter writer = new FileWriter(m_BuildDir+"/allargs_"+m_OutputJAR+".txt");
            writer.write("-1.7\r\n");
            
            // -cp is written only when at least one library survived the import filter, so with no
            // matching imports the compiler gets no classpath option.
            if(!classpath.trim().equals("")) {
                writer.write("-cp\r\n");
                writer.write("\""+classpath+"\"\r\n");
            }
            
            writer.write("-d\r\n");
            writer.write(outputdir+"\r\n");

            writer.write("-log\r\n");
            writer.write(m_BuildDir+"/buildlog_"+m_OutputJAR+".xml\r\n");
            
            writer.write("-nowarn\r\n");

            for(int i=0;i<n;i++){
                writer.write(allsrcs.get(i).getAbsolutePath()+"\r\n");
            }
            
            // Closing before the compiler starts flushes every argument to disk before ecj reads
            // the file.
            writer.close();

            // Compiler messages go to the XML log. Any exception in this method is printed and
            // rethrown, so build() stops before makeJar.
            String reply = doShellCommand(cmds);
            
            println(reply);
            println("Build Log:\r\n"+m_BuildDir+"/buildlog_"+m_OutputJAR+".xml");
            
        }catch(Exception e) {
            e.printStackTrace();
            println(e.getMessage());
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Gathers the .class files under classes_path, then writes three helper files into
     * m_ClassesDir: a manifest, a list of class paths relative to the classes directory, and a
     * batch script. The script runs the JDK jar tool from that directory and copies the result to
     * m_OutputLibDir. Errors are printed and not rethrown, so build() returns normally even when
     * packaging fails.
     */
    void makeJar(String manifest_path,String jar_path,String classes_path) {

        try {
            
            ArrayList<File> allclasses = new ArrayList<File>();
            File fclasses = new File(classes_path);
            // Classes are collected before the manifest and list files are written, so those
            // helper files never appear in the class list.
            addClassPaths(fclasses, allclasses);
            
            File f = new File(jar_path);
            f.getParentFile().mkdirs();
            
            int n;
            
            // Drops the last three characters and appends "mf", so "SyrarelSDKTools.jar" becomes
            // "SyrarelSDKTools.mf"; an OutputJAR shorter than three characters makes substring
            // throw.
            String output_mf = m_OutputJAR.substring(0,m_OutputJAR.length()-3)+"mf";

            FileWriter writer = new FileWriter(m_ClassesDir+"/"+output_mf);
            writer.write("Manifest-Version: 1.0\r\n");
            writer.write("Main-Class: "+m_MainClass+"\r\n");
            writer.flush();
            writer.close();
            
            writer = new FileWriter(m_ClassesDir+"/allclasses_"+m_OutputJAR+".txt");

            n = allclasses.size();
            int i;

            for(i=0;i<n;i++) {
                String class_canonical_path = allclasses.get(i).getCanonicalPath();
                String classes_canonical_path = fclasses.getCanonicalPath();
                // Removes the canonical classes directory plus one separator, so
                // C:\b\A.jar.classes\com\x\Y.class becomes com\x\Y.class; using canonical paths on
                // both sides keeps the prefix lengths consistent.
                String relative = class_canonical_path.substring(classes_canonical_path.length()+1);
                writer.write(relative+"\r\n");
            }
            writer.close();
            
            writer = new FileWriter(m_ClassesDir+"/buildjar_"+m_OutputJAR+".bat");
            // The script changes into the classes directory first because the manifest, the list
            // file and every class entry are relative names.
            writer.write("cd "+m_ClassesDir+"\r\n");
            writer.write("\""+m_JDKRoot+"/bin/jar"+"\" cmf "+output_mf+" "+m_OutputJAR+" @allclasses_"+m_OutputJAR+".txt\r\n");
            writer.write("copy /Y "+m_OutputJAR+" \""+m_OutputLibDir+"\"\r\n");
            // exit closes the command shell once the copy step is done.
            writer.write("exit\r\n");
            writer.close();
            
            String[] cmds = new String[1];
            cmds[0] = "\""+m_ClassesDir+"/buildjar_"+m_OutputJAR+".bat"+"\"";
            
            doShellCommand(cmds);
            
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
}
