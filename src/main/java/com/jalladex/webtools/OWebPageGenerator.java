/*
 * Command-line entry that builds an HTML page for a fixed form XML file. It parses the file into a
 * DOM and runs an ODocumentProcessor for the app id over it. The generated HTML is collected in
 * memory, printed to the console and written to a fixed output file.
 */
package com.jalladex.webtools;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;

public class OWebPageGenerator
{
  String m_Appid;
  
  public static void main(String[] args) 
  {
    try
    {
      System.out.println("Start generator");
    
      String appid = "potluck";
  
      OWebPageGenerator generator =
        new OWebPageGenerator(appid);
        
      generator.generatePage();
    
      System.out.println("Done generator");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }
  
  public OWebPageGenerator(String appid)
  {
    m_Appid = appid;
    
  }
  
  
  public void  generatePage()throws Exception
  {
    String file = "c:\\temp\\webtools\\PotluckRegForm.xml";
    FileReader reader = new FileReader(file);
    
    ODOM dom = new ODOM();
    dom.load(reader);
    reader.close();
    
    XMLCursor root = dom.newCursor();
    ODocumentProcessor processor = new ODocumentProcessor(m_Appid);
    processor.processXML(root);
    
    String outfile = "C:\\localweb\\samplesite\\gospel\\PotluckRegForm.html";
    // The page is built in memory first so the same text can be both printed and written to the
    // file.
    StringWriter page = new StringWriter();
    processor.generateHTML(page);
    System.out.println(page.toString());
    FileWriter writer = new FileWriter(outfile);
    writer.write(page.toString());
    writer.close();

  }
}
