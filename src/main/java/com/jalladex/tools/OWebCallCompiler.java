/*
 * Writes an XML outline of a class looked up by name through reflection. main runs
 * generateDocumentation on XYZCall, which opens a root element named after the simple class name
 * with the full name as an attribute, adds one self-closing element per public method return type,
 * and closes the root.
 */
package com.jalladex.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Method;

public class OWebCallCompiler
{

    public static void main(String args[])
    {
        try
        {
            OWebCallCompiler callcomp = new OWebCallCompiler();
            callcomp.generateDocumentation("com.jalladex.tests.XYZCall");

        }catch(Exception xe)
        {
            xe.printStackTrace();
        }
    }

    String m_InputFolderPath = "C:\\numsci\\src\\com\\numberdesk\\sdk\\lang\\java\\NumberdeskSDKTools\\src\\com\\makepad\\tools\\";
    /**
     * The file name is appended directly to this path, so it must end with a separator.
     */
    String m_OutputFolderPath = "c:\\temp\\";

    public OWebCallCompiler()
    {

    }

    public void run() throws Exception
    {
        File infolder = new File(m_InputFolderPath);
        File outfolder = new File(m_OutputFolderPath);

        File[] listofinputfiles = infolder.listFiles();

    }

    public void generateDocumentation(String xClassName) throws Exception
    {
        Class clazz = Class.forName(xClassName);

        // For com.jalladex.tests.XYZCall the output file is c:\temp\com.jalladex.tests.XYZCall.xml,
        // with root element XYZCallRequest.
        File outfile = new File(m_OutputFolderPath + xClassName + ".xml");
        FileWriter writer = new FileWriter(outfile);

        writer.write("<" + clazz.getSimpleName() + "Request classname=\"" + clazz.getName() + "\">\r\n");

        // getMethods also returns inherited public methods, including those of Object, in no fixed
        // order. The output therefore holds entries such as void and boolean alongside
        // com.jalladex.tests.TYPED, and repeats an element whenever a return type repeats.
        Method[] methods = clazz.getMethods();
        for(int i = 0; i < methods.length;i++)
        {
            writeSelfClosingXMLElement(writer, methods[i].getReturnType().getName());
        }

        writeClosingXMLElement(writer, clazz.getSimpleName() + "Request");

        writer.close();
    }

    private void writeClosingXMLElement(Writer xWriter, String xElementName) throws Exception{
        xWriter.write("</" + xElementName + ">\r\n");
    }

    private void writeSelfClosingXMLElement(Writer xWriter, String xElementName) throws Exception{
        xWriter.write("<" + xElementName + "/>\r\n");
    }

}
