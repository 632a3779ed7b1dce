/*
 * Parses the body of a script function into a tree of OExpression nodes. readFunctionExpression
 * joins the body lines, up to a lone "@" line, into one character array. readExpression then scans
 * that array as alternating literal text and "@name" markers, and each marker becomes a child node
 * typed by its name. A "(" after a name makes readSubExpressions parse comma-separated arguments
 * into LIST children, recursing back into readExpression. The flags m_TopContext and
 * m_FormulaContext decide whether commas and closing parentheses end an argument or stay as
 * literal text.
 */
package com.garmeto.model;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.util.ArrayList;

public class OExpression {
  
    /**
     * Node kinds stored in m_Type. BLOCK is set on a parent that contains a foreach or let clause;
     * the other kinds are set on the node created for each marker.
     */
    public static final int LITERAL=1;
    public static final int CALL=2;
    public static final int LIST=3;
    public static final int METHODCALL=4;
    public static final int FORMULA=5;
    public static final int CONDITION=6;
    public static final int IF=7;
    public static final int INLINE=8;
    public static final int BLOCK=10;
    public static final int FOREACH_BLOCK=11;
    public static final int LET_BLOCK=12;
    public static final int ORDERBY_BLOCK=13;
    public static final int WHERE_BLOCK=14;
    public static final int SWITCH_BLOCK=15;
    
    /**
     * Sub-kinds stored in m_IfType rather than m_Type, for IF nodes only. Their values overlap the
     * node kinds above, and a plain if keeps m_IfType at 0.
     */
    public static final int ELSEIF=1;
   
    public static final int ELSE=2;
    public static final int CASE0=3;
    public static final int CASE=4;
    public static final int DEFAULT=5;
    
    public int m_Type;
    /**
     * Set to "generic" only for METHODCALL nodes, and set to null for dotted CALL names.
     */
    public String m_Family;
    /**
     * Holds the marker name, the clause argument (the text after the first space), or the text of
     * a LITERAL node.
     */
    public String m_Name;
    public ArrayList<OExpression> m_SubExpressions=new ArrayList();
    /**
     * True only on the root set up by readFunctionExpression. There, commas and ")" are ordinary
     * text, so one readExpression call consumes the whole body.
     */
    public boolean m_TopContext;
    /**
     * In formula context, commas stay in the literal and only a ")" at parenthesis depth 0 ends
     * the argument. readSubExpressions copies this flag to every argument it creates.
     */
    public boolean m_FormulaContext;
    
    public int m_IfType;
    
    
    /**
     * Consumes lines from the reader up to a trimmed line equal to "@" or the end of input,
     * leaving the caller's line loop positioned after that line. Lines are trimmed and joined by
     * the three characters @\n, which readExpression turns into a backslash followed by n in the
     * literal text.
     */
    public void readFunctionExpression(LineNumberReader reader) throws IOException {
      StringWriter func_exp=new StringWriter();
      String line;
      boolean first_line=true;
      while ((line=reader.readLine())!=null) {
        line=line.trim();
        if (line.equals("@"))
          break;
        if (first_line)
          first_line=false;
        else
          func_exp.write("@\\n");
          
        // Setting first_line suppresses the next separator, so a line "a@\" followed by "b" joins
        // as "ab".
        if (line.endsWith("@\\")) {
          // line continuation: join with the next line
          func_exp.write(line.substring(0, line.length()-2));
          first_line=true;
          continue;
        }
        func_exp.write(line);
      }
      m_TopContext=true;
      char[] cs=func_exp.toString().toCharArray();
      int i=0;
      // readExpression returns the index where it stopped; with m_TopContext set, that index is
      // cs.length.
      while (i<cs.length) {
        i=readExpression(cs,i);
      }
    }
    
    
    private int readExpression(char[] cs,int begin) {
      StringWriter literal_writer=new StringWriter();
      StringWriter name_writer=null;
      
      int i=begin;
      // Counts "(" and ")" copied into the literal. So in "@#(a*(b+c))" the inner ")" stays as
      // text and the outer one ends the argument.
      int plevel=0; // parentheses level inside formulas
      while (i<cs.length) {
         char c=cs[i];
        
        if (literal_writer!=null) {
          if (c=='@') {
            // @@, @, @) and @\ are escapes. Each puts its second character into the literal
            // without ending the literal or switching to name mode.
            if (i<cs.length-1 && cs[i+1]=='@') {
              literal_writer.write('@');
              i=i+2;
              continue;
            }
            if (i<cs.length-1 && cs[i+1]==',') {
              literal_writer.write(',');
              i=i+2;
              continue;
            }
            if (i<cs.length-1 && cs[i+1]==')') {
              literal_writer.write(')');
              i=i+2;
              continue;
            }
            if (i<cs.length-1 && cs[i+1]=='\\') {
              literal_writer.write("\\");
              i=i+2;
              continue;
            }
            // Any other "@" flushes the pending text as a LITERAL child (empty text adds none) and
            // starts collecting a marker name.
            String literal=literal_writer.toString();
            if (literal.length()>0) {
              OExpression exp=new OExpression();
              exp.m_Type=LITERAL;
              exp.m_Name=literal;
              m_SubExpressions.add(exp);
            }
            literal_writer=null;
            name_writer=new StringWriter();
          }
          else if (c==',' && (!m_TopContext) && (!m_FormulaContext)) {
            String literal=literal_writer.toString();
            if (literal.length()>0) {
              OExpression exp=new OExpression();
              exp.m_Type=LITERAL;
              exp.m_Name=literal;
              m_SubExpressions.add(exp);
            }
            return i+1;
          }
          else if (c==')' && (!m_TopContext) && (!m_FormulaContext || (m_FormulaContext && plevel==0))) {
            String literal=literal_writer.toString();
            if (literal.length()>0) {
              OExpression exp=new OExpression();
              exp.m_Type=LITERAL;
              exp.m_Name=literal;
              m_SubExpressions.add(exp);
            }
            // Returning the index of ")" itself lets readSubExpressions see that character and
            // close the list.
            return i;
          }
          else if (c=='\\') {
            // A plain backslash is written doubled, whereas the @\ escape yields a single
            // backslash.
            literal_writer.write("\\\\");
          }
          else {
            literal_writer.write(c);
            if (c=='(') plevel++;
            else if (c==')') plevel--;
          }
        }
        else if (name_writer!=null) {
          // The name ends at "(" (arguments follow) or at "@" (no arguments), and it is trimmed
          // before it is classified.
          if (c=='(' || c=='@') {
            OExpression exp=new OExpression();
            String name=name_writer.toString();
            name=name.trim();
            // A space splits the name into a clause keyword and its argument. For example,
            // "foreach item" gives a FOREACH_BLOCK named "item". An argument of "?" (for where,
            // if, elseif, else) or "#" (for orderby) puts the clause in formula context.
            if (name.contains(" ")) {
              exp.m_Name=name.substring(name.indexOf(" ")+1);
              
              String clausetype=name.substring(0,name.indexOf(" "));
              if (clausetype.equals("foreach")) {
                exp.m_Type=OExpression.FOREACH_BLOCK;
                // foreach and let also mark this parent node, not just the child, as a BLOCK.
                this.m_Type=OExpression.BLOCK;
              }
              else if (clausetype.equals("let")) {
                exp.m_Type=OExpression.LET_BLOCK;
                this.m_Type=OExpression.BLOCK;
              }
              else if (clausetype.equals("where")) {
                exp.m_Type=OExpression.WHERE_BLOCK;
                if (exp.m_Name.equals("?")) {
                  exp.m_FormulaContext=true;
                }
              }
              else if (clausetype.equals("orderby")) {
                exp.m_Type=OExpression.ORDERBY_BLOCK;
                if (exp.m_Name.equals("#")) {
                  exp.m_FormulaContext=true;
                }
              }
              else if (clausetype.equals("switch")) {
                exp.m_Type=OExpression.SWITCH_BLOCK;
              }
              else if (clausetype.equals("if")) {
                exp.m_Type=OExpression.IF;
                if (exp.m_Name.equals("?")) {
                  exp.m_FormulaContext=true;
                }
              }
              else if (clausetype.equals("elseif")) {
                exp.m_Type=OExpression.IF;
                if (exp.m_Name.equals("?")) {
                  exp.m_FormulaContext=true;
                }
                exp.m_IfType=ELSEIF;
              }
              else if (clausetype.equals("else")) {
                exp.m_Type=OExpression.IF;
                if (exp.m_Name.equals("?")) {
                  exp.m_FormulaContext=true;
                }
                exp.m_IfType=ELSE;
              }
              else if (clausetype.equals("case")) {
                exp.m_Type=OExpression.IF;
                exp.m_IfType=OExpression.CASE0;
                // The first case among this node's children becomes CASE0 and every later one
                // becomes CASE, found by scanning the siblings added so far.
                for(int k=0;k<m_SubExpressions.size();k++) {
                  if (m_SubExpressions.get(k).m_Type==OExpression.IF &&
                      m_SubExpressions.get(k).m_IfType==OExpression.CASE0) {
                    exp.m_IfType=OExpression.CASE;
                    break;
                  }
                }
              }
              else if (clausetype.equals("default")) {
                exp.m_Type=OExpression.IF;
                exp.m_IfType=OExpression.DEFAULT;
              }
              
            }
            else {
              exp.m_Name=name;
              
                // A dotted name with nothing before the first dot, such as ".size", becomes a
                // METHODCALL named "size". Any other dotted name is kept whole as a CALL.
                if (exp.m_Name.contains(".")) {
                  String family=name.substring(0,name.indexOf('.'));
                  if (family.equals("")) {
                    exp.m_Type=METHODCALL;
                    exp.m_Family="generic";
                    exp.m_Name=name.substring(name.indexOf('.')+1);
                  }
                  else {
                    exp.m_Type=CALL;
                    exp.m_Family=null;
                    exp.m_Name=name;
                  }
                }
                else if (exp.m_Name.equals("#")) {
                  exp.m_Type=OExpression.FORMULA;
                  exp.m_FormulaContext=true;
                }
                else if (exp.m_Name.equals("?")) { 
                  exp.m_Type=OExpression.CONDITION;
                  exp.m_FormulaContext=true;
                }
                else {
                  
                  // Without a space, a trailing "?" or "#" on the keyword selects formula context
                  // instead, as in "if?" or "orderby#".
                  if (exp.m_Name.equals("where")) {
                    exp.m_Type=OExpression.WHERE_BLOCK;
                  }
                  else if (exp.m_Name.equals("where?")) {
                    exp.m_FormulaContext=true;
                    exp.m_Type=OExpression.WHERE_BLOCK;
                  }
                  else if (exp.m_Name.equals("orderby")) {
                    exp.m_Type=OExpression.ORDERBY_BLOCK;
                  }
                  else if (exp.m_Name.equals("orderby#")) {
                    exp.m_Type=OExpression.ORDERBY_BLOCK;
                    exp.m_FormulaContext=true;
                  }
                  else if (exp.m_Name.equals("switch")) {
                    exp.m_Type=OExpression.SWITCH_BLOCK;
                  }
                  else if (exp.m_Name.equals("if")) {
                    exp.m_Type=OExpression.IF;
                  }
                  else 
                  if (exp.m_Name.equals("if?")) {
                    exp.m_Type=OExpression.IF;
                      exp.m_FormulaContext=true;
                  }
                  else if (exp.m_Name.equals("elseif")) {
                    exp.m_Type=OExpression.IF;
                    exp.m_IfType=ELSEIF;
                  }
                  else if (exp.m_Name.equals("elseif?")) {
                    exp.m_Type=OExpression.IF;
                    exp.m_IfType=ELSEIF;
                    exp.m_FormulaContext=true;
                  }
                  else if (exp.m_Name.equals("else")) {
                    exp.m_Type=OExpression.IF;
                    exp.m_IfType=ELSE;
                  }
                  else if (exp.m_Name.equals("else?")) {
                    exp.m_Type=OExpression.IF;
                    exp.m_IfType=ELSE;
                    exp.m_FormulaContext=true;
                  }
                  else if (exp.m_Name.equals("case")) {
                    exp.m_Type=OExpression.IF;
                    exp.m_IfType=OExpression.CASE0;
                    for(int k=0;k<m_SubExpressions.size();k++) {
                      if (m_SubExpressions.get(k).m_Type==OExpression.IF &&
                          m_SubExpressions.get(k).m_IfType==OExpression.CASE0) {
                        exp.m_IfType=OExpression.CASE;
                        break;
                      }
                    }
                  }
                  else if (exp.m_Name.equals("default")) {
                    exp.m_Type=OExpression.IF;
                    exp.m_IfType=OExpression.DEFAULT;
                  }
                  else if (exp.m_Name.equals("")) {
                    exp.m_Type=INLINE;
                  }
                  else {
                    exp.m_Type=CALL;
                  }
                }
            }
            
            // With "@", the node has no arguments and scanning resumes after that character. With
            // "(", readSubExpressions returns the index just past the closing ")". In both cases
            // the scanner then returns to literal mode.
            if (c=='@') {
              m_SubExpressions.add(exp);
              i++;
            }
            else {  
              i=exp.readSubExpressions(cs,i+1);
              m_SubExpressions.add(exp);
            }
            literal_writer=new StringWriter();
            name_writer=null;
            continue;
          }
          else {
            name_writer.write(c);  
          }
        }
        else {
          System.out.println("INTERNAL ERROR: INVALID CONDITION");
        }
        i++;
      }
     
      // Text still pending at the end of the array is flushed as a LITERAL. An unfinished marker
      // name at the end adds no node.
      if (literal_writer!=null) {
        String literal=literal_writer.toString();
        if (literal.length()>0) {
          OExpression exp=new OExpression();
          exp.m_Type=OExpression.LITERAL;
          exp.m_Name=literal;
          m_SubExpressions.add(exp);
        }
      }
      return i;
    }
    
    
    // reads the comma separated arguments up to the closing parenthesis
    private int readSubExpressions(char[] cs, int begin) {
      // Each argument is a LIST child, parsed by its own readExpression call and inheriting
      // formula context. For example, "f(a,b)" gives two LISTs holding LITERAL a and LITERAL b.
      // "f()" gives one empty LIST, and "f(a,)" gives one LIST, because the ")" right after the
      // comma ends the list.
      int i=begin;
      while (i<cs.length) {
        OExpression exp=new OExpression();
        exp.m_Type=LIST;
        if (m_FormulaContext) {
          exp.m_FormulaContext=true;
        }
        i=exp.readExpression(cs,i);
        m_SubExpressions.add(exp);
        if (i<cs.length && cs[i]==')') {
          return i+1;
        }
      }
      // Reaching the end without a ")" returns cs.length, keeping the arguments read so far.
      return i;
    }
    
}
