/*
 * Parses one trimmed directive line beginning with "@" into a type code, a name and, for
 * functions, Java functions and types, a parameter array. parse checks prefixes in a fixed order
 * and returns at the first match; a line matching none leaves m_Type at 0. hasParameter tells
 * whether a name is a parameter or a listed inner variable.
 */
package com.garmeto.model;

import java.util.ArrayList;

public class OStatement {
  
  public static final int TYPE_INCLUDE=1;
  public static final int TYPE_FUNCTION=2;
  public static final int TYPE_PARAMETER=3;
  public static final int TYPE_JAVA_FUNCTION=4;
  public static final int TYPE_JAVA_CODE=5;
  public static final int TYPE_JAVA_IMPORT=6;
  public static final int TYPE_TERM=7;
  public static final int TYPE_TYPE=8;
  public static final int TYPE_COMMENT=10;
  
  public int m_Type;
  public String m_Name;
  public String[] m_Parameters;
  public OExpression m_Expression;
  public ArrayList<String> m_InnerVariables=new ArrayList();
  /**
   * Number of bracketed delimiter groups after a function name; 0 when there are none.
   */
  public int m_Dimension;
  public String[] m_DimensionDelimiters;
  
  public void parse(String line) {
    if (line.equals("@")) {
      m_Type=TYPE_TERM;
      return;
    }
    // "@-" starts a comment, but "@-(" does not, and such a line falls through to the remaining
    // checks.
    if (line.startsWith("@-") && (!line.startsWith("@-("))) {
      m_Type=TYPE_COMMENT;
      return;
    }
    
    if (line.startsWith("@include ")) {
      m_Type=TYPE_INCLUDE;
      // The name is everything after the first space.
      m_Name=line.substring(line.indexOf(" ")+1);
      return;
    }
    if (line.startsWith("@parameter ")) {
      m_Type=TYPE_PARAMETER;
      m_Name=line.substring(line.indexOf(" ")+1);
      return;
    }
    if (line.startsWith("@java.code")) {
      m_Type=TYPE_JAVA_CODE;
      return;
    }
    if (line.startsWith("@java.import ")) {
      m_Type=TYPE_JAVA_IMPORT;
      m_Name=line.substring(line.indexOf(" ")+1);
      return;
    }
    if (line.startsWith("@java.function ")) {
      m_Type=TYPE_JAVA_FUNCTION;
      // The name lies between the first space and the first "(", and the parameters lie between
      // the first "(" and the first ")". Parameters are split on commas without trimming. A line
      // missing either parenthesis throws StringIndexOutOfBoundsException.
      m_Name=line.substring(line.indexOf(" ")+1,line.indexOf("("));
      String list=line.substring(line.indexOf("(")+1,line.indexOf(")")).trim();
      if (list.equals("")) {
        m_Parameters=new String[0]; 
      }
      else {
        m_Parameters=list.split(",");
      }
      return;
    }
    if (line.startsWith("@function ")) {
      if (line.startsWith("@function ")) {
        m_Type=TYPE_FUNCTION;
      }
      m_Name=line.substring(line.indexOf(" ")+1,line.indexOf("("));
      // Dots in the name become underscores, the same way @type names are stored.
      m_Name=m_Name.replace('.','_');
      
      String list=line.substring(line.indexOf("(")+1,line.indexOf(")")).trim();
      if (list.equals("")) {
        m_Parameters=new String[0]; 
      }
      else {
        m_Parameters=list.split(",");
      }
      // A name such as "grid[,][;]" is split at each "[" into grid, ",]" and ";]". The result is
      // name grid, m_Dimension 2, and the delimiters "," and ";" with the closing bracket cut off.
      if (m_Name.endsWith("]")) {
        String[] parts=m_Name.split("\\x5B");
        m_Name=parts[0];
        m_Dimension=parts.length-1;
        m_DimensionDelimiters=new String[parts.length-1];
        for(int i=0;i<m_DimensionDelimiters.length;i++) {
          m_DimensionDelimiters[i]=parts[i+1].substring(0,parts[i+1].length()-1);
        }
      }
      return;
    }
    if (line.startsWith("@type ")) {
      m_Type=TYPE_TYPE;
      String subclass=null;
      String baseclasses=null;
      // Without a colon, the base list is the empty string, which split turns into one empty
      // entry.
      if (line.indexOf(":")!=-1) {
        subclass=line.substring(line.indexOf(" ")+1,line.indexOf(":"));
        baseclasses=line.substring(line.indexOf(":")+1);
      }
      else {
        subclass=line.substring(line.indexOf(" ")+1);
        baseclasses="";
      }
      m_Name=subclass.trim().replace('.','_');
      m_Parameters=baseclasses.split(",");
      for(int i=0;i<m_Parameters.length;i++) {
        m_Parameters[i]=m_Parameters[i].trim().replace('.','_');
      }
      return;
    }
  }
  
  /**
   * Needs m_Parameters to be set, which parse does only for function, Java function and type
   * lines; otherwise the loop throws NullPointerException.
   */
  public boolean hasParameter(String name) {
    for(int i=0;i<m_Parameters.length;i++) {
      if (name.equals(m_Parameters[i])) {
        return true;
      }
    }
    if (m_InnerVariables.contains(name)) {
      return true;
    }
    return false;
  }
  
  
}
