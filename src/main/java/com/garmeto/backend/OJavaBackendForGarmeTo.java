/*
 * Turns a parsed script model into the source of one Java class, writes that source to a temporary
 * directory, compiles it with the platform's Java compiler, and can then load and instantiate the
 * class so that its constructor writes the string from call() to an output file. generateCode must
 * run before runCode: it sets m_OutFile and m_Script and produces the class file that runCode
 * loads. generateJavaClass writes the script's imports, fixed helper methods, the script's
 * embedded code and parameters, and then every function. Each function body is translated by
 * writeExpression, which recurses over the expression tree. writeExpression also adds entries to
 * m_Script.m_InlineFunctions while it writes, and the second generation phase picks them up.
 */
package com.garmeto.backend;

import com.garmeto.model.OExpression;
import com.garmeto.model.OScript;
import com.garmeto.model.OStatement;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public class OJavaBackendForGarmeTo 
{
	/**
	 * Directory where the generated source is written and from which runCode loads the class; both
	 * methods join it to file names with "/".
	 */
	String m_TempDir = "c:\\temp";
	/**
	 * Used as both the file name and the public class name, which must match for the compiler to
	 * accept a public class. The constructor name in generateJavaClass and the name runCode loads
	 * are literal "OMacroTemp", so changing this field alone breaks both.
	 */
	String m_TempClass = "OMacroTemp";
	/**
	 * Embedded as a string literal in the generated constructor, so it is fixed when the class is
	 * generated, not when it runs.
	 */
	String m_OutFile;
	OScript m_Script;
	
	public void generateCode(OScript script, String outfile)
		throws IOException
	{
		// Both fields must be set before generateJavaClass reads them.
		m_OutFile = outfile;
		m_Script = script;
		String javaclass = generateJavaClass();
		FileWriter writer = new FileWriter(m_TempDir+"/"+m_TempClass+".java");
		writer.write(javaclass);
		// Closing flushes the source to disk before the compiler reads the file.
		writer.close();
		String fileToCompile= m_TempDir+"/"+m_TempClass+".java";
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		
		// Null streams make the compiler use the standard input, output and error streams. With no
		// -d option, the class file is written beside the source in m_TempDir, which is where
		// runCode looks for it; a non-zero result means compilation failed.
		int compilationResult =	compiler.run(null, null, null, fileToCompile);
	 
		if(compilationResult != 0){
			System.out.println("Compilation Failed");
			throw new IOException();
		}
	}
	
	public void runCode()
		throws Exception
	{
		ClassLoader loader = new OGarmeToClassLoader(ClassLoader.getSystemClassLoader(), m_TempDir+"/");
		Class cl = loader.loadClass("OMacroTemp");
		// Instantiation runs the generated constructor, which writes the output file. That
		// constructor catches and prints its own exceptions, so they do not reach the caller of
		// runCode.
		cl.newInstance();
	}
	
	private String generateJavaClass()
		throws IOException
	{
		StringWriter classwriter = new StringWriter();
		classwriter.write("import java.io.*;\r\n");
		classwriter.write("import java.util.*;\r\n");
		
		// Each import string is written verbatim before the class header, so it must carry its own
		// semicolon and line break.
		int n = m_Script.m_JavaImports.size();
		for(int i=0;i<n;i++)
		{
			classwriter.write(m_Script.m_JavaImports.get(i));
		}
		
		classwriter.write("public class "+m_TempClass+"\r\n{\r\n");
		classwriter.write("public OMacroTemp()\r\n");
		classwriter.write("{try{\r\n");
		classwriter.write("//OMacroTemp macrotemp = new OMacroTemp();\r\n");
		// Backslashes are doubled so a Windows path survives as a Java string literal, for example
		// c:\out.txt becomes "c:\\out.txt".
		classwriter.write("FileWriter writer=new FileWriter(\""+m_OutFile.replace("\\", "\\\\")+"\");\r\n");
		classwriter.write("writer.write(this.call());\r\n");
		classwriter.write("writer.close();\r\n");
		classwriter.write("}\r\ncatch(Exception e)\r\n{ e.printStackTrace();}}\r\n");
		// _generic and _xml are the targets of METHODCALL expressions, which write "_" + family,
		// so the families "generic" and "xml" reach them. _generic forwards to _xml only when the
		// first argument, once trimmed, starts with '<'; otherwise it returns null.
		classwriter.write("private String _generic(String method, String... vargs){\r\n");
		classwriter.write("if (vargs[0].trim().startsWith(\"<\"))return _xml(method,vargs);\r\n");//highly arbitrary
		classwriter.write("return null;\r\n");
		classwriter.write("}\r\n");
		classwriter.write("private String _xml(String method, String... vargs)\r\n");
		classwriter.write("{\r\n");
		// _xml reads the element name from the first argument, starting after the first '<'. A
		// missing space or slash is pushed to a large index so that it loses the comparison with
		// '>'. A missing '>' makes the argument count as plain text and returns null.
		classwriter.write(" int startname = vargs[0].indexOf('<')+1;\r\n");
		classwriter.write(" int endname1 = vargs[0].indexOf(' ',startname);\r\n");
		classwriter.write(" if (endname1<0)endname1=999999;\r\n");
		classwriter.write(" int endname2 = vargs[0].indexOf('/',startname);\r\n");
		classwriter.write(" if (endname2<0)endname2=999999;\r\n");
		classwriter.write(" int endname3 = vargs[0].indexOf('>',startname);\r\n");
		classwriter.write(" if (endname3 == -1) return null;\r\n");//used to separate xml chunks from random strings
		// Worked case: "<item a='1'>" gives startname 1, space at 5 and '>' at 11, so classname is
		// "item". "<item/>" has no space, a slash at 5 and '>' at 6, which again gives "item".
		classwriter.write(" int endname = (endname1<endname3?endname1:(endname2<endname3?endname2:endname3));\r\n");
		classwriter.write("String classname = vargs[0].substring(startname,endname);\r\n");
		classwriter.write("Class types[] = new Class[vargs.length];\r\n");
		classwriter.write("for (int i = 0; i < types.length; i++)\r\n");
		classwriter.write("types[i] = String.class;\r\n");
		// Tries each base name in turn and looks up a public method named base_method that takes
		// as many String parameters as there are arguments. The first one that resolves and
		// returns is the result; any lookup or invocation exception is swallowed so the next base
		// is tried; if none succeeds, the result is null.
		classwriter.write("String baseclasses[]=getBaseClasses(classname);\r\n");
		classwriter.write("for(int i=0;i<baseclasses.length;i++){String baseclass=baseclasses[i];\r\n");
		classwriter.write("try{\r\n");
		classwriter.write("java.lang.reflect.Method rmethod = getClass().getMethod(baseclass +\"_\" + method,types);\r\n");
		classwriter.write("return (String)rmethod.invoke(this,(Object[])vargs);\r\n");
		classwriter.write("}  catch(Exception e)  {}");
		classwriter.write("} return null;}\r\n");
		// _walkTree concatenates the TreeMap's values in key order, which lets a BLOCK emit its
		// output sorted by the order keys it assigned.
		classwriter.write("String _walkTree(TreeMap ret){\r\n");
		classwriter.write("StringWriter szwriter=new StringWriter();\r\n");
		classwriter.write("Iterator iter=ret.keySet().iterator();\r\n");
		classwriter.write("while(iter.hasNext())\r\n");
		classwriter.write("{Object key=iter.next();\r\n");
		classwriter.write("String value=(String)ret.get(key);\r\n");
		classwriter.write("szwriter.write(value);\r\n}\r\n");
		classwriter.write("return szwriter.toString();\r\n}\r\n");
		
		
		// getBaseClasses holds one if-statement per entry of m_BaseTypes. An unknown name falls
		// through to a one-element array holding the name itself, so _xml then looks for
		// name_method.
		classwriter.write("String[] getBaseClasses(String classname){\r\n");
		
		Iterator<String> iter = m_Script.m_BaseTypes.keySet().iterator();
		while(iter.hasNext())
		{
			String c = iter.next();
			ArrayList baseclasses = m_Script.m_BaseTypes.get(c);
			StringBuffer buf = new StringBuffer();
			buf.append("{");
			for(int i=0;i<baseclasses.size();i++)
			{
				buf.append("\""+baseclasses.get(i)+"\"");
				if (i < baseclasses.size()-1)
					buf.append(",");
			}
			buf.append("}");
			String list = buf.toString();
			// For example, "row" mapped to [table, base] emits: if (classname.equals("row"))
			// return new String[]{"table","base"};
			classwriter.write("if (classname.equals(\""+c+"\")) return new String[]"+list+";\r\n");
		}
		
		classwriter.write("String bases[]=new String[1];\r\n");
		classwriter.write("bases[0]=classname;\r\n");
		classwriter.write("return bases;}\r\n");
		
		//write embedded codes
		
		n = m_Script.m_JavaCodes.size();
		// Embedded Java code is written verbatim as members of the generated class.
		for(int i=0;i<n;i++)
		{
			classwriter.write(m_Script.m_JavaCodes.get(i));
		}
		
		//Write global parameters
		n = m_Script.m_Parameters.size();
		for(int i=0;i<n;i++)
		{
			// Each script parameter becomes a String field, so it is null until generated code
			// assigns it.
			classwriter.write("\r\nString "+m_Script.m_Parameters.get(i)+";\r\n");
		}
		
		//write java functions
		
		Iterator<String> iter2 = m_Script.m_JavaFunctions.keySet().iterator();
		while(iter2.hasNext())
		{
			String name = iter2.next();
			String funcdef = m_Script.m_JavaFunctions.get(name);
			// Only the values are written, verbatim; the keys serve to iterate.
			classwriter.write(funcdef);
		}
		HashMap<String, OStatement> fs = null;
		HashSet<String> inlinedone = new HashSet<String>();
		// Phase 0 writes the regular functions and phase 1 the inline ones. Writing any body can
		// register new inline functions, which is why the keys are copied into a fresh list before
		// iterating: the map can grow during the loop without disturbing the iterator.
		for(int fungenphase=0; fungenphase < 2; fungenphase++){
			if (fungenphase == 0) fs = m_Script.m_Functions;
			else if (fungenphase == 1) fs = m_Script.m_InlineFunctions;
			//write functions
			iter2 = new ArrayList<String>(fs.keySet()).iterator();
			while(iter2.hasNext())
			{
				String name=iter2.next();
				// inlinedone records every inline function already written, so repeated passes of
				// phase 1 write each one once.
				if (fungenphase == 1 && !inlinedone.add(name))
					continue;
				OStatement function=fs.get(name);
				StringWriter args_writer = new StringWriter();
				for(int i=0;i<function.m_Parameters.length; i++)
				{
					args_writer.write("String "+function.m_Parameters[i]);
					if (i < function.m_Parameters.length-1)
						args_writer.write(",");
				}
				// A dimension of 0 returns a single String. A LIST body is wrapped in braces and a
				// return here, while a BLOCK writes its own braces and return.
				if (function.m_Dimension == 0)
				{
					classwriter.write("\r\npublic String "+function.m_Name+"("+args_writer.toString()+")\r\n");
					if (function.m_Expression.m_Type == OExpression.LIST){
						classwriter.write("{return ");
						writeExpression(function.m_Expression, function, classwriter);
						classwriter.write(";\r\n}\r\n");
					} else if(function.m_Expression.m_Type == OExpression.BLOCK) {
						writeExpression(function.m_Expression, function, classwriter);
					}
				}
				else
				{
					// A positive dimension adds that many [] to the return type. For dimension 1
					// with delimiter "," the body is {String ret=...; return ret.split(",");}.
					// split treats the delimiter as a regular expression.
					classwriter.write("\r\npublic String");
					for(int i=0;i<function.m_Dimension;i++)
						classwriter.write("[]");
					classwriter.write(" "+function.m_Name+"("+args_writer.toString()+")\r\n");
					if (function.m_Expression.m_Type == OExpression.LIST){
						classwriter.write("{String ret=");
						writeExpression(function.m_Expression, function, classwriter);
						classwriter.write(";\r\n");
						classwriter.write("return ret.split(\""+function.m_DimensionDelimiters[0]+"\");\r\n}\r\n");
					}
				}
			} //while
			// If the current pass registered more inline functions, decrementing cancels the
			// loop's increment so phase 1 runs again. For example, writing _inline_func0 registers
			// _inline_func1; the done count is then 1 against a size of 2, so one more pass writes
			// only _inline_func1.
			if (fungenphase == 1 && inlinedone.size() < fs.size())
				fungenphase--;
		} //for
		classwriter.write("}\r\n");
		
		return classwriter.toString();
	}
		
	/**
	 * Appends Java text for one expression, recursing into sub-expressions. Value kinds produce
	 * expression text, while statement kinds (FOREACH, LET, ORDERBY, WHERE, SWITCH) write code
	 * that opens a brace, which the enclosing BLOCK closes. current_function supplies parameter
	 * names and collects the names of inner variables.
	 */
	public void writeExpression(OExpression expression, OStatement current_function, Writer writer)
		throws IOException
	{
		int n = 0, level=0, lastblock=0;
		
		switch(expression.m_Type)
		{
		case OExpression.LITERAL:
			// Only double quotes are escaped: He said "hi" becomes the literal "He said \"hi\"".
			String lit = expression.m_Name.replace("\"", "\\\"");
			writer.write("\""+lit+"\"\r\n");
			break;

		case OExpression.CALL: // symbol: parameter or call
			// Dots in the name become underscores. When current_function reports the name as a
			// parameter, it is written as a bare variable; otherwise it becomes a call with the
			// sub-expressions as arguments, so a.b with two arguments becomes a_b(x,y).
			writer.write(resolve(expression.m_Name));

			if (current_function.hasParameter(expression.m_Name))
				break;
			
			writer.write("(");
			n = expression.m_SubExpressions.size();
			for(int i=0;i<n;i++)
			{
				OExpression subexp = expression.m_SubExpressions.get(i);
				writeExpression(subexp, current_function, writer);
				if (i < n-1)
					writer.write(",");
			}
			writer.write(")\r\n");
			break;
			
		case OExpression.LIST: // terms
			n = expression.m_SubExpressions.size();
			for(int i=0;i<n;i++)
			{
				OExpression subexp = expression.m_SubExpressions.get(i);
				// In formula context, literal terms are written raw and every other term is
				// wrapped in Double.parseDouble, with no " + " between them. For example, [call x,
				// literal "*2"] becomes Double.parseDouble(x)*2. Outside that context, terms are
				// joined by string concatenation.
				if (expression.m_FormulaContext)
				{
					if (subexp.m_Type == OExpression.LITERAL)
						writer.write(subexp.m_Name);
					else
					{
						writer.write("Double.parseDouble(");
						writeExpression(subexp, current_function, writer);
						writer.write(")");
					}
				}
				else
				{
					writeExpression(subexp, current_function, writer);
					if (i < n-1)
						writer.write(" + ");
				}
			}
			break;
			
		case OExpression.METHODCALL: // macro call
			// Written as _family("name", args...), matching the (String method, String... vargs)
			// helpers, so the name of the called method arrives as the first argument.
			writer.write("_"+expression.m_Family+"(\""+expression.m_Name+"\"");
			n = expression.m_SubExpressions.size();
			if (n > 0)
				writer.write(",");
			for(int i=0;i<n;i++)
			{
				OExpression subexp = expression.m_SubExpressions.get(i);
				writeExpression(subexp, current_function, writer);
				if (i < n-1)
					writer.write(",");
			}
			writer.write(")\r\n");
			break;
			
		case OExpression.FORMULA:
			// Marks each LIST child as formula context, which changes the expression tree for any
			// later writes, and wraps the numeric result in Double.toString so it is a String
			// again.
			writer.write("Double.toString(");
			n = expression.m_SubExpressions.size();
			for(int i=0;i<n;i++)
			{
				OExpression subexp = expression.m_SubExpressions.get(i);
				if (subexp.m_Type == OExpression.LIST)
				{
					subexp.m_FormulaContext = true;
				}
				writeExpression(subexp, current_function, writer);
			}
			writer.write(")\r\n");
			break;
			
		case OExpression.CONDITION: // boolean
			// Same scheme as FORMULA, but the result is turned into a String by Boolean.toString.
			writer.write("Boolean.toString(");
			n = expression.m_SubExpressions.size();
			for(int i=0;i<n;i++)
			{
				OExpression subexp = expression.m_SubExpressions.get(i);
				if (subexp.m_Type == OExpression.LIST)
				{
					subexp.m_FormulaContext = true;
				}
				writeExpression(subexp, current_function, writer);
			}
			writer.write(")\r\n");
			break;
			
		// Each IF variant writes one piece of a chain of conditional operators. The plain IF opens
		// "cond ? (""", ELSEIF and CASE first close the previous branch with """):" and then open
		// their own test, and ELSE and DEFAULT close the last branch, so the terms that follow
		// form the fallback value.
		case OExpression.IF:
			switch(expression.m_IfType){
			case OExpression.ELSEIF:
				if (expression.m_FormulaContext) 
					writer.write("\"\"):");
				else writer.write("\"\"):");
				if (expression.m_FormulaContext) 
					writer.write("("); //use this to avoid "if" conflict
				else 
					writer.write("Boolean.parseBoolean(");
				//start conditional expression here
				n = expression.m_SubExpressions.size();
				for(int i=0;i<n;i++)
				{
					OExpression subexp = expression.m_SubExpressions.get(i);
					writeExpression(subexp, current_function, writer);
				}
				//till here
				writer.write(")? (\"\"");
				break;
			case OExpression.ELSE:
				writer.write("\"\"):\"\""); /*if switch expression result found, return else clause only*/
				break;
			// CASE0 and CASE compare against swt, which only a SWITCH_BLOCK declares, so they must
			// be written inside one.
			case OExpression.CASE0:
				writer.write("swt.equals(\""+expression.m_Name+"\")? (\"\"");
				break;
			case OExpression.CASE:
				writer.write("\"\"):swt.equals(\""+expression.m_Name+"\")? (\"\"");
				break;
			case OExpression.DEFAULT:
				writer.write("\"\"):\"\""); /*if switch expression result found, return else clause only*/
				break;
			default:
				if (expression.m_FormulaContext) 
					writer.write("("); //use this to avoid "if" conflict
				else 
					writer.write("Boolean.parseBoolean(");
				//start conditional expression here
				n = expression.m_SubExpressions.size();
				for(int i=0;i<n;i++)
				{
					OExpression subexp = expression.m_SubExpressions.get(i);
					writeExpression(subexp, current_function, writer);
				}
				//till here
				writer.write(")? (\"\"");
			}
			break;
			
		case OExpression.INLINE:
			// The inline function's parameters are the current function's parameters plus every
			// name bound by a top-level LET_BLOCK or FOREACH_BLOCK in its body. This lets the
			// inline body use those variables, and the call written here passes them by the same
			// names.
			ArrayList<String> inlineparams =  new ArrayList<String>();
			for(int i=0;i<current_function.m_Parameters.length; i++)
				inlineparams.add(current_function.m_Parameters[i]);
			n = current_function.m_Expression.m_SubExpressions.size();
			for(int i=0;i<n;i++)
			{
				OExpression subexp = current_function.m_Expression.m_SubExpressions.get(i);
				if (subexp.m_Type == OExpression.LET_BLOCK)
					inlineparams.add(subexp.m_Name);
				else if (subexp.m_Type == OExpression.FOREACH_BLOCK)
					inlineparams.add(subexp.m_Name);
			}
			// The name takes the current count of inline functions, so with two already registered
			// this one becomes _inline_func2.
			String[] params = new String[inlineparams.size()];
			inlineparams.toArray(params);
			//create a function expression out of current function and its current context, then register and run
			String inline_funcname = "_inline_func"+m_Script.m_InlineFunctions.size();
			// Only the first sub-expression becomes the body of the new function.
			OStatement inline_func = new OStatement();
			inline_func.m_Name = inline_funcname;
			inline_func.m_Parameters = params;
			inline_func.m_Type = OStatement.TYPE_FUNCTION;
			inline_func.m_Expression = expression.m_SubExpressions.get(0);//only one subexpression
			writer.write(inline_funcname+"(");
			//write parameters
			for(int i=0; i < params.length; i++)
			{
				writer.write(params[i]);
				if (i < params.length-1)
					writer.write(",");
			}
			writer.write(")");
			// Registered after the call is written. Phase 1 of generateJavaClass writes the body
			// later, because it rechecks the map's size.
			m_Script.m_InlineFunctions.put(inline_funcname, inline_func);
			break;
		
		case OExpression.BLOCK: // block: nested statements followed by the value terms
			// A BLOCK is a whole method body. Values are collected in a TreeMap keyed by order,
			// which starts at Integer 0, and returned in key order.
			writer.write("{TreeMap ret=new TreeMap();\r\nObject order=new Integer(0);");
			level = 0;
			n = expression.m_SubExpressions.size();
			// find the last nested statement; everything after it forms the value
			for(lastblock=n-1; lastblock>=0 && expression.m_SubExpressions.get(lastblock).m_Type < 10; lastblock--)
			{
			}
			// Types below 10 are value terms and types from 10 up are nested statements. For [LET,
			// WHERE, A, B], lastblock is 1, the two statements are written first, and A + B forms
			// the value. Value terms placed before lastblock are skipped by the check below.
			for(int i=0;i<=lastblock;i++)
			{
				OExpression subexp = expression.m_SubExpressions.get(i);
				if (subexp.m_Type >= 10)
				{
					writeExpression(subexp, current_function, writer);
					// Each statement kind handled here writes exactly one opening brace: LET,
					// ORDERBY, WHERE and SWITCH write "{", and FOREACH opens its loop body.
					level++;
				}
			}
			// a value whose order is already taken follows the earlier value under that key
			writer.write("ret.put(order,(ret.containsKey(order)?(String)ret.get(order):\"\")+");
			// For example, if ORDERBY sets order to "k" on two loop iterations, the second value
			// is appended to the first under "k".
			for(int i=lastblock+1;i<n;i++)
			{
				OExpression subexp = expression.m_SubExpressions.get(i);
				writeExpression(subexp, current_function, writer);
				if (i < n-1)
					writer.write(" + ");
				if (i == n-1)
					writer.write(");\r\nif(order instanceof Integer)\r\norder=new Integer(((Integer)order).intValue()+1);\r\n");
			}
			// close one brace per nested statement
			for(int i=0;i<level;i++)
				writer.write("\r\n}");
			// Written after every nested brace has closed, so the return sees the whole map; the
			// last brace ends the method.
			writer.write("return _walkTree(ret);\r\n}\r\n");
			break;
		case OExpression.FOREACH_BLOCK: // each
			// Stores the first sub-expression in name_a, so it must yield a String[], for example
			// from a function of dimension 1. Loops with name_i and name_n, binds name to each
			// element, and leaves the loop brace open for the BLOCK to close.
			writer.write("\r\nString "+expression.m_Name+"_a[]=");
			writeExpression(expression.m_SubExpressions.get(0), current_function, writer);
			writer.write(";");
			writer.write("\r\nfor(int "+expression.m_Name+"_i=0,\r\n "+expression.m_Name+"_n="+
					expression.m_Name+"_a.length;"+expression.m_Name+"_i<"+expression.m_Name+"_n;"+
					expression.m_Name+"_i++)\r\n{\r\n");
			writer.write("String "+expression.m_Name+"="+expression.m_Name+"_a["+expression.m_Name+"_i];");
			// The name is recorded in m_InnerVariables, and that entry outlives the loop scope.
			current_function.m_InnerVariables.add(expression.m_Name);
			break;
		case OExpression.LET_BLOCK: // anonymous variable
			// Opens a brace scope in which name holds the String value of the first
			// sub-expression.
			writer.write("\r\n{String "+expression.m_Name+"=");
			writeExpression(expression.m_SubExpressions.get(0), current_function, writer);
			writer.write(";");
			current_function.m_InnerVariables.add(expression.m_Name);
			break;
			
		case OExpression.ORDERBY_BLOCK: // statement order
			// Opens a brace and reassigns order, so the value in this scope is stored under that
			// key instead of under the counter.
			writer.write("\r\n{order=(");
			writeExpression(expression.m_SubExpressions.get(0), current_function, writer);
			writer.write(");");
			break;
			
		case OExpression.WHERE_BLOCK: // assertion
			// Opens an if-statement, so the rest of the block runs only when the condition holds.
			// In formula context the comparison is written raw; otherwise the String result is
			// parsed with Boolean.parseBoolean.
			if (expression.m_FormulaContext) 
				writer.write("\r\nif ((");
			else 
				writer.write("\r\nif (Boolean.parseBoolean(");
			n = expression.m_SubExpressions.size();
			for(int i=0;i<n;i++)
			{
				OExpression subexp = expression.m_SubExpressions.get(i);
				if (subexp.m_Type == OExpression.LIST && expression.m_FormulaContext)
					subexp.m_FormulaContext = true;
				writeExpression(subexp, current_function, writer);
			}
			writer.write(")){\r\n");
			break;

		case OExpression.SWITCH_BLOCK:
			// Declares swt inside a new brace scope for the CASE tests that follow.
			writer.write("\r\n{String swt=");
			writeExpression(expression.m_SubExpressions.get(0), current_function, writer);
			writer.write(";");
			current_function.m_InnerVariables.add(expression.m_Name);
			break;
			
		default:
			// An unknown type only prints a message and writes nothing, so the generated source
			// may not compile.
			System.out.println("**** Invalid expression type *****");
		}
	}
	
	public String resolve(String name)
	{
		// Dots become underscores so dotted script names form Java identifiers, for example
		// lib.fmt becomes lib_fmt.
		return name.replace('.', '_');
	}
}
