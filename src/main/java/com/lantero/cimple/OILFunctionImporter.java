/*
 * Translates one function's IL instructions into NIMBLE expression nodes while tracking a
 * simulated operand stack of OILTemp values. Each do* call first runs addInstruction with its
 * label, which records a new OILInstruction and picks the stack that instruction starts with, then
 * builds the expression and stores it in m_CurrentInstruction; calls that yield a value push a
 * fresh temp. Branches save copies of the stack in m_StackStates under their target labels, and
 * try, catch and throw register empty stacks for handler labels. Calls must come in instruction
 * order, because the entry stack depends on the previous instruction's kind.
 */
package com.lantero.cimple;

import com.lantero.nimble.EAxis;
import com.lantero.nimble.ERepType;
import com.lantero.nimble.OCatch;
import com.lantero.nimble.OEval;
import com.lantero.nimble.OExp;
import com.lantero.nimble.OFieldExp;
import com.lantero.nimble.OFrom;
import com.lantero.nimble.OGet;
import com.lantero.nimble.OGoto;
import com.lantero.nimble.OIf;
import com.lantero.nimble.OLiteral;
import com.lantero.nimble.ORethrow;
import com.lantero.nimble.OReturn;
import com.lantero.nimble.OSet;
import com.lantero.nimble.OThrow;
import com.lantero.nimble.OTry;

import java.util.ArrayList;
import java.util.HashMap;

public class OILFunctionImporter
{
	String							m_FunctionName;
	ArrayList<OILField>				m_Fields = new ArrayList<OILField>();
	/**
	 * Simulated operand stack; addInstruction may replace it with a list held in m_StackStates.
	 */
	ArrayList<OILTemp>				m_Stack = new ArrayList<OILTemp>();
	ArrayList<OILInstruction>		m_Instructions = new ArrayList<OILInstruction>();
	OILInstruction					m_CurrentInstruction;
	/**
	 * Counter behind temp names; push increments it first, so the first temp is t1.
	 */
	int								m_ID;
	/**
	 * Else label of the most recent doTry, zero before any; doThrow registers an empty stack for
	 * it.
	 */
	int								m_CurrentTryElse;
	/**
	 * Entry stack for each label, read by addInstruction; a later put for the same label replaces
	 * the earlier one.
	 */
	HashMap<Integer,ArrayList<OILTemp>>		
									m_StackStates = new HashMap<Integer,ArrayList<OILTemp>>();


	public OILFunctionImporter(String funcname)
	{
		m_FunctionName = funcname;
	}

	public void addArg(String fieldname, EILFieldType fieldtype)
	{
		OILField field;

		field = new OILField(fieldname,fieldtype);
		field.m_Arg = true;
		m_Fields.add(field);
	}

	public void addField(String fieldname, EILFieldType fieldtype)
	{
		OILField field;

		field = new OILField(fieldname,fieldtype);
		m_Fields.add(field);
	}

	/**
	 * Arguments are converted in order; the pushed temp stands for the call result and is
	 * returned.
	 */
	public OILTemp doCall(int label, EILTempType rettype, String funcname, OILExp []exps)
	{
		addInstruction(label);
	
		OEval eval = new OEval();
		eval.m_Function = funcname;
		for (int i = 0; i<exps.length; ++i)
		{
			OILExp exp = exps[i];
			eval.m_ArgExps.add(toNIMBLEExp(exp));
		}
		
		m_CurrentInstruction.m_Exp = eval;

		return push(rettype);
	}

	public OILTemp doLiteral(int label, EILTempType type, OILLiteral smliteral)
	{
		addInstruction(label);
	
		OLiteral literal = new OLiteral();
		literal.m_RepType = toNIMBLERepType(type);
		literal.m_Value = smliteral.m_Value;

		m_CurrentInstruction.m_Exp = literal;

		return push(type);
	}

	public OILTemp doGet(int label, EILTempType type, EAxis []get_expstepaxes, ERepType []get_expstepreptypes, OILExp []exps)
	{
		addInstruction(label);

		OGet get = new OGet();
		String[] stepnames = new String[exps.length];
		// Literals supply their text and temps their ID as step names; any other operand leaves a
		// null entry.
		for (int i=0; i<exps.length; ++i)
		{
			if(exps[i] instanceof OILLiteral)
				stepnames[i] = ((OILLiteral)exps[i]).m_Value;
			else if (exps[i] instanceof OILTemp)
				stepnames[i] = ((OILTemp)exps[i]).m_ID;
		}
		get.m_FieldExp = new OFieldExp(stepnames, get_expstepaxes, get_expstepreptypes);
		m_CurrentInstruction.m_Exp = get;

		return push(type);
	}

	public void doSet(int label, EILTempType type, EAxis []set_expstepaxes, ERepType []set_expstepreptypes, OILExp []exps, OILExp value)
	{
		addInstruction(label);

		OSet set = new OSet();
		String[] stepnames = new String[exps.length];
		for (int i=0; i<exps.length; ++i)
		{
			if(exps[i] instanceof OILLiteral)
				stepnames[i] = ((OILLiteral)exps[i]).m_Value;
			else if (exps[i] instanceof OILTemp)
				stepnames[i] = ((OILTemp)exps[i]).m_ID;
		}
		set.m_FieldExp = new OFieldExp(stepnames, set_expstepaxes, set_expstepreptypes);
		set.m_ValueExp = toNIMBLEExp(value);
		m_CurrentInstruction.m_Exp = set;

	}

	public void doIf(int label, int thenlabel, int elselabel, OILExp value)
	{
		addInstruction(label);

		OIf ifexp = new OIf();
		ifexp.m_Then = thenlabel;
		ifexp.m_Else = elselabel;
		ifexp.m_ValueExp = toNIMBLEExp(value);
		m_CurrentInstruction.m_Exp = ifexp;
		// -1 means no target; each real target gets its own copy of the stack as it stood at this
		// if, adopted when that label is added.
		if (ifexp.m_Then != -1)
			cloneStackStateTo(ifexp.m_Then);
		if (ifexp.m_Else != -1)
			cloneStackStateTo(ifexp.m_Else);
	}

	public void doGoto(int label, int gotolabel)
	{
		addInstruction(label);

		OGoto gotoexp = new OGoto();
		gotoexp.m_Label = gotolabel;
		m_CurrentInstruction.m_Exp = gotoexp;
		if (gotoexp.m_Label != -1)
			cloneStackStateTo(gotoexp.m_Label);
	}

	public void doTry(int label, int elselabel)
	{
		addInstruction(label);

		OTry tryexp = new OTry();
		tryexp.m_Else = elselabel;
		m_CurrentInstruction.m_Exp = tryexp;

		// Remembered so a later doThrow can reset the handler's stack.
		m_CurrentTryElse = elselabel;
		
		// The handler at elselabel starts with an empty stack, replacing any copy saved earlier
		// for that label.
		ArrayList<OILTemp> emptystack = new ArrayList<OILTemp>(); 
		m_StackStates.put(new Integer(elselabel), emptystack);
	}

	public void doReturn(int label, OILExp valueexp)
	{
		addInstruction(label);

		OReturn returnexp = new OReturn();
		returnexp.m_ValueExp = toNIMBLEExp(valueexp);
		m_CurrentInstruction.m_Exp = returnexp;
	}

	public void doCatch(int label, int fromlabel, int thenlabel, EILFieldType exptype, OILExp exp)
	{
		addInstruction(label);

		OCatch catchexp = new OCatch();
		catchexp.m_Class = toNIMBLEClass(exptype);
		OFrom from = new OFrom();
		from.m_Label = fromlabel;
		catchexp.m_From.add(from);
		catchexp.m_Then = thenlabel;
		m_CurrentInstruction.m_Exp = catchexp;

		// The handler at thenlabel starts with an empty stack.
		ArrayList<OILTemp> emptystack = new ArrayList<OILTemp>(); 
		m_StackStates.put(new Integer(thenlabel), emptystack);
	}

	public void doThrow(int label, OILExp valueexp)
	{
		addInstruction(label);

		OThrow throwexp = new OThrow();
		throwexp.m_ValueExp = toNIMBLEExp(valueexp);
		m_CurrentInstruction.m_Exp = throwexp;

		// Before any doTry, m_CurrentTryElse is 0, so this sets the entry for label 0.
		ArrayList<OILTemp> emptystack = new ArrayList<OILTemp>(); 
		m_StackStates.put(new Integer(m_CurrentTryElse), emptystack);
	}

	public void doRethrow(int label)
	{
		addInstruction(label);

		ORethrow rethrowexp = new ORethrow();
		m_CurrentInstruction.m_Exp = rethrowexp;
	}

	/**
	 * Each temp is copied into a new list, so later pushes and pops on m_Stack leave the saved
	 * state unchanged; m_Stack itself is not replaced.
	 */
	public void cloneStackStateTo(int label)
	{
		int n = m_Stack.size();
		ArrayList<OILTemp> stackclone = new ArrayList<OILTemp>();
		for(int i = 0; i<n; ++i)
			stackclone.add(m_Stack.get(i).cloneTemp());
	
		m_StackStates.put(new Integer(label), stackclone);
	}

	/**
	 * A state saved for the label wins. Otherwise the previous instruction's kind decides the entry
	 * stack; the first instruction starts with an empty one.
	 */
	public OILInstruction addInstruction(int label)
	{
		ArrayList<OILTemp> states = m_StackStates.get(new Integer(label));
		if (states != null)
			m_Stack = states;
		else if ((m_CurrentInstruction == null) ||
				(m_CurrentInstruction.m_Exp instanceof OGoto) || 
				(m_CurrentInstruction.m_Exp instanceof OThrow) ||
				(m_CurrentInstruction.m_Exp instanceof ORethrow) ||
				(m_CurrentInstruction.m_Exp instanceof OReturn))
		{
			// After goto, throw, rethrow or return, the next instruction in sequence does not
			// inherit the stack.
			m_Stack = new ArrayList<OILTemp>();
		}
		else if (m_CurrentInstruction.m_Exp instanceof OIf)
		{
			OIf ifexp = (OIf)m_CurrentInstruction.m_Exp;
			// An if with no targets falls through like an ordinary instruction. Example: if at 5
			// with then 6 and else -1 saves a copy for 6; adding 6 adopts it, while adding 7
			// instead starts empty.
			if((ifexp.m_Then == -1) && (ifexp.m_Else == -1))
				cloneStackStateTo(label);
			else
				m_Stack = new ArrayList<OILTemp>();
		}
		else
		{
			// Ordinary fallthrough: m_Stack carries on unchanged, and a copy is also stored for
			// this label.
			cloneStackStateTo(label);
		}

		m_CurrentInstruction = new OILInstruction();
		m_CurrentInstruction.m_Label = label;
		m_Instructions.add(m_CurrentInstruction);

		return m_CurrentInstruction;
	}

	public OILTemp push(EILTempType temptype)
	{
		++m_ID;

		// Names are unique across the whole function: the third push overall is t3, whichever
		// branch it is in.
		OILTemp temp = new OILTemp(temptype, "t"+m_ID);
		m_Stack.add(temp);

		return temp;
	}
	
	/**
	 * Removes count temps from the top and returns them bottom to top: stack [t1,t2,t3] with
	 * pop(2) returns [t2,t3] and leaves [t1]. Asking for more than the stack holds throws
	 * IndexOutOfBoundsException; zero returns an empty array.
	 */
	public OILTemp[] pop(int count)
	{
		OILTemp[] temps = new OILTemp[count];
		for (int i=0; i<temps.length; ++i)
			temps[temps.length-i-1] = m_Stack.remove(m_Stack.size()-1);

		return temps;
	}

	public ERepType toNIMBLERepType(EILTempType temptype)
	{

		return ERepType.REPTYPE_int;
	}

	public OExp toNIMBLEExp(OILExp smexp)
	{

		return null;
	}

	public String toNIMBLEClass(EILFieldType fieldtype)
	{

		return null;
	}

	public void close()
	{

	}
}
