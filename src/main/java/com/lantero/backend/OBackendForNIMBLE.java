/*
 * Translates a program model from the com.lantero.nimble package into a flat sequence of
 * @-prefixed macro lines, each ended by CRLF, written to one Writer. define_Program drives the
 * pass in a fixed order: numeric IDs, per-store-type size tables, struct layouts, declarations,
 * placeholder define lines, and then full definitions whose bodies are translated one expression
 * at a time. Expression helpers return OPTSExp text fragments, which are nested inside larger
 * fragments until a statement-level helper writes the result. The try-else list is shared between
 * FunctionBodyDefineTry, which fills it, and FunctionBodyDefineLabel, which reads it, so a try
 * must be translated before its else label for the catch header to appear.
 */
package com.lantero.backend;

import com.lantero.nimble.EAxis;
import com.lantero.nimble.EExternal;
import com.lantero.nimble.ERepType;
import com.lantero.nimble.EStoreType;
import com.lantero.nimble.OArg;
import com.lantero.nimble.OCall;
import com.lantero.nimble.OCatch;
import com.lantero.nimble.OClass;
import com.lantero.nimble.ODispatch;
import com.lantero.nimble.OEval;
import com.lantero.nimble.OExp;
import com.lantero.nimble.OField;
import com.lantero.nimble.OFieldExp;
import com.lantero.nimble.OFrom;
import com.lantero.nimble.OFunction;
import com.lantero.nimble.OGet;
import com.lantero.nimble.OGoto;
import com.lantero.nimble.OIf;
import com.lantero.nimble.OLabel;
import com.lantero.nimble.OLiteral;
import com.lantero.nimble.OProgram;
import com.lantero.nimble.ORethrow;
import com.lantero.nimble.OReturn;
import com.lantero.nimble.OSet;
import com.lantero.nimble.OStruct;
import com.lantero.nimble.OThrow;
import com.lantero.nimble.OTry;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class OBackendForNIMBLE
{
	/**
	 * Destination of every emitted line. The constructor does not set it and it is
	 * package-visible, so it must be assigned before any output method runs; otherwise the first
	 * write throws NullPointerException.
	 */
	Writer m_Writer;
	/**
	 * Else-label IDs recorded by FunctionBodyDefineTry and checked by FunctionBodyDefineLabel. The
	 * list lives as long as the backend instance, so IDs recorded while translating one function
	 * remain present while later functions are translated.
	 */
	ArrayList<Integer> m_TryElses;

	public OBackendForNIMBLE()
	{
		m_TryElses = new ArrayList<Integer>();
	}

	public void write(String s) throws IOException
	{
		m_Writer.write(s);
	}

	/**
	 * Every line ends with CRLF whatever the platform, and all emitters below go through this
	 * method.
	 */
	public void writeln(String s) throws IOException
	{
		m_Writer.write(s+"\r\n");
	}

	/**
	 * The whole output order is fixed here, and each name array is read once and reused, so IDs,
	 * tables, structs, declarations and definitions all list functions, dispatches and classes in
	 * the same order. Within each group, every declaration line is written before any placeholder
	 * define line, and every placeholder define line is written before any full definition.
	 */
	public void define_Program(OProgram program) throws IOException
	{
		String[] funcnames = program.listFunctionNames();
		String[] dispatchnames = program.listDispatchNames();
		String[] classnames = program.listClassNames();

		// The loop index becomes the ID, so each kind is numbered separately from 0 in list order;
		// the first function, the first dispatch and the first class all get ID 0.
		for (int i = 0; i < funcnames.length; i++) { FunctionID(funcnames[i], i); }
		for (int i = 0; i < dispatchnames.length; i++) { DispatchID(dispatchnames[i], i); }
		for (int i = 0; i < classnames.length; i++) { ClassID(classnames[i], i); }

		// Writes one size table per function store type, in the order given by
		// listFunctionStructStoreTypes. Each row counts the fields of that function's struct with
		// exactly this store type. For example, fields a:register_uint, b:register_uint and
		// c:stack_ref produce 2 in the register_uint table, 1 in stack_ref and 0 in the other
		// four. A field of any other store type is counted in no function table.
		EStoreType[] funcstruct_storetypes = listFunctionStructStoreTypes(program);
		for (int i = 0; i < funcstruct_storetypes.length; i++)
		{
			EStoreType storetype = funcstruct_storetypes[i];
			FunctionStructSizeTableHeader(storetype);
			for (int j = 0; j < funcnames.length; j++)
			{
				String funcname = funcnames[j];
				OFunction func = program.getFunction(funcname);
				int storetype_fieldcount = 0;
				OStruct funcstruct = func.m_Struct;
				int fieldcount = funcstruct.m_Fields.size();
				for (int k = 0; k < fieldcount; k++)
				{
					OField field = funcstruct.m_Fields.get(k);
					if (field.m_StoreType == storetype) { storetype_fieldcount++; }
				}
				FunctionStructSize(storetype, funcname, storetype_fieldcount);
			}
			FunctionStructSizeTableFooter(storetype);
		}

		// Same counting as for functions, but over the three heap store types and the class
		// structs, so every class gets one row in each heap table.
		EStoreType[] classstruct_storetypes = listClassStructStoreTypes(program);
		for (int i = 0; i < classstruct_storetypes.length; i++)
		{
			EStoreType storetype = classstruct_storetypes[i];
			ClassStructSizeTableHeader(storetype);
			for (int j = 0; j < classnames.length; j++)
			{
				String classname = classnames[j];
				OClass cls = program.getClass(classname);
				int storetype_fieldcount = 0;
				OStruct classstruct = cls.m_Struct;
				int fieldcount = classstruct.m_Fields.size();
				for (int k = 0; k < fieldcount; k++)
				{
					OField field = classstruct.m_Fields.get(k);
					if (field.m_StoreType == storetype) { storetype_fieldcount++; }
				}
				ClassStructSize(storetype, classname, storetype_fieldcount);
			}
			ClassStructSizeTableFooter(storetype);
		}

		// Struct layouts are written for all classes first and then for all functions, after every
		// size table is complete.
		for (int j = 0; j < classnames.length; j++)
		{
			String classname = classnames[j];
			ClassStruct(program, classname);
		}

		for (int j = 0; j < funcnames.length; j++)
		{
			String funcname = funcnames[j];
			FunctionStruct(program, funcname);
		}
		// Function declarations and then dispatch declarations are written before any define line.
		for (int i = 0; i < funcnames.length; i++) { FunctionDeclare(program, funcnames[i]); }

		for (int i = 0; i < dispatchnames.length; i++) { DispatchDeclare(dispatchnames[i]); }

		// This pass writes only a one-line placeholder per function and dispatch. The full
		// definitions are written afterwards by the define_ methods, once every placeholder is
		// out.
		for (int i = 0; i < funcnames.length; i++) { FunctionDefine(program, funcnames[i]); }
		for (int i = 0; i < dispatchnames.length; i++) { DispatchDefine(program, dispatchnames[i]); }

		for (int i = 0; i < funcnames.length; i++) { define_FunctionDefine(program, funcnames[i]); }
		for (int i = 0; i < dispatchnames.length; i++) { define_DispatchDefine(program, dispatchnames[i]); }
	}

	/**
	 * Writes two layout blocks for the function, register first and then stack. Each block groups
	 * fields as ref, then uint, then ulong, and within a group fields keep struct order. Each
	 * group is a separate full scan of the fields, so fields x:register_uint and y:register_ref
	 * come out as y and then x. A field whose store type belongs to neither family, such as a heap
	 * type, appears in neither block.
	 */
	public void FunctionStruct(OProgram program, String funcname) throws IOException
	{
		OFunction func = program.getFunction(funcname);
		OStruct funcstruct = func.m_Struct;

		FunctionStructHeader("register", funcname);

		int n = funcstruct.m_Fields.size();
		for (int i = 0; i < n; i++)
		{
			OField field = funcstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_register_ref) { FunctionStructField(EStoreType.STORE_register_ref, field.m_Name); }
		}
		for (int i = 0; i < n; i++)
		{
			OField field = funcstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_register_uint) { FunctionStructField(EStoreType.STORE_register_uint, field.m_Name); }
		}
		for (int i = 0; i < n; i++)
		{
			OField field = funcstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_register_ulong) { FunctionStructField(EStoreType.STORE_register_ulong, field.m_Name); }
		}

		FunctionStructFooter("register", funcname);

		FunctionStructHeader("stack", funcname);

		// The field list is unchanged, so n gets the same count again for the stack block.
		n = funcstruct.m_Fields.size();
		for (int i = 0; i < n; i++)
		{
			OField field = funcstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_stack_ref) { FunctionStructField(EStoreType.STORE_stack_ref, field.m_Name); }
		}
		for (int i = 0; i < n; i++)
		{
			OField field = funcstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_stack_uint) { FunctionStructField(EStoreType.STORE_stack_uint, field.m_Name); }
		}
		for (int i = 0; i < n; i++)
		{
			OField field = funcstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_stack_ulong) { FunctionStructField(EStoreType.STORE_stack_ulong, field.m_Name); }
		}

		FunctionStructFooter("stack", funcname);
	}

	/**
	 * A class has only a heap block, grouped ref, uint and ulong in that order and scanned the
	 * same way as the function blocks.
	 */
	public void ClassStruct(OProgram program, String classname) throws IOException
	{
		OClass c = program.getClass(classname);
		OStruct classstruct = c.m_Struct;

		ClassStructHeader("heap", classname);

		int n = classstruct.m_Fields.size();
		for (int i = 0; i < n; i++)
		{
			OField field = classstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_heap_ref) { ClassStructField(EStoreType.STORE_heap_ref, field.m_Name); }
		}
		for (int i = 0; i < n; i++)
		{
			OField field = classstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_heap_uint) { ClassStructField(EStoreType.STORE_heap_uint, field.m_Name); }
		}
		for (int i = 0; i < n; i++)
		{
			OField field = classstruct.m_Fields.get(i);
			if (field.m_StoreType == EStoreType.STORE_heap_ulong) { ClassStructField(EStoreType.STORE_heap_ulong, field.m_Name); }
		}

		ClassStructFooter("heap", classname);
	}

	/**
	 * Writes the same argument list three times, under the eval, eval-dispatch and call headers.
	 * Each list is closed by a footer named by the return rep type mapped through toArgTypeName.
	 * Argument names and types come from the struct field that each OArg points to. The index
	 * passed on is the position in m_Args.
	 */
	public void FunctionDeclare(OProgram program, String funcname) throws IOException
	{
		OFunction f = program.getFunction(funcname);

		// Comma-joined argument names are built once and shared by all three headers. Args p and q
		// give "p,q" with no trailing comma, and a function with no args gives an empty list.
		StringBuffer argnames = new StringBuffer();
		int n = f.m_Args.size();
		for (int i = 0; i < n; i++)
		{
			OArg arg = f.m_Args.get(i);
			OField field = f.m_Struct.getField(arg.m_Field);
			argnames.append(field.m_Name);
			if (i < n-1) { argnames.append(","); }
		}

		FunctionDeclareHeaderEval(f.m_Name, argnames.toString());

		for (int i = 0; i < n; i++)
		{
			OArg arg = f.m_Args.get(i);
			OField field = f.m_Struct.getField(arg.m_Field);
			FunctionDeclareArg(field.m_RepType, field.m_Name, i);
		}

		FunctionDeclareFooterEval(f.m_ReturnRepType, f.m_Name);

		FunctionDeclareHeaderEvalDispatch(f.m_Name, argnames.toString());

		for (int i = 0; i < n; i++)
		{
			OArg arg = f.m_Args.get(i);
			OField field = f.m_Struct.getField(arg.m_Field);
			FunctionDeclareArg(field.m_RepType, field.m_Name, i);
		}

		FunctionDeclareFooterEvalDispatch(f.m_ReturnRepType, f.m_Name);

		FunctionDeclareHeaderCall(f.m_Name, argnames.toString());

		for (int i = 0; i < n; i++)
		{
			OArg arg = f.m_Args.get(i);
			OField field = f.m_Struct.getField(arg.m_Field);
			FunctionDeclareArg(field.m_RepType, field.m_Name, i);
		}

		FunctionDeclareFooterCall(f.m_ReturnRepType, f.m_Name);
	}

	/**
	 * Writes only a reference line; the body for this name is written later by
	 * define_FunctionDefine.
	 */
	public void FunctionDefine(OProgram program, String funcname) throws IOException
	{
		writeln("@FunctionDefine_"+funcname+"()");
	}

	/**
	 * Writes the full definition. Unlike the declaration, arguments are named here by their
	 * storage type (for example register_uint) rather than by rep type, with the body wrapped in
	 * its own header and footer inside the define block.
	 */
	public void define_FunctionDefine(OProgram program, String funcname) throws IOException
	{
		OFunction f = program.getFunction(funcname);

		FunctionDefineHeader(funcname);

		int n = f.m_Args.size();
		for (int i = 0; i < n; i++)
		{
			OArg arg = f.m_Args.get(i);
			OField field = f.m_Struct.getField(arg.m_Field);
			FunctionDefineArg(field.m_StoreType, field.m_Name, i);
		}

		FunctionBodyHeader(funcname);
		FunctionBodyDefine(program, funcname, f);
		FunctionBodyFooter(funcname);

		FunctionDefineFooter(funcname);
	}

	public void DispatchDefine(OProgram program, String dispatchname) throws IOException
	{
		writeln("@DispatchDefine_"+dispatchname+"()");
	}

	/**
	 * Lists the dispatch's member functions in the order of m_Functions, one line each, between a
	 * header and a footer.
	 */
	public void define_DispatchDefine(OProgram program, String dispatchname) throws IOException
	{
		ODispatch d = program.getDispatch(dispatchname);

		DispatchDefineHeader(dispatchname);
		int n = d.m_Functions.size();
		for (int i = 0; i < n; i++)
		{
			OFunction f = d.m_Functions.get(i);
			DispatchDefineFunction(f.m_Name);
		}
		DispatchDefineFooter(dispatchname);

	}

	/**
	 * Translates the body expressions in list order, so the output follows f.m_Exps one to one.
	 * Branches use instanceof and are tried from top to bottom, so an object matching several
	 * types takes the first branch. An expression of any unlisted type writes nothing.
	 */
	public void FunctionBodyDefine(OProgram program, String funcname, OFunction f) throws IOException
	{
		int expcount = f.m_Exps.size();
		for (int i = 0; i < expcount; i++)
		{
			OExp exp = f.m_Exps.get(i);
			if (exp instanceof OCall)
			{
				FunctionBodyDefineCall(program, funcname, f, (OCall) exp);
			}
			else if (exp instanceof OCatch)
			{
				FunctionBodyDefineCatch(program, funcname, f, (OCatch) exp);
			}
			else if (exp instanceof OEval)
			{
				FunctionBodyDefineEval(program, funcname, f, (OEval) exp);
			}
			else if (exp instanceof OGet)
			{
				FunctionBodyDefineGet(program, funcname, f, (OGet) exp);
			}
			else if (exp instanceof OGoto)
			{
				FunctionBodyDefineGoto(program, funcname, f, (OGoto) exp);
			}
			else if (exp instanceof OIf)
			{
				FunctionBodyDefineIf(program, funcname, f, (OIf) exp);
			}
			else if (exp instanceof OLabel)
			{
				FunctionBodyDefineLabel(program, funcname, f, (OLabel) exp);
			}
			else if (exp instanceof ORethrow)
			{
				FunctionBodyDefineRethrow(program, funcname, f, (ORethrow) exp);
			}
			else if (exp instanceof OReturn)
			{
				FunctionBodyDefineReturn(program, funcname, f, (OReturn) exp);
			}
			else if (exp instanceof OSet)
			{
				FunctionBodyDefineSet(program, funcname, f, (OSet) exp);
			}
			else if (exp instanceof OThrow)
			{
				FunctionBodyDefineThrow(program, funcname, f, (OThrow) exp);
			}
			else if (exp instanceof OTry)
			{
				FunctionBodyDefineTry(program, funcname, f, (OTry) exp);
			}
		}
	}

	private OPTSExp FunctionBodyDefineCallExp(OProgram program, String funcname, OFunction f, OCall call) throws IOException
	{
		int argcount = call.m_ArgExps.size();
		String[] arglist = new String[argcount];
		for (int i = 0; i < argcount; i++)
		{
			OExp argexp = call.m_ArgExps.get(i);
			if (argexp instanceof OLiteral)
			{
				OLiteral arglit = (OLiteral) argexp;
				OPTSExp ptsexp = LiteralExp(arglit.m_Value);
				arglist[i] = ptsexp.m_PTSExp;
			}
			else if (argexp instanceof OGet)
			{
				OGet argget = (OGet) argexp;
				OPTSExp ptsexp = FunctionBodyDefineGetExp(program, funcname, f, argget);
				arglist[i] = ptsexp.m_PTSExp;
			}
		}
		OPTSExp ptsexp = ArgList(arglist);
		OFunction callee = program.getFunction(call.m_Function);
		Call(call.m_Function, ptsexp, call.m_ReturnLabel);
		return AfterCallExp(callee.m_ReturnRepType);
	}

	private void FunctionBodyDefineCall(OProgram program, String funcname, OFunction f, OCall call) throws IOException
	{
		OPTSExp ptsexp = FunctionBodyDefineCallExp(program, funcname, f, call);
		writeln(ptsexp.m_PTSExp);
	}

	private void FunctionBodyDefineCatch(OProgram program, String funcname, OFunction f, OCatch catchexp) throws IOException
	{
		int n = catchexp.m_From.size();
		for (int i = 0; i < n; i++)
		{
			OFrom from = catchexp.m_From.get(i);
			Catch(catchexp.m_Class, from.m_Label, catchexp.m_Then);			
		}
	}

	private OPTSExp FunctionBodyDefineEvalExp(OProgram program, String funcname, OFunction f, OEval eval) throws IOException
	{
		int argcount = eval.m_ArgExps.size();
		String[] arglist = new String[argcount];
		for (int i = 0; i < argcount; i++)
		{
			OExp argexp = eval.m_ArgExps.get(i);
			if (argexp instanceof OLiteral)
			{
				OLiteral arglit = (OLiteral) argexp;
				OPTSExp ptsexp = LiteralExp(arglit.m_Value);
				arglist[i] = ptsexp.m_PTSExp;
			}
			else if (argexp instanceof OGet)
			{
				OGet argget = (OGet) argexp;
				OPTSExp ptsexp = FunctionBodyDefineGetExp(program, funcname, f, argget);
				arglist[i] = ptsexp.m_PTSExp;
			}
		}
		OPTSExp ptsexp = ArgList(arglist);
		OFunction callee = program.getFunction(eval.m_Function);
		boolean callee_evaluable = program.isEvaluable(callee);
		if (callee_evaluable)
		{
			return EvalExp(eval.m_Function, ptsexp);
		}
		else
		{
			return EvalDispatchExp(eval.m_Function, ptsexp);
		}			
	}

	private void FunctionBodyDefineEval(OProgram program, String funcname, OFunction f, OEval eval) throws IOException
	{
		OPTSExp ptsexp = FunctionBodyDefineEvalExp(program, funcname, f, eval);
		writeln(ptsexp.m_PTSExp);
	}

	/**
	 * Builds a nested fragment along the field path. Step 0 becomes a plain Get, and each later
	 * step wraps the previous fragment in a GetField with that step's axis and rep type. For path
	 * a.b.c the result is GetField(GetField(Get(a),..,b),..,c). An empty path returns null.
	 */
	private OPTSExp FunctionBodyDefineGetExp(OProgram program, String funcname, OFunction f, OGet get) throws IOException
	{
		OFieldExp fieldexp = get.m_FieldExp;
		OPTSExp ptsexp = null;
		for (int i = 0; i < fieldexp.m_StepNames.length; i++)
		{
			if (i == 0)
			{
				ptsexp =  GetExp(fieldexp.m_StepAxes[0], fieldexp.m_StepRepTypes[0], fieldexp.m_StepNames[0]);
			}
			else
			{
				ptsexp = GetFieldExp(ptsexp, fieldexp.m_StepAxes[i], fieldexp.m_StepRepTypes[i], computeClassName(program, f, fieldexp, 0), fieldexp.m_StepNames[i]);
			}
		}
		return ptsexp;
	}

	private void FunctionBodyDefineGet(OProgram program, String funcname, OFunction f, OGet get) throws IOException
	{
		OPTSExp ptsexp = FunctionBodyDefineGetExp(program, funcname, f, get);
		writeln(ptsexp.m_PTSExp);
	}

	private void FunctionBodyDefineGoto(OProgram program, String funcname, OFunction f, OGoto gotoexp) throws IOException
	{
		Goto(gotoexp.m_Label); 
	}

	/**
	 * The condition may be a literal or a get. The emitted line carries the then and else label
	 * IDs, and control transfer is left to the target macros.
	 */
	private void FunctionBodyDefineIf(OProgram program, String funcname, OFunction f, OIf ifexp) throws IOException
	{
		OExp valexp = ifexp.m_ValueExp;
		OPTSExp ptsexp = null;
		if (valexp instanceof OLiteral)
		{
			OLiteral arglit = (OLiteral) valexp;
			ptsexp = LiteralExp(arglit.m_Value);
		}
		else if (valexp instanceof OGet)
		{
			OGet argget = (OGet) valexp;
			ptsexp = FunctionBodyDefineGetExp(program, funcname, f, argget);
		}
		If(ptsexp, ifexp.m_Then, ifexp.m_Else);
	}

	private void FunctionBodyDefineLabel(OProgram program, String funcname, OFunction f, OLabel label) throws IOException
	{
		if (label.m_LoopBegin > 0 && label.m_ID == label.m_LoopBegin)
		{
			LoopBegin(label.m_ID, label.m_LoopBegin, label.m_LoopEnd);
		}
		else if (label.m_LoopEnd > 0 && label.m_ID == label.m_LoopEnd)
		{
			LoopEnd(label.m_ID, label.m_LoopBegin, label.m_LoopEnd);
		}
		else
		{
			Label(label.m_ID);
		}

		// a label that is the else target of a try opens the catch block
		int n = m_TryElses.size();
		// The check runs after the label line has been written, so the header follows the label.
		// Every matching entry writes a header, so two tries sharing one else label produce two
		// CatchHeader lines.
		for (int i = 0; i < n; i++)
		{
			if (label.m_ID == m_TryElses.get(i).intValue())
			{
				CatchHeader(label.m_ID);
			}
		}
	}

	private void FunctionBodyDefineRethrow(OProgram program, String funcname, OFunction f, ORethrow rethrowexp) throws IOException
	{
		Rethrow(); 
	}

	/**
	 * With no value, ptsexp stays null and the return macro gets empty parentheses. Evaluable
	 * functions return through the eval form and all others through the call form, matching the
	 * choice made at eval sites.
	 */
	private void FunctionBodyDefineReturn(OProgram program, String funcname, OFunction f, OReturn returnexp) throws IOException
	{
		OExp valexp = returnexp.m_ValueExp;
		OPTSExp ptsexp = null;
		if (valexp != null)
		{
			if (valexp instanceof OLiteral)
			{
				OLiteral arglit = (OLiteral) valexp;
				ptsexp = LiteralExp(arglit.m_Value);
			}
			else if (valexp instanceof OGet)
			{
				OGet argget = (OGet) valexp;
				ptsexp = FunctionBodyDefineGetExp(program, funcname, f, argget);
			}
		}
		if (program.isEvaluable(f))
		{
			ReturnEval(f.m_ReturnRepType, ptsexp);
		}
		else
		{
			ReturnCall(f.m_ReturnRepType, ptsexp);
		}
	}

	private void FunctionBodyDefineSet(OProgram program, String funcname, OFunction f, OSet set) throws IOException
	{
		OExp valexp = set.m_ValueExp;
		OPTSExp val_ptsexp = null;
		if (valexp instanceof OLiteral)
		{
			OLiteral lit = (OLiteral) valexp;
			val_ptsexp = LiteralExp(lit.m_Value);
		}
		else if (valexp instanceof OGet)
		{
			OGet get = (OGet) valexp;
			val_ptsexp = FunctionBodyDefineGetExp(program, funcname, f, get);
		}
		else if (valexp instanceof OEval)
		{
			OEval eval = (OEval) valexp;
			val_ptsexp = FunctionBodyDefineEvalExp(program, funcname, f, eval);
		}
		else if (valexp instanceof OCall)
		{
			OCall call = (OCall) valexp;
			val_ptsexp = FunctionBodyDefineCallExp(program, funcname, f, call);
		}

		OFieldExp fieldexp = set.m_FieldExp;
		// A one-step path is a direct variable or argument: for example x becomes
		// @Set_<axis>_<rep>(x,value).
		if (fieldexp.m_StepAxes.length == 1)
		{
			Set(fieldexp.m_StepAxes[0], fieldexp.m_StepRepTypes[0], fieldexp.m_StepNames[0], val_ptsexp);
		}
		else
		{
			OPTSExp ptsexp = null;
			// All but the last step are turned into a nested get fragment for the target object;
			// the last step is left for SetField. For path a.b.c the object is
			// GetField(Get(a),..,b) and c is the field written.
			for (int i = 0; i < fieldexp.m_StepNames.length-1; i++)
			{
				if (i == 0)
				{
					ptsexp =  GetExp(fieldexp.m_StepAxes[0], fieldexp.m_StepRepTypes[0], fieldexp.m_StepNames[0]);
				}
				else
				{
					ptsexp = GetFieldExp(ptsexp, fieldexp.m_StepAxes[i], fieldexp.m_StepRepTypes[i], computeClassName(program, f, fieldexp, i), fieldexp.m_StepNames[i]);
				}
			}
			SetField(ptsexp, fieldexp.m_StepAxes[fieldexp.m_StepNames.length-1], fieldexp.m_StepRepTypes[fieldexp.m_StepNames.length-1], computeClassName(program, f, fieldexp, fieldexp.m_StepNames.length-1), fieldexp.m_StepNames[fieldexp.m_StepNames.length-1], val_ptsexp);
		}
	}

	private void FunctionBodyDefineThrow(OProgram program, String funcname, OFunction f, OThrow throwexp) throws IOException
	{
		OExp valexp = throwexp.m_ValueExp;
		OPTSExp ptsexp = null;
		if (valexp instanceof OLiteral)
		{
			OLiteral arglit = (OLiteral) valexp;
			ptsexp = LiteralExp(arglit.m_Value);
		}
		else if (valexp instanceof OGet)
		{
			OGet argget = (OGet) valexp;
			ptsexp = FunctionBodyDefineGetExp(program, funcname, f, argget);
		}
		Throw(ptsexp); 
	}

	/**
	 * Writes no line itself and only records the else label. The catch header appears when
	 * FunctionBodyDefineLabel later reaches that label, so the try must come before its else label
	 * in m_Exps.
	 */
	private void FunctionBodyDefineTry(OProgram program, String funcname, OFunction f, OTry tryexp) throws IOException
	{
		m_TryElses.add(new Integer(tryexp.m_Else));
	}

	private String computeClassName(OProgram program, OFunction function, OFieldExp fieldexp, int step)
	{
		return null;
	}

	/**
	 * This fixed order (register ref, uint, ulong, then stack ref, uint, ulong) sets the order of
	 * the function size tables in the output.
	 */
	private EStoreType[] listFunctionStructStoreTypes(OProgram program)
	{
		EStoreType[] storetypes = new EStoreType[6];
		storetypes[0] = EStoreType.STORE_register_ref;
		storetypes[1] = EStoreType.STORE_register_uint;
		storetypes[2] = EStoreType.STORE_register_ulong;
		storetypes[3] = EStoreType.STORE_stack_ref;
		storetypes[4] = EStoreType.STORE_stack_uint;
		storetypes[5] = EStoreType.STORE_stack_ulong;
		return storetypes;
	}

	/**
	 * The three heap store types, in the order the class size tables are written.
	 */
	private EStoreType[] listClassStructStoreTypes(OProgram program)
	{
		EStoreType[] storetypes = new EStoreType[3];
		storetypes[0] = EStoreType.STORE_heap_ref;
		storetypes[1] = EStoreType.STORE_heap_uint;
		storetypes[2] = EStoreType.STORE_heap_ulong;
		return storetypes;
	}

	/**
	 * Gives the suffix used in size-table, struct-field and define-arg macro names. A store type
	 * outside the nine listed gets an empty suffix.
	 */
	private String toStoreTypeName(EStoreType storetype)
	{
		if (storetype == EStoreType.STORE_register_ref) return "register_ref"; 
		if (storetype == EStoreType.STORE_stack_ref) return "stack_ref"; 
		if (storetype == EStoreType.STORE_heap_ref) return "heap_ref"; 
		if (storetype == EStoreType.STORE_register_uint) return "register_uint"; 
		if (storetype == EStoreType.STORE_stack_uint) return "stack_uint"; 
		if (storetype == EStoreType.STORE_heap_uint) return "heap_uint"; 
		if (storetype == EStoreType.STORE_register_ulong) return "register_ulong"; 
		if (storetype == EStoreType.STORE_stack_ulong) return "stack_ulong"; 
		if (storetype == EStoreType.STORE_heap_ulong) return "heap_ulong"; 
		return "";
	}

	/**
	 * Reduces rep types to storage width: float and int become uint, double and long become ulong,
	 * and ref and weakref become ref. For example, a double-returning function gets a footer
	 * ending in _ulong.
	 */
	private String toArgTypeName(ERepType reptype)
	{
		if (reptype == ERepType.REPTYPE_double) return "ulong"; 
		if (reptype == ERepType.REPTYPE_float) return "uint"; 
		if (reptype == ERepType.REPTYPE_int) return "uint"; 
		if (reptype == ERepType.REPTYPE_long) return "ulong"; 
		if (reptype == ERepType.REPTYPE_ref) return "ref"; 
		if (reptype == ERepType.REPTYPE_weakref) return "ref"; 
		return null;
	}

	/**
	 * Keeps every rep type distinct, unlike toArgTypeName, so get and set macros can tell float
	 * from int and weakref from ref.
	 */
	private String toRepTypeName(ERepType reptype)
	{
		if (reptype == ERepType.REPTYPE_double) return "double"; 
		if (reptype == ERepType.REPTYPE_float) return "float"; 
		if (reptype == ERepType.REPTYPE_int) return "int"; 
		if (reptype == ERepType.REPTYPE_long) return "long"; 
		if (reptype == ERepType.REPTYPE_ref) return "ref"; 
		if (reptype == ERepType.REPTYPE_weakref) return "weakref"; 
		return null;
	}

	private String toExternalName(EExternal external)
	{
		if (external == EExternal.EXTERNAL_native) return "ENATIVE"; 
		if (external == EExternal.EXTERNAL_not) return "EINTERNAL"; 
		if (external == EExternal.EXTERNAL_service) return "ESERVICE"; 
		return null;
	}

	private String toThrowType(boolean b)
	{
		if (b) return "true"; 
		return "false";
	}

	private String toAxisName(EAxis axis)
	{
		if (axis == EAxis.AXIS_fld) return "fld"; 
		if (axis == EAxis.AXIS_arg) return "arg"; 
		if (axis == EAxis.AXIS_idx) return "idx"; 
		if (axis == EAxis.AXIS_reg) return "reg"; 
		if (axis == EAxis.AXIS_var) return "var"; 
		return null;
	}

	public void FunctionID(String funcname, int funcid) throws IOException
	{
		writeln("@FunctionID("+funcname+","+funcid+")");
	}

	public void FunctionStructSizeTableHeader(EStoreType storetype) throws IOException
	{
		writeln("@FunctionStructSizeTableHeader_"+toStoreTypeName(storetype)+"()");
	}

	/**
	 * One row of a size table: the count is the number of fields of this function with the given
	 * store type.
	 */
	public void FunctionStructSize(EStoreType storetype, String funcname, int size) throws IOException
	{
		writeln("@FunctionStructSize_"+toStoreTypeName(storetype)+"("+funcname+","+size+")");
	}

	public void FunctionStructSizeTableFooter(EStoreType storetype) throws IOException
	{
		writeln("@FunctionStructSizeTableFooter_"+toStoreTypeName(storetype)+"()");
	}

	public void DispatchID(String dispatchname, int dispatchid) throws IOException
	{
		writeln("@DispatchID("+dispatchname+","+dispatchid+")");
	}

	public void ClassID(String classname, int classid) throws IOException
	{
		writeln("@ClassID("+classname+","+classid+")");
	}

	public void ClassStructSizeTableHeader(EStoreType storetype) throws IOException
	{
		writeln("@ClassStructSizeTableHeader_"+toStoreTypeName(storetype)+"()");
	}

	public void ClassStructSize(EStoreType storetype, String classname, int size) throws IOException
	{
		writeln("@ClassStructSize_"+toStoreTypeName(storetype)+"("+classname+","+size+")");
	}

	public void ClassStructSizeTableFooter(EStoreType storetype) throws IOException
	{
		writeln("@ClassStructSizeTableFooter_"+toStoreTypeName(storetype)+"()");
	}

	/**
	 * storegroup is the literal "register" or "stack" passed by FunctionStruct, placed in the
	 * macro name.
	 */
	public void FunctionStructHeader(String storegroup, String funcname) throws IOException
	{
		writeln("@FunctionStructHeader_"+storegroup+"("+funcname+")");
	}

	public void FunctionStructField(EStoreType storetype, String fieldname) throws IOException
	{
		writeln("@FunctionStructField_"+toStoreTypeName(storetype)+"("+fieldname+")");
	}

	public void FunctionStructFooter(String storegroup, String funcname) throws IOException
	{
		writeln("@FunctionStructFooter_"+storegroup+"("+funcname+")");
	}

	/**
	 * storegroup is "heap" for every class, as passed by ClassStruct.
	 */
	public void ClassStructHeader(String storegroup, String classname) throws IOException
	{
		writeln("@ClassStructHeader_"+storegroup+"("+classname+")");
	}

	public void ClassStructField(EStoreType storetype, String fieldname) throws IOException
	{
		writeln("@ClassStructField_"+toStoreTypeName(storetype)+"("+fieldname+")");
	}

	public void ClassStructFooter(String storegroup, String classname) throws IOException
	{
		writeln("@ClassStructFooter_"+storegroup+"("+classname+")");
	}

	public void FunctionDeclareHeaderEval(String funcname, String arganames) throws IOException
	{
		writeln("@FunctionDeclareHeaderEval("+funcname+","+arganames+")");
	}

	public void FunctionDeclareHeaderEvalDispatch(String funcname, String arganames) throws IOException
	{
		writeln("@FunctionDeclareHeaderEvalDispatch("+funcname+","+arganames+")");
	}

	public void FunctionDeclareHeaderCall(String funcname, String arganames) throws IOException
	{
		writeln("@FunctionDeclareHeaderCall("+funcname+","+arganames+")");
	}

	public void FunctionDeclareArg(ERepType reptype, String name, int argid) throws IOException
	{
		writeln("@FunctionDeclareArg_"+toArgTypeName(reptype)+"("+name+","+argid+")");
	}

	public void FunctionDeclareFooterEval(ERepType retreptype, String funcname) throws IOException
	{
		writeln("@FunctionDeclareFooterEval_"+toArgTypeName(retreptype)+"("+funcname+")");
	}

	public void FunctionDeclareFooterEvalDispatch(ERepType retreptype, String funcname) throws IOException
	{
		writeln("@FunctionDeclareFooterEvalDispatch_"+toArgTypeName(retreptype)+"("+funcname+")");
	}

	public void FunctionDeclareFooterCall(ERepType retreptype, String funcname) throws IOException
	{
		writeln("@FunctionDeclareFooterCall_"+toArgTypeName(retreptype)+"("+funcname+")");
	}

	public void DispatchDeclare(String dispatchname) throws IOException
	{
		writeln("@DispatchDeclare("+dispatchname+")");
	}

	public void DispatchDefineHeader(String dispatchname) throws IOException
	{
		writeln("@DispatchDefineHeader("+dispatchname+")");
	}

	public void DispatchDefineFunction(String funcname) throws IOException
	{
		writeln("@DispatchDefineFunction("+funcname+")");
	}

	public void DispatchDefineFooter(String dispatchname) throws IOException
	{
		writeln("@DispatchDefineFooter("+dispatchname+")");
	}

	public void FunctionDefineHeader(String funcname) throws IOException
	{
		writeln("@FunctionDefineHeader("+funcname+")");
	}

	/**
	 * Named by store type rather than rep type, so the same argument can appear as _uint in its
	 * declaration and _register_uint in its definition.
	 */
	public void FunctionDefineArg(EStoreType storetype, String fieldname, int argid) throws IOException
	{
		writeln("@FunctionDefineArg_"+toStoreTypeName(storetype)+"("+fieldname+","+argid+")");
	}

	public void FunctionBodyHeader(String funcname) throws IOException
	{
		writeln("@FunctionBodyHeader("+funcname+")");
	}

	public void FunctionBodyFooter(String funcname) throws IOException
	{
		writeln("@FunctionBodyFooter("+funcname+")");
	}

	public void FunctionDefineFooter(String funcname) throws IOException
	{
		writeln("@FunctionDefineFooter("+funcname+")");
	}

	public void Label(int id) throws IOException
	{
		writeln("@Label("+id+")");
	}

	public void LoopBegin(int id, int loopbegin, int loopend) throws IOException
	{
		writeln("@LoopBegin("+id+","+loopbegin+","+loopend+")");
	}

	public void LoopEnd(int id, int loopbegin, int loopend) throws IOException
	{
		writeln("@LoopEnd("+id+","+loopbegin+","+loopend+")");
	}

	/**
	 * The literal text is inserted as it is, with no quoting or escaping, so its value must
	 * already suit the target syntax.
	 */
	public OPTSExp LiteralExp(String literal) throws IOException
	{
		return new OPTSExp("@Literal("+literal+")");
	}

	public void Get(EAxis varaxis, ERepType varreptype, String varname) throws IOException
	{
		writeln(GetExp(varaxis, varreptype, varname).m_PTSExp);
	}

	public void GetField(OPTSExp var, EAxis fieldaxis, ERepType fieldreptype, String classname, String fieldname) throws IOException
	{
		writeln(GetFieldExp(var, fieldaxis, fieldreptype, classname, fieldname).m_PTSExp);
	}

	public OPTSExp GetExp(EAxis fieldaxis, ERepType fieldreptype, String fieldname)
	{
		return new OPTSExp("@Get_"+toAxisName(fieldaxis)+"_"+toRepTypeName(fieldreptype)+"("+fieldname+")");
	}

	/**
	 * Wraps the object fragment as the first argument, so gets chain by nesting the previous
	 * fragment inside the next.
	 */
	public OPTSExp GetFieldExp(OPTSExp varexp, EAxis fieldaxis, ERepType fieldreptype, String classname, String fieldname)
	{
		return new OPTSExp("@GetField_"+toAxisName(fieldaxis)+"_"+toRepTypeName(fieldreptype)+"("+varexp.m_PTSExp+","+classname+","+fieldname+")");
	}

	public void Set(EAxis setvaraxis, ERepType setvarreptype, String setvarname, OPTSExp valueexp) throws IOException
	{
		writeln("@Set_"+toAxisName(setvaraxis)+"_"+toRepTypeName(setvarreptype)+"("+setvarname+","+valueexp.m_PTSExp+")");
	}

	/**
	 * Writes one line whose first argument is the object fragment built from the path and whose
	 * last argument is the value fragment.
	 */
	public void SetField(OPTSExp setvarexp, EAxis fieldaxis, ERepType fieldreptype, String classname, String fieldname, OPTSExp valueexp) throws IOException
	{
		writeln("@SetField_"+toAxisName(fieldaxis)+"_"+toRepTypeName(fieldreptype)+"("+setvarexp.m_PTSExp+","+classname+","+fieldname+","+valueexp.m_PTSExp+")");
	}

	public OPTSExp ArgList(String[] exps)
	{
		StringWriter writer = new StringWriter();
		writer.write("(");
		for (int i = 0; i < exps.length; i++)
		{
			writer.write(exps[i]);
			if (i < exps.length-1) { writer.write(","); }
		}
		writer.write(")");
		return new OPTSExp(writer.toString());		
	}

	public OPTSExp EvalExp(String funcname, OPTSExp arglist)
	{
		return new OPTSExp("@Eval("+funcname+","+arglist.m_PTSExp+")");
	}

	public OPTSExp EvalDispatchExp(String funcname, OPTSExp arglist)
	{
		return new OPTSExp("@EvalDispatch("+funcname+","+arglist.m_PTSExp+")");
	}

	/**
	 * Writes at once, together with the label ID that execution resumes at after the call.
	 */
	public void Call(String funcname, OPTSExp arglist, int returnlabelid) throws IOException
	{
		writeln("@Call("+funcname+","+arglist.m_PTSExp+","+returnlabelid+")");
	}

	public OPTSExp AfterCallExp(ERepType retreptype)
	{
		return new OPTSExp("@AfterCall_"+toArgTypeName(retreptype)+"()");
	}

	public void If(OPTSExp exp, int thenlabelid, int elselabelid) throws IOException
	{
		writeln("@If("+exp.m_PTSExp+","+thenlabelid+","+elselabelid+")");
	}

	public void Goto(int labelid) throws IOException
	{
		writeln("@Goto("+labelid+")");
	}

	public void ReturnEval(ERepType retreptype, OPTSExp exp) throws IOException
	{
		writeln("@ReturnEval_"+toArgTypeName(retreptype)+"("+(exp == null ? "" : exp.m_PTSExp)+")");
	}

	public void ReturnCall(ERepType retreptype, OPTSExp exp) throws IOException
	{
		writeln("@ReturnCall_"+toArgTypeName(retreptype)+"("+(exp == null ? "" : exp.m_PTSExp)+")");
	}

	public void Try(int elselabelid) throws IOException
	{
		writeln("@Try("+elselabelid+")");
	}

	/**
	 * exp is dereferenced without a check, so a null value here throws NullPointerException.
	 */
	public void Throw(OPTSExp exp) throws IOException
	{
		writeln("@Throw("+exp.m_PTSExp+")");
	}

	public void CatchHeader(int tryelselabelid) throws IOException
	{
		writeln("@CatchHeader("+tryelselabelid+")");
	}

	/**
	 * from is the label the exception comes from and then is the label that handles it; both are
	 * written as numbers.
	 */
	public void Catch(String catchtype, int from, int then) throws IOException
	{
		writeln("@Catch("+catchtype+","+from+","+then+")");
	}

	public void CatchFooter() throws IOException
	{
		writeln("@CatchFooter()");
	}

	public void Rethrow() throws IOException
	{
		writeln("@Rethrow()");
	}
}
