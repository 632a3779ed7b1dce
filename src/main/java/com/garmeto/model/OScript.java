/*
 * Builds a script model from a source reader in two passes. First, expandIncludes splices every
 * @include file in place into one text. Then processScript reads that text line by line and files
 * each directive into the public maps and lists. Function bodies become OExpression trees, while
 * Java code blocks and Java functions are kept as text. @type declarations are closed
 * transitively, so each type lists all its ancestors. The collections are never cleared, so
 * repeated readScript calls on one instance accumulate.
 */
package com.garmeto.model;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OScript {

  // @include <file>
  public HashMap<String,String> m_Included=new HashMap();
  
  // @function <funcname><function head>
  public HashMap<String,OStatement> m_Functions=new HashMap();
  public HashMap<String,OStatement> m_InlineFunctions=new HashMap();
  
  // @java.function <funcname>(<X>,<Y>)
  public HashMap<String,String> m_JavaFunctions=new HashMap();
  
  // @parameter <parameter>
  public ArrayList<String> m_Parameters=new ArrayList();
  
  // @java.code
  public ArrayList<String> m_JavaCodes=new ArrayList();
  
  // @java.import <package>.<class>
  public ArrayList<String> m_JavaImports=new ArrayList();
  
  //@type <subtype>:<basetype1>,...,<basetypek>
  public HashMap<String,ArrayList<String>> m_BaseTypes=new HashMap();
  
  /**
   * Closes the given reader once includes are expanded. Include paths are opened with FileReader,
   * so relative paths resolve against the process working directory.
   */
  public void readScript(Reader reader) throws IOException {
    StringWriter srcwriter=new StringWriter();
    LineNumberReader linereader=new LineNumberReader(reader);
    expandIncludes(linereader,srcwriter);
    reader.close();
    String includedsrc=srcwriter.toString();
    
    LineNumberReader included_reader=new LineNumberReader(new StringReader(includedsrc));
    processScript(included_reader);
  }
  
  /**
   * Lines are trimmed and re-terminated with \r\n. Each include file is read at most once per
   * OScript, because m_Included records it before recursing; this also stops a file that includes
   * itself from looping.
   */
  private void expandIncludes(LineNumberReader reader,StringWriter srcwriter) throws IOException {
    String line;
    while ((line=reader.readLine())!=null) {
      line=line.trim();
      if (line.startsWith("@")) {
        if (line.startsWith("@include ")) {
       
          OStatement statement=new OStatement();
          statement.parse(line);
          if (m_Included.get(statement.m_Name)==null) {
            m_Included.put(statement.m_Name,statement.m_Name);
            LineNumberReader subreader=new LineNumberReader(new FileReader(statement.m_Name));
            expandIncludes(subreader,srcwriter); 
            subreader.close();
          }
        }
        else {
           srcwriter.write(line+"\r\n");
        }
      }
      else {
         srcwriter.write(line+"\r\n");
      }
    }
    srcwriter.flush();
  }
  
  /**
   * Non-"@" lines outside a function or Java block are skipped, as are directive types with no
   * case below (comments, a lone "@", unrecognised lines). Function and Java bodies are read from
   * this same reader, so the loop resumes after their closing "@" line.
   */
  private void processScript(LineNumberReader reader) throws IOException {
    
    String line;
    
    while ((line=reader.readLine())!=null) {
      line=line.trim();
      if (line.startsWith("@")) {
        OStatement statement=new OStatement();
        statement.parse(line);
        switch (statement.m_Type) {
          case OStatement.TYPE_FUNCTION: 
            statement.m_Expression=new OExpression();
            statement.m_Expression.m_Type=OExpression.LIST;
            // The root node is a LIST. A later function with the same name, after dots become
            // underscores, replaces the earlier one in the map.
            statement.m_Expression.readFunctionExpression(reader);
            m_Functions.put(statement.m_Name,statement);
            break;
          case OStatement.TYPE_PARAMETER:
            m_Parameters.add(statement.m_Name);
            break;   
          case OStatement.TYPE_JAVA_CODE:
            String code=readMultiline(reader);  
            m_JavaCodes.add(code);
            break;  
          case OStatement.TYPE_JAVA_IMPORT:
            m_JavaImports.add("import "+statement.m_Name+";\r\n");
            break;  
          case OStatement.TYPE_JAVA_FUNCTION:
            String funcdef=readMultiline(reader);  
            // Builds the Java signature. For example, "@java.function add(a,b)" yields "String
            // add(String a,String b)" followed by the body lines.
            StringWriter args_writer=new StringWriter();
            for(int i=0;i<statement.m_Parameters.length;i++) {
              args_writer.write("String "+statement.m_Parameters[i]);  
              if (i<statement.m_Parameters.length-1) {
                args_writer.write(",");  
              }
            }
            m_JavaFunctions.put(statement.m_Name,"String "+statement.m_Name+"("+args_writer.toString()+")"+funcdef);
            break;  
          case OStatement.TYPE_TYPE:
            // The list starts with the type itself, followed by its declared bases.
            ArrayList<String> list=new ArrayList();
            list.add(statement.m_Name);
            for(int i=0;i<statement.m_Parameters.length;i++) {
              list.add(statement.m_Parameters[i]);  
            }
            m_BaseTypes.put(statement.m_Name,list);
            break;
        }
      }
    }
    
    // close the base type lists transitively
    Iterator<String> iter=m_BaseTypes.keySet().iterator();
    while (iter.hasNext()) {
      String subclass=iter.next();
      ArrayList<String> baseclasses=m_BaseTypes.get(subclass);
      
      boolean found_more=true;
      // Each pass appends the lists of the entries present at its start; entries added during a
      // pass are examined in the next. The loop stops when a pass adds nothing, and the contains
      // check ends cyclic declarations. Example: A:B and B:C give A the list A,B,C.
      while (found_more)  { 
        found_more=false;
        int n=baseclasses.size();
        for(int i=0;i<n;i++) {
          String baseclass=baseclasses.get(i);
          ArrayList<String> grandclasses=m_BaseTypes.get(baseclass);
          if (grandclasses!=null) {
            int m=grandclasses.size();
            for(int j=0;j<m;j++) {
              String grandclass=grandclasses.get(j);
              if (!baseclasses.contains(grandclass)) {
                found_more=true;
                baseclasses.add(grandclass);
              }
            }
          }
        }
      }
    }
  
  }
  
  /**
   * Collects trimmed lines, each ending in \r\n, up to a lone "@" line or the end of input. The
   * "@" line is consumed but not included.
   */
  private String readMultiline(LineNumberReader reader) throws IOException {
    String line;
    StringWriter writer=new StringWriter();
    while ((line=reader.readLine())!=null) {
      line=line.trim();
      if (line.equals("@")) {
        break;
      }
      writer.write(line+"\r\n");
    }
    writer.flush();
    return writer.toString();
  }
  
  
}
