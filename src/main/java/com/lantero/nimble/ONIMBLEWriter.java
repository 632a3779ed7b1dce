/*
 * Serialises the program model back into XML text in the element and attribute layout that
 * ONIMBLEReader parses, sending all output through m_Writer. writeProgram descends through struct,
 * functions and dispatches, and writeExp picks an element writer by each expression's runtime
 * class. Enums and booleans go out as the same strings the reader matches, and optional attributes
 * are left out only where the reader supplies the matching default. Line breaks and tabs come from
 * writeln and newline, driven by the m_Indent counter that indent and unindent change.
 */
package com.lantero.nimble;

import com.welrovex.xml.XMLWriter;

import java.io.Writer;

public class ONIMBLEWriter
{
  /**
   * Every character goes through this writer, so it must refer to an open Writer before any write
   * method is called.
   */
  Writer m_Writer;
  /**
   * Number of tabs emitted after each line break; indent adds one and unindent removes one, and a
   * value below 1 writes no tabs.
   */
  int m_Indent;
  
  public void write(String sz) throws Exception
  {
    m_Writer.write(sz);
  }
  
  /**
   * The tabs go out right after the line break, so a line's indentation is fixed by the writeln
   * that ended the line before it. For example writeln("<program>") at depth 0 then indent()
   * leaves the next <struct> line untabbed and puts one tab before the line after it.
   */
  public void writeln(String sz) throws Exception
  {
    m_Writer.write(sz + "\r\n");
    for (int i=0; i<m_Indent; i++)
      m_Writer.write("\t");
  }
  
  /**
   * Ends the current line and emits the tabs for the next, as writeln does after its text.
   */
  public void newline() throws Exception
  {
    write("\r\n");
    for (int i=0; i<m_Indent; i++)
      m_Writer.write("\t");
  }
  
  public void indent() throws Exception
  {
    m_Indent++;
  }
  
  public void unindent() throws Exception
  {
    m_Indent--;
  }
  
  /**
   * Writes the struct first, then all functions, then all dispatches, each in list order;
   * readProgram sorts children into these groups by tag, so the grouping matches what it rebuilds.
   */
  public void writeProgram(OProgram program) throws Exception
  {
    writeln("<program>");
    indent();
    
    writeStruct(program.m_Struct);
    
    for (int i=0; i<program.m_Functions.size(); i++)
      writeFunction( program.m_Functions.get(i) );
    
    for (int i=0; i<program.m_Dispatches.size(); i++)
      writeDispatch( program.m_Dispatches.get(i) );
    
    unindent();
    writeln("</program>");
  }
  
  public void writeStruct(OStruct struct) throws Exception
  {
    writeln("<struct>");
    indent();
    
    for (int i=0; i<struct.m_Fields.size(); i++)
      writeField( struct.m_Fields.get(i) );
    
    unindent();
    writeln("</struct>");
  }
  
  /**
   * Every attribute is always written, even when it equals the reader's default, so a zero
   * dimension appears as dim="0".
   */
  public void writeField(OField field) throws Exception
  {
    write("<field");
    
    write(" class=\"");
    write(field.m_Class);
    write("\"");
    
    write(" rep=\"");
    writeRepType(field.m_RepType);
    write("\"");
    
    write(" dim=\"");
    writeInt(field.m_Dim);
    write("\"");
    
    write(" store=\"");
    writeStoreType(field.m_StoreType);
    write("\"");
    
    write(" name=\"");
    write(field.m_Name);
    write("\"");
    
    writeln("/>");
  }
  
  /**
   * A value matching none of the six writes nothing, giving rep="", which readRepType reads back
   * as REPTYPE_int.
   */
  public void writeRepType(ERepType reptype) throws Exception
  {
    if (reptype == ERepType.REPTYPE_int) write("int");
    else if (reptype == ERepType.REPTYPE_float) write("float");
    else if (reptype == ERepType.REPTYPE_double) write("double");
    else if (reptype == ERepType.REPTYPE_long) write("long");
    else if (reptype == ERepType.REPTYPE_ref) write("ref");
    else if (reptype == ERepType.REPTYPE_weakref) write("weakref");
  }
  
  public void writeInt(int i) throws Exception
  {
    write( Integer.toString(i) );
  }
  
  /**
   * Names match readStoreType string for string; an unlisted value writes an empty store
   * attribute, which reads back as STORE_stack_uint.
   */
  public void writeStoreType(EStoreType storetype) throws Exception
  {
    if (storetype == EStoreType.STORE_register_ref) write("register_ref");
    else if (storetype == EStoreType.STORE_stack_ref) write("stack_ref");
    else if (storetype == EStoreType.STORE_heap_ref) write("heap_ref");
    else if (storetype == EStoreType.STORE_register_uint) write("register_uint");
    else if (storetype == EStoreType.STORE_stack_uint) write("stack_uint");
    else if (storetype == EStoreType.STORE_heap_uint) write("heap_uint");
    else if (storetype == EStoreType.STORE_register_ulong) write("register_ulong");
    else if (storetype == EStoreType.STORE_stack_ulong) write("stack_ulong");
    else if (storetype == EStoreType.STORE_heap_ulong) write("heap_ulong");
  }
  
  public void writeFunction(OFunction function) throws Exception
  {
    write("<function");
    
    write(" returnclass=\"");
    write(function.m_ReturnClass);
    write("\"");
    
    write(" returnrep=\"");
    writeRepType(function.m_ReturnRepType);
    write("\"");
    
    write(" returndim=\"");
    writeInt(function.m_ReturnDim);
    write("\"");
    
    write(" name=\"");
    write(function.m_Name);
    write("\"");
    
    write(" throws=\"");
    writeBoolean(function.m_Throws);
    write("\"");
    
    // Leaving external out for EXTERNAL_not still round-trips, because readExternal maps a missing
    // attribute back to EXTERNAL_not.
    if (function.m_External != EExternal.EXTERNAL_not)
    {
      write(" external=\"");
      writeExternal(function.m_External);
      write("\"");
    }
    
    writeln(">");
    indent();
    
    writeStruct(function.m_Struct);
    
    for (int i=0; i<function.m_Virtuals.size(); i++)
      writeVirtual( function.m_Virtuals.get(i) );
    
    for (int i=0; i<function.m_Args.size(); i++)
      writeArg( function.m_Args.get(i) );
    
    // Expressions go out in list order, the same document order readFunction collected them in.
    for (int i=0; i<function.m_Exps.size(); i++)
      writeExp( function.m_Exps.get(i) );
    
    unindent();
    writeln("</function>");
  }
  
  /**
   * Always writes "true" or "false", both of which readBoolean recognises.
   */
  public void writeBoolean(boolean b) throws Exception
  {
    if (b) write("true");
    else write("false");
  }
  
  /**
   * Writes nothing for EXTERNAL_not; writeFunction calls it only for the other kinds.
   */
  public void writeExternal(EExternal external) throws Exception
  {
    if (external == EExternal.EXTERNAL_service) write("service");
    if (external == EExternal.EXTERNAL_native) write("native");
  }
  
  public void writeVirtual(OVirtual virtual) throws Exception
  {
    write("<virtual class=\"");
    write(virtual.m_Class);
    writeln("\"/>");
  }
  
  public void writeArg(OArg arg) throws Exception
  {
    write("<arg field=\"");
    write(arg.m_Field);
    writeln("\"/>");
  }
  
  /**
   * Dispatches on the runtime class with instanceof; a null expression or an unlisted class
   * matches no branch and writes nothing.
   */
  public void writeExp(OExp exp) throws Exception
  {
    if (exp instanceof OLabel)
      writeLabel( (OLabel)exp );
    else if (exp instanceof OLiteral)
      writeLiteral( (OLiteral)exp );
    else if (exp instanceof OGet)
      writeGet( (OGet)exp );
    else if (exp instanceof OCall)
      writeCall( (OCall)exp );
    else if (exp instanceof OEval)
      writeEval( (OEval)exp );
    else if (exp instanceof OSet)
      writeSet( (OSet)exp );
    else if (exp instanceof OIf)
      writeIf( (OIf)exp );
    else if (exp instanceof OTry)
      writeTry( (OTry)exp );
    else if (exp instanceof OCatch)
      writeCatch( (OCatch)exp );
    else if (exp instanceof OThrow)
      writeThrow( (OThrow)exp );
    else if (exp instanceof ORethrow)
      writeRethrow( (ORethrow)exp );
    else if (exp instanceof OGoto)
      writeGoto( (OGoto)exp );
    else if (exp instanceof OReturn)
      writeReturn( (OReturn)exp );
  }
  
  public void writeLabel(OLabel label) throws Exception
  {
    write("<label id=\"");
    writeInt(label.m_ID);
    writeln("\"/>");
  }
  
  /**
   * The value string goes through XMLWriter.convertStringToXMLText before it is placed between the
   * quotes.
   */
  public void writeLiteral(OLiteral literal) throws Exception
  {
    write("<literal rep=\"");
    writeRepType(literal.m_RepType);
    write("\" value=\"");
    write(XMLWriter.convertStringToXMLText(literal.m_Value));
    writeln("\"/>");
  }
  
  public void writeGet(OGet get) throws Exception
  {
    write("<get field=\"");
    writeFieldExp(get.m_FieldExp);
    writeln("\"/>");
  }
  
  /**
   * Writes whatever OFieldExp.toString returns; readFieldExp hands that text back to the OFieldExp
   * constructor.
   */
  public void writeFieldExp(OFieldExp fieldexp) throws Exception
  {
    write( fieldexp.toString()  );
  }
  
  /**
   * Arguments are written in list order between the opening and closing call lines, matching the
   * order readCall collected them in.
   */
  public void writeCall(OCall call) throws Exception
  {
    write("<call function=\"");
    write(call.m_Function);
    writeln("\">");
    
    for (int i=0; i<call.m_ArgExps.size(); i++)
      writeExp( call.m_ArgExps.get(i) );
    
    writeln("</call>");
  }
  
  public void writeEval(OEval eval) throws Exception
  {
    write("<eval function=\"");
    write(eval.m_Function);
    // dispatch is optional, and left out when there is none.
    if (eval.m_Dispatch != null)
    {
      // The closing quote of whichever attribute comes last is written by writeln below, so with a
      // dispatch the output is <eval function="f" dispatch="d"> and without one <eval
      // function="f">.
      write("\"" + " dispatch=\"");
      write(eval.m_Dispatch);
    }
    writeln("\">");
    
    for (int i=0; i<eval.m_ArgExps.size(); i++)
      writeExp( eval.m_ArgExps.get(i) );
    
    writeln("</eval>");
  }
  
  /**
   * virtual is always written; nested functions use the same writeFunction as top-level ones.
   */
  public void writeDispatch(ODispatch dispatch) throws Exception
  {
    write("<dispatch name=\"");
    write(dispatch.m_Name);
    write("\" virtual=\"");
    writeBoolean(dispatch.m_Virtual);
    writeln("\">");
    
    for (int i=0; i<dispatch.m_Functions.size(); i++)
      writeFunction( dispatch.m_Functions.get(i) );
    
    writeln("</dispatch>");
  }
  
  /**
   * One value expression sits between the set lines; readSet keeps the last literal, get or eval
   * child it finds.
   */
  public void writeSet(OSet set) throws Exception
  {
    write("<set field=\"");
    writeFieldExp(set.m_FieldExp);
    writeln("\">");
    
    writeExp(set.m_ValueExp);
    
    writeln("</set>");
  }
  
  /**
   * then and else are both written even when they are 0.
   */
  public void writeIf(OIf ifexp) throws Exception
  {
    write("<if then=\"");
    writeInt(ifexp.m_Then);
    write("\" else=\"");
    writeInt(ifexp.m_Else);
    writeln("\">");
    
    writeExp(ifexp.m_ValueExp);
    
    writeln("</if>");
  }
  
  public void writeGoto(OGoto gotoexp) throws Exception
  {
    write("<goto label=\"");
    writeInt(gotoexp.m_Label);
    writeln("\"/>");
  }
  
  /**
   * A null value gives an empty return element, which readReturn reads back with no value
   * expression.
   */
  public void writeReturn(OReturn returnexp) throws Exception
  {
    writeln("<return>");
    
    if (returnexp.m_ValueExp != null)
      writeExp(returnexp.m_ValueExp);
    
    writeln("</return>");
  }
  
  /**
   * Self-closing, matching readTry, which reads only the else attribute.
   */
  public void writeTry(OTry tryexp) throws Exception
  {
    write("<try else=\"");
    writeInt(tryexp.m_Else);
    writeln("\"/>");
  }
  
  public void writeCatch(OCatch catchexp) throws Exception
  {
    write("<catch class=\"");
    write(catchexp.m_Class);
    write("\" then=\"");
    writeInt(catchexp.m_Then);
    writeln("\">");
    
    // Each from element is written in list order, so readCatch rebuilds m_From in the same order.
    for (int i=0; i<catchexp.m_From.size(); i++)
      writeFrom( catchexp.m_From.get(i) );
    
    writeln("</catch>");
  }
  
  public void writeFrom(OFrom from) throws Exception
  {
    write("<from label=\"");
    writeInt(from.m_Label);
    writeln("\"/>");
  }
  
  public void writeThrow(OThrow throwexp) throws Exception
  {
    // The opening tag uses write rather than writeln, so the thrown value's element starts on the
    // same line as <throw>.
    write("<throw>");
    
    writeExp(throwexp.m_ValueExp);
    
    writeln("</throw>");
  }
  
  public void writeRethrow(ORethrow rethrowexp) throws Exception
  {
    // An empty self-closing element; readRethrow needs nothing from it.
    writeln("<rethrow/>");
  }
}
