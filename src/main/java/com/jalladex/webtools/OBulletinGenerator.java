/*
 * Command-line entry that turns one fixed bulletin XML file into an HTML page. It parses the file
 * into a DOM and hands the root cursor to an ODocumentProcessor built for the app id. It then
 * writes the processor's HTML to a fixed output file.
 */
package com.jalladex.webtools;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;
import java.io.FileWriter;

public class OBulletinGenerator
{
  String m_Appid;
  
  public static void main(String[] args) 
  {
    try
    {
      System.out.println("Start generator");
    
      String appid = "bulletin";
  
      OBulletinGenerator generator =
        new OBulletinGenerator(appid);
        
      // Any exception from reading, processing or writing is printed by the catch below, so the
      // "Done" line is skipped.
      generator.generatePage();
    
      System.out.println("Done generator");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }
  
  public OBulletinGenerator(String appid)
  {
    m_Appid = appid;
    
  }
  
  
  public void  generatePage()throws Exception
  {
    String file = "c:\\localweb\\examplesite\\bulletin\\Bulletin.xml";
    FileReader reader = new FileReader(file);
    
    ODOM dom = new ODOM();
    dom.load(reader);
    reader.close();
    
    XMLCursor root = dom.newCursor();
    ODocumentProcessor processor = new ODocumentProcessor(m_Appid);
    // This call must come before generateHTML, which reads the items it builds.
    processor.processXML(root);
    
    String outfile = "C:\\localweb\\examplesite\\bulletin\\Bulletin.html";
    FileWriter writer = new FileWriter(outfile);
    processor.generateHTML(writer);
    writer.close();

  }
}
