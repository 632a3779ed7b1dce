/*
 * Builds an in-memory program model from an XML document: readNIMBLE loads a file into an ODOM
 * tree and hands a cursor to readProgram, which descends through struct, function and dispatch
 * elements. Each read method walks an element's children with the same getChild(0)/gotoNextSibling
 * loop, passes over non-element nodes and tags it does not handle, and fills one model object.
 * Small helpers turn attribute strings into enums, ints and booleans, and fall back to a default
 * when an attribute is absent or unrecognised. readExp routes statement and value tags to their
 * readers, and readFunction, readCall, readEval, readSet, readIf, readReturn and readThrow all
 * reach it.
 */
package com.lantero.nimble;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;

/**
 * The class has no fields, so one instance can read one file after another with no state carried
 * between calls.
 */
public class ONIMBLEReader
{

  /**
   * Opens the file with FileReader, which uses the platform's default charset, buffers it, and
   * lets ODOM.load build the whole tree before any model object is made.
   */
  public OProgram readNIMBLE(String filepath) throws Exception
  {
    Reader r = new BufferedReader( new FileReader(filepath) );
    
    ODOM dom = new ODOM();
    dom.load(r);
    XMLCursor cursor = dom.newCursor();
    
    // readProgram walks the children of the node this new cursor stands on, so the struct,
    // function and dispatch elements are looked for one level below it.
    OProgram program = readProgram(cursor);
    
    // The file is closed once readProgram has returned the finished model.
    r.close();
    
    return program;
  }
  
  /**
   * A later struct element replaces an earlier one in m_Struct, while each function and dispatch
   * element is appended, so those two lists keep document order; other tags are ignored.
   */
  OProgram readProgram(XMLCursor program_element) throws Exception
  {
    OProgram program = new OProgram();
    // The loop starts at getChild(0) and runs until the cursor reports isNull, stepping with
    // gotoNextSibling; the same pattern is used by every reader below that looks at children.
    XMLCursor child = program_element.getChild(0);
    while (!child.isNull())
    {
      // Non-element children are passed over, but gotoNextSibling below still runs for them, so
      // the loop keeps advancing.
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("struct"))
        {
          program.m_Struct = readStruct(child);
        }
        else if (tag.equals("function"))
        {
          program.m_Functions.add( readFunction(child) );
        }
        else if (tag.equals("dispatch"))
        {
          program.m_Dispatches.add( readDispatch(child) );
        }
      }
      child.gotoNextSibling();
    }
    return program;
  }
  
  /**
   * Collects only field children, in document order; any other child element is skipped.
   */
  OStruct readStruct(XMLCursor struct_element) throws Exception
  {
    OStruct struct = new OStruct();
    XMLCursor child = struct_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("field"))
        {
          struct.m_Fields.add( readField(child) );
        }
      }
      child.gotoNextSibling();
    }
    return struct;
  }
  
  /**
   * Each attribute is read on its own: a missing rep becomes REPTYPE_int and a missing dim becomes
   * 0, while class and name are stored as getAttributeStringValue returns them. For example
   * rep="double" dim="2" store="heap_ref" gives REPTYPE_double, 2 and STORE_heap_ref.
   */
  OField readField(XMLCursor field_element) throws Exception
  {
    OField field = new OField();
    
    field.m_Class = field_element.getAttributeStringValue("class");
    field.m_RepType = readRepType( field_element.getAttributeStringValue("rep") );
    field.m_Dim = readInt( field_element.getAttributeStringValue("dim") );
    field.m_StoreType = readStoreType( field_element.getAttributeStringValue("store") );
    field.m_Name = field_element.getAttributeStringValue("name");
    
    return field;
  }
  
  /**
   * Matching is exact and case-sensitive through String.equals, so "Float" or an empty string both
   * fall through to REPTYPE_int, the same result as a missing attribute.
   */
  ERepType readRepType(String reptype) throws Exception
  {
    if (reptype == null) return ERepType.REPTYPE_int;
    if (reptype.equals("int")) return ERepType.REPTYPE_int;
    if (reptype.equals("float")) return ERepType.REPTYPE_float;
    if (reptype.equals("double")) return ERepType.REPTYPE_double;
    if (reptype.equals("long")) return ERepType.REPTYPE_long;
    if (reptype.equals("ref")) return ERepType.REPTYPE_ref;
    if (reptype.equals("weakref")) return ERepType.REPTYPE_weakref;
    return ERepType.REPTYPE_int;
  }
  
  /**
   * A missing attribute gives 0; any other text goes to Integer.parseInt, so "12" gives 12 while "
   * 12" or "x" throws NumberFormatException, which propagates out through readNIMBLE.
   */
  int readInt(String szint) throws Exception
  {
    if (szint == null) return 0;
    return  Integer.parseInt(szint);
  }
  
  /**
   * Maps the nine store names exactly; any other string, including an empty one, becomes
   * STORE_stack_uint.
   */
  EStoreType readStoreType(String storetype) throws Exception
  {
    if (storetype.equals("register_ref")) return EStoreType.STORE_register_ref;
    if (storetype.equals("stack_ref")) return EStoreType.STORE_stack_ref;
    if (storetype.equals("heap_ref")) return EStoreType.STORE_heap_ref;
    if (storetype.equals("register_uint")) return EStoreType.STORE_register_uint;
    if (storetype.equals("stack_uint")) return EStoreType.STORE_stack_uint;
    if (storetype.equals("heap_uint")) return EStoreType.STORE_heap_uint;
    if (storetype.equals("register_ulong")) return EStoreType.STORE_register_ulong;
    if (storetype.equals("stack_ulong")) return EStoreType.STORE_stack_ulong;
    if (storetype.equals("heap_ulong")) return EStoreType.STORE_heap_ulong;
    return EStoreType.STORE_stack_uint;
  }
  
  
  /**
   * Attributes are read first, then children: a nested struct replaces any earlier one, virtual
   * and arg elements go to their own lists, and the thirteen statement tags go through readExp
   * into m_Exps in document order. readDispatch also calls this method, so functions inside a
   * dispatch are parsed the same way as top-level ones.
   */
  OFunction readFunction(XMLCursor function_element) throws Exception
  {
    OFunction function = new OFunction();
    
    function.m_ReturnClass = function_element.getAttributeStringValue("returnclass");
    function.m_ReturnRepType = readRepType( function_element.getAttributeStringValue("returnrep") );
    function.m_ReturnDim = readInt( function_element.getAttributeStringValue("returndim") );
    function.m_Name = function_element.getAttributeStringValue("name");
    // throws goes through readBoolean, so a missing or unrecognised value means false.
    function.m_Throws = readBoolean( function_element.getAttributeStringValue("throws") );
    function.m_External = readExternal( function_element.getAttributeStringValue("external") );
    
    XMLCursor child = function_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("struct"))
        {
          function.m_Struct = readStruct(child);
        }
        else if (tag.equals("virtual"))
        {
          function.m_Virtuals.add(  readVirtual(child) );
        }
        else if (tag.equals("arg"))
        {
          function.m_Args.add( readArg(child) );
        }
        else if (tag.equals("label") || tag.equals("literal") || tag.equals("get") || tag.equals("call") || tag.equals("eval") || tag.equals("set") || tag.equals("if") || tag.equals("try") || tag.equals("catch") || tag.equals("throw") || tag.equals("rethrow") || tag.equals("goto") || tag.equals("return"))
        {
          // Every tag accepted by the condition above has a branch in readExp that returns a new
          // object, so nothing null is added to m_Exps from here.
          function.m_Exps.add( readExp(child) );
        }
      }
      child.gotoNextSibling();
    }
    return function;
  }
  
  /**
   * Only "true" and "1" give true; "false", "0", a missing value and anything else, such as "TRUE"
   * or "yes", give false.
   */
  boolean readBoolean(String szbool) throws Exception
  {
    if (szbool == null) return false;
    if (szbool.equals("true")) return true;
    if (szbool.equals("1")) return true;
    if (szbool.equals("false")) return false;
    if (szbool.equals("0")) return false;
    return false;
  }
  
  /**
   * Only the exact strings "service" and "native" select an external kind; a missing or other
   * value gives EXTERNAL_not.
   */
  EExternal readExternal(String szexternal) throws Exception
  {
    if (szexternal == null) return EExternal.EXTERNAL_not;
    if (szexternal.equals("service")) return EExternal.EXTERNAL_service;
    if (szexternal.equals("native")) return EExternal.EXTERNAL_native;
    return EExternal.EXTERNAL_not;
  }
  
  
  /**
   * Reads only the class attribute; children of a virtual element are not visited.
   */
  OVirtual readVirtual(XMLCursor virtual_element) throws Exception
  {
    OVirtual v = new OVirtual();
    
    v.m_Class = virtual_element.getAttributeStringValue("class");
    
    return v;
  }
  
  /**
   * Stores the field attribute as plain text; unlike get and set, it is not wrapped in an
   * OFieldExp.
   */
  OArg readArg(XMLCursor arg_element) throws Exception
  {
    OArg arg = new OArg();
    
    arg.m_Field = arg_element.getAttributeStringValue("field");
    
    return arg;
  }
  
  /**
   * Chooses the reader from the element's own tag name; a tag outside the thirteen handled here
   * returns null, which is why every caller tests the tag before calling.
   */
  OExp readExp(XMLCursor exp_element) throws Exception
  {
    String tag = exp_element.getElementNameString();
    if (tag.equals("label"))
         return readLabel(exp_element);
    
    else if (tag.equals("literal"))
         return readLiteral(exp_element);
    
    else if (tag.equals("get"))
         return readGet(exp_element);
    
    else if (tag.equals("call"))
         return readCall(exp_element);
    
    else if (tag.equals("eval"))
         return readEval(exp_element);
    
    else if (tag.equals("set"))
         return readSet(exp_element);
    
    else if (tag.equals("if"))
         return readIf(exp_element);
    
    else if (tag.equals("try"))
         return readTry(exp_element);
    
    else if (tag.equals("catch"))
         return readCatch(exp_element);
    
    else if (tag.equals("throw"))
         return readThrow(exp_element);
    
    else if (tag.equals("rethrow"))
         return readRethrow(exp_element);
    
    else if (tag.equals("goto"))
         return readGoto(exp_element);
    
    else if (tag.equals("return"))
         return readReturn(exp_element);
    
    else return null;
  }
  
  /**
   * A missing id is read as 0.
   */
  OLabel readLabel(XMLCursor label_element) throws Exception
  {
    OLabel label = new OLabel();
    
    label.m_ID = readInt( label_element.getAttributeStringValue("id") );
    
    return label;
  }
  
  /**
   * The value is kept as the attribute string, not parsed according to rep, so rep="int"
   * value="42" stores REPTYPE_int with the text "42".
   */
  OLiteral readLiteral(XMLCursor literal_element) throws Exception
  {
    OLiteral literal = new OLiteral();
    
    literal.m_RepType = readRepType( literal_element.getAttributeStringValue("rep") );
    literal.m_Value = literal_element.getAttributeStringValue("value");
    
    return literal;
  }
  
  OGet readGet(XMLCursor get_element) throws Exception
  {
    OGet get = new OGet();
    
    get.m_FieldExp = readFieldExp( get_element.getAttributeStringValue("field") );
    
    return get;
  }
  
  /**
   * get and set both build their field reference here, so both hand the attribute text to the
   * OFieldExp constructor in the same way.
   */
  OFieldExp readFieldExp(String fieldexp) throws Exception
  {
    return new OFieldExp(fieldexp);
  }
  
  /**
   * Only literal and get children become arguments, appended in document order; a nested call,
   * eval or any other element inside a call is skipped.
   */
  OCall readCall(XMLCursor call_element) throws Exception
  {
    OCall call = new OCall();
    
    call.m_Function = call_element.getAttributeStringValue("function");
    
    XMLCursor child = call_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("literal") || tag.equals("get"))
        {
          call.m_ArgExps.add( readExp(child) );
        }
      }
      child.gotoNextSibling();
    }
    return call;
  }
  
  /**
   * Works like readCall but also keeps the dispatch attribute; arguments are again only literal
   * and get children, in document order.
   */
  OEval readEval(XMLCursor eval_element) throws Exception
  {
    OEval eval = new OEval();
    
    eval.m_Function = eval_element.getAttributeStringValue("function");
    eval.m_Dispatch = eval_element.getAttributeStringValue("dispatch");
    
    XMLCursor child = eval_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("literal") || tag.equals("get"))
        {
          eval.m_ArgExps.add( readExp(child) );
        }
      }
      child.gotoNextSibling();
    }
    return eval;
  }
  
  /**
   * Each function child is parsed by readFunction and appended, so a dispatch with three function
   * elements ends up with three OFunction entries; virtual goes through readBoolean.
   */
  ODispatch readDispatch(XMLCursor dispatch_element) throws Exception
  {
    ODispatch dispatch = new ODispatch();
    
    dispatch.m_Name = dispatch_element.getAttributeStringValue("name");
    dispatch.m_Virtual = readBoolean( dispatch_element.getAttributeStringValue("virtual") );
    
    XMLCursor child = dispatch_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("function"))
        {
          dispatch.m_Functions.add( readFunction(child) );
        }
      }
      child.gotoNextSibling();
    }
    return dispatch;
  }
  
  /**
   * The value may be a literal, get or eval; if several such children appear, each overwrites
   * m_ValueExp and the last one wins, and with none m_ValueExp is not assigned here.
   */
  OSet readSet(XMLCursor set_element) throws Exception
  {
    OSet set = new OSet();
    
    set.m_FieldExp = readFieldExp( set_element.getAttributeStringValue("field") );
    
    XMLCursor child = set_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("literal") || tag.equals("get") || tag.equals("eval"))
        {
          set.m_ValueExp = readExp(child);
        }
      }
      child.gotoNextSibling();
    }
    return set;
  }
  
  /**
   * then and else are read with readInt, so either one missing becomes 0; the condition is the
   * last literal or get child.
   */
  OIf readIf(XMLCursor if_element) throws Exception
  {
    OIf ifexp = new OIf();
    
    ifexp.m_Then = readInt( if_element.getAttributeStringValue("then") );
    ifexp.m_Else = readInt( if_element.getAttributeStringValue("else") );
    
    XMLCursor child = if_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("literal") || tag.equals("get"))
        {
          ifexp.m_ValueExp = readExp(child);
        }
      }
      child.gotoNextSibling();
    }
    return ifexp;
  }
  
  /**
   * The label is read as an int, the same form readLabel uses for id; a missing one becomes 0.
   */
  OGoto readGoto(XMLCursor goto_element) throws Exception
  {
    OGoto gotoexp = new OGoto();
    
    gotoexp.m_Label = readInt( goto_element.getAttributeStringValue("label") );
    
    return gotoexp;
  }
  
  /**
   * A return with no literal or get child leaves m_ValueExp unassigned here; writeReturn writes an
   * empty return element when that field is null.
   */
  OReturn readReturn(XMLCursor return_element) throws Exception
  {
    OReturn returnexp = new OReturn();
    
    XMLCursor child = return_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("literal") || tag.equals("get"))
        {
          returnexp.m_ValueExp = readExp(child);
        }
      }
      child.gotoNextSibling();
    }
    return returnexp;
  }
  
  /**
   * Only the else attribute is read; child elements of a try are not visited.
   */
  OTry readTry(XMLCursor try_element) throws Exception
  {
    OTry tryexp = new OTry();
    
    tryexp.m_Else = readInt( try_element.getAttributeStringValue("else") );
    
    return tryexp;
  }
  
  /**
   * Reads the caught class and the then target, then appends one OFrom per from child in document
   * order.
   */
  OCatch readCatch(XMLCursor catch_element) throws Exception
  {
    OCatch catchexp = new OCatch();
    
    catchexp.m_Class = catch_element.getAttributeStringValue("class");
    catchexp.m_Then = readInt( catch_element.getAttributeStringValue("then") );
    
    XMLCursor child = catch_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("from"))
        {
          catchexp.m_From.add( readFrom(child) );
        }
      }
      child.gotoNextSibling();
    }
    return catchexp;
  }
  
  /**
   * A missing label attribute becomes 0.
   */
  OFrom readFrom(XMLCursor from_element) throws Exception
  {
    OFrom fromexp = new OFrom();
    
    fromexp.m_Label = readInt( from_element.getAttributeStringValue("label") );
    
    return fromexp;
  }
  
  /**
   * Follows readReturn's pattern: the last literal or get child becomes the thrown value.
   */
  OThrow readThrow(XMLCursor throw_element) throws Exception
  {
    OThrow throwexp = new OThrow();
    
    XMLCursor child = throw_element.getChild(0);
    while (!child.isNull())
    {
      if (child.isElement())
      {
        String tag = child.getElementNameString();
        if (tag.equals("literal") || tag.equals("get"))
        {
          throwexp.m_ValueExp = readExp(child);
        }
      }
      child.gotoNextSibling();
    }
    return throwexp;
  }
  
  /**
   * A rethrow carries nothing this reader looks at, so an empty ORethrow is returned without
   * touching the element.
   */
  ORethrow readRethrow(XMLCursor rethrow_element) throws Exception
  {
    ORethrow rethrowexp = new ORethrow();
    return rethrowexp;
  }
}
