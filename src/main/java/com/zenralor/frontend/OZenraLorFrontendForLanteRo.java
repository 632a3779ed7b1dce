/*
 * Parses Java source files with the Eclipse JDT parser and wraps each resulting compilation unit
 * in an OZenraLorModel. processInputFiles handles paths in order, and the models collect in
 * m_Models in the same order. A failure on one file stops the loop, leaving models only for the
 * files already processed.
 */
package com.zenralor.frontend;

import com.zenralor.model.OZenraLorModel;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class OZenraLorFrontendForLanteRo
{
  ArrayList<OZenraLorModel> m_Models;
  
  public OZenraLorFrontendForLanteRo()
  {
    m_Models = new ArrayList();
  }
  
  public void processInputFiles(String[] srcfilepaths)throws Exception
  {
    for (int i = 0; i < srcfilepaths.length; i++)
    {
      processInputFile(srcfilepaths[i]);
    }
  }
  
  protected void processInputFile(String srcfilepath)throws Exception
  {
    // The parser is set to the JLS3 language level and compilation-unit kind before each parse; a
    // new parser is made per file.
    ASTParser parser = ASTParser.newParser(
      AST.JLS3);
      
    String src = readFileAsText(srcfilepath); 
    parser.setSource(src.toCharArray());
    parser.setKind(ASTParser.K_COMPILATION_UNIT);
      

    // No progress monitor is passed, and the raw source is parsed without any classpath or binding
    // setup.
    CompilationUnit cu = 
      (CompilationUnit) parser.createAST(null);
    
    
    OZenraLorModel model = new OZenraLorModel(cu);
    m_Models.add(model);
  }
  
  /**
   * Reads a file line by line and rejoins the lines with "\n", so other line endings become "\n"
   * and a final newline is always added; for example, "a\r\nb" becomes "a\nb\n".
   */
  private String readFileAsText(String filepath)
  {
    try
    {
      StringWriter writer = new StringWriter();
      LineNumberReader reader = 
        new LineNumberReader(
          new FileReader(filepath));
      
      while (true)
      {
        String line = reader.readLine();
        if (line == null)
          break;
          
        writer.write(line + "\n");
      }
      
      reader.close();
      return writer.toString();
    }
    catch (IOException e)
    {
      // A read failure is printed and yields an empty string, so the parser gets empty source
      // instead of an exception.
      e.printStackTrace();
    }
    
    return "";
  }
  
}
