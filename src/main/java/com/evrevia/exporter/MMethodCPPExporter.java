/*
 * Generates C++ text for a method body: the String methods only build expression text, while the
 * void ones append lines through write. read resets m_Code and m_Labels, lets the superclass walk
 * the instructions, then appends one dispatch switch built from every label recorded meanwhile.
 * label and GotoExp therefore depend on each other through m_Labels. Jumps name targets as PC<n>,
 * so each pc given to ifGoto, Goto or a switch must also be passed to label within the same read.
 */
package com.evrevia.exporter;

import java.util.TreeSet;

import com.evrevia.commons.MDefine;

/**
 * Emits C++ source text for one method body through write() into m_Code; locals live in the frame
 * f, and class-level data is reached through this->c.
 */
public class MMethodCPPExporter extends MMethodExporter{

	/**
	 * Lines of generated C++, each ending in CRLF; read swaps in a new buffer, so fetch the text
	 * after read returns rather than holding an older reference.
	 */
	public StringBuffer m_Code = new StringBuffer();
	/**
	 * PCs already labelled; being a TreeSet, it yields the PCSWITCH cases in ascending order.
	 */
	TreeSet<Integer> m_Labels = new TreeSet<Integer>();

	public void write(String code){
		m_Code.append(code).append("\r\n");
	}

	/**
	 * Exports one method body. It ends with PCSWITCH, through which GotoExp reaches any label.
	 */
	public void read(int instructions[]){
		// Clearing both first keeps code and labels from a previous method out of this one.
		m_Code = new StringBuffer();
		m_Labels.clear();
		super.read(instructions);
		// Each recorded label becomes a case: labels {0, 7} give PCSWITCH:switch(f->p){case 0:goto
		// PC0;case 7:goto PC7;}. This must follow super.read, since only then is the set complete.
		StringBuffer buf=new StringBuffer("PCSWITCH:switch(f->p){");
		for(int pc : m_Labels){
			buf.append("case "+pc+":goto PC"+pc+";");
		}
		buf.append("}");
		write(buf.toString());
	}

	// RVEs
	public String floatNAN(){
		return "JFloat::NAN";
	}
	public String doubleNAN(){
		return "JDouble::NAN";
	}
	public String nullObject(){
		return "(void*) 0";
	}
	/**
	 * Maps each MDefine state onto the same-named C++ constant; any other code throws
	 * RuntimeException.
	 */
	public String CDefine(int type){
		switch(type){
			case MDefine.STATE_WAITTHIS:  return "CDefine::STATE_WAITTHIS";
			case MDefine.STATE_CALL:  return "CDefine::STATE_CALL";
			case MDefine.STATE_RETURN:  return "CDefine::STATE_RETURN";
			case MDefine.STATE_WAIT:  return "CDefine::STATE_WAIT";
			case MDefine.STATE_THROW:  return "CDefine::STATE_THROW";
			case MDefine.STATE_CALLX: return "CDefine::STATE_CALLX";
			case MDefine.STATE_CALLX_WAITTHIS: return "CDefine::STATE_CALLX_WAITTHIS";
			case MDefine.STATE_CALLX_CALL: return "CDefine::STATE_CALLX_CALL";
			case MDefine.STATE_CALLX_RETURN: return "CDefine::STATE_CALLX_RETURN";
			case MDefine.STATE_CALLX_WAIT: return "CDefine::STATE_CALLX_WAIT";
			case MDefine.STATE_CALLX_THROW: return "CDefine::STATE_CALLX_THROW";
			default: throw new RuntimeException("Unknown CDefine type");
		}
	}
	/**
	 * Names the C++ type for each special class id, as used by cast; an unknown id throws.
	 */
	public String getClassname(int special_classid){
		switch(special_classid){
			case MMethodExporter.INTARRAY: return "_intArray";
			case MMethodExporter.LONGARRAY: return "_longArray";
			case MMethodExporter.FLOATARRAY: return "_floatArray";
			case MMethodExporter.DOUBLEARRAY: return "_doubleArray";
			case MMethodExporter.OBJECTARRAY: return "_ObjectArray";
			case MMethodExporter.BOOLEANARRAY: return "_booleanArray";
			case MMethodExporter.BYTEARRAY: return "_byteArray";
			case MMethodExporter.CHARARRAY: return "_charArray";
			case MMethodExporter.SHORTARRAY: return "_shortArray";
			case MMethodExporter.IARRAY: return "_IArray";
			case MMethodExporter.MARRAY: return "_MArray";
			case MMethodExporter.MOBJECT: return "MObject";
			case MMethodExporter.JTHROWABLE: return "JThrowable";
			default: throw new RuntimeException("Unknown type");
		}
	}
	/**
	 * The expression passes through unchanged for every type.
	 */
	public String value(int type, String o){
		return o;
	}


	/**
	 * a, s and v build frame slot names from a prefix, the symbol getSymbol gives for type, and
	 * the id; r omits the id, and k reads from this->c instead of f.
	 */
	public String a(int type, int id){
		return ("f->a"+getSymbol(type)+id);
	}
	public String s(int type, int id){
		return ("f->s"+getSymbol(type)+id);
	}
	public String v(int type, int id){
		return ("f->v"+getSymbol(type)+id);
	}
	public String r(int type){
		return ("f->r"+getSymbol(type));
	}
	public String k(int type, int id){
		return ("this->c->k"+getSymbol(type)+id);
	}

	/**
	 * classid is emitted verbatim, so 4 gives (this->c->classes)[4].
	 */
	public String c(int classid){
		return ("(this->c->classes)["+classid+"]");
	}

	/**
	 * Maps each frame-field code to its member of f; unknown codes throw.
	 */
	public String f(int fdata){
		switch(fdata){
			case MMethodExporter.CO: return "f->co";
			case MMethodExporter.CC: return "f->cc";
			case MMethodExporter.CM: return "f->cm";
			case MMethodExporter.PC: return "f->pc";
			case MMethodExporter.ST: return "f->st";
			case MMethodExporter.EX: return "f->ex";
			case MMethodExporter.TI: return "f->ti";
			default: throw new RuntimeException("Unknown fdata type");
		}
	}

	/**
	 * Builds the same text as r.
	 */
	public String fr(int type){
		return ("f->r"+getSymbol(type));
	}
	/**
	 * Reaches the r slot through f->cf rather than through f itself.
	 */
	public String cfr(int type){
		return ("f->cf->r"+getSymbol(type));
	}

	/**
	 * Plain decimal, matching the PC<n> labels and the switch cases.
	 */
	public String pc(int gotopc){
		return Integer.toString(gotopc);
	}

	/**
	 * to indexes ctypes, so it must be 0 to 9: to=2 gives ((long long)exp), and anything outside
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String coerce(int to, int from, String exp){
		String[] ctypes = {"void", "int", "long long", "float", "double", "void*", "bool", "signed char", "unsigned short", "short"};
		return "(("+ctypes[to]+")"+exp+")";
	}
	/**
	 * Throws for any id getClassname does not know.
	 */
	public String cast(int special_classid, String exp){
		return "(("+getClassname(special_classid)+")"+exp+")";
	}
	public void copy(String to, String from){
		write(to+"="+from+";");
	}

	public String op(int type, int optype, String left, String right){
		switch(type){
			case MMethodExporter.I:
				switch(optype){
					case MMethodExporter.ADD  : return (left+"+"   +right);
					case MMethodExporter.SUB  : return (left+"-"   +right);
					case MMethodExporter.MUL  : return (left+"*"   +right);
					case MMethodExporter.DIV  : return (left+"/"   +right);
					case MMethodExporter.REM  : return (left+"%"   +right);
					case MMethodExporter.NEG  : return   "-"  +left;
					case MMethodExporter.SHL  : return (left+">>"  +right);
					case MMethodExporter.SHR  : return (left+"<<"  +right);
					// Shifts as unsigned so zeros fill from the left, then casts back: -8 shifted
					// by 1 gives 2147483644.
					case MMethodExporter.USHR  : return ("((int)((unsigned int)("+left+")>>("+right+")))");
					case MMethodExporter.AND : return (left+"&"   +right);
					case MMethodExporter.OR : return (left+"|"   +right);
					case MMethodExporter.XOR : return (left+"^"   +right);
					case MMethodExporter.INC : return (left+"+"   +right);
					default: throw new RuntimeException("Unknown optype");
				}
			case MMethodExporter.L:
				switch(optype){
					case MMethodExporter.ADD  : return (left+"+"   +right);
					case MMethodExporter.SUB  : return (left+"-"   +right);
					case MMethodExporter.MUL  : return (left+"*"   +right);
					case MMethodExporter.DIV  : return (left+"/"   +right);
					case MMethodExporter.REM  : return (left+"%"   +right);
					case MMethodExporter.NEG  : return   "-"  +left;
					case MMethodExporter.SHL  : return (left+">>"  +right);
					case MMethodExporter.SHR  : return (left+"<<"  +right);
					// Same as the int case, at 64 bits.
					case MMethodExporter.USHR  : return ("((long long)((unsigned long long)("+left+")>>("+right+")))");
					case MMethodExporter.AND : return (left+"&"   +right);
					case MMethodExporter.OR : return (left+"|"   +right);
					case MMethodExporter.XOR : return (left+"^"   +right);
					case MMethodExporter.INC : return (left+"+"   +right);
					default: throw new RuntimeException("Unknown optype");
				}
			case MMethodExporter.F:
				switch(optype){
					case MMethodExporter.ADD  : return (left+"+"   +right);
					case MMethodExporter.SUB  : return (left+"-"   +right);
					case MMethodExporter.MUL  : return (left+"*"   +right);
					case MMethodExporter.DIV  : return (left+"/"   +right);
					case MMethodExporter.REM  : return (left+"%"   +right);
					case MMethodExporter.NEG  : return   "-"  +left;
					case MMethodExporter.SHL  : return (left+">>"  +right);
					case MMethodExporter.SHR  : return (left+"<<"  +right);
					case MMethodExporter.USHR  : return (left+">>>" +right);
					case MMethodExporter.AND : return (left+"&"   +right);
					case MMethodExporter.OR : return (left+"|"   +right);
					case MMethodExporter.XOR : return (left+"^"   +right);
					case MMethodExporter.INC : return (left+"+"   +right);
					default: throw new RuntimeException("Unknown optype");
				}
			case MMethodExporter.D:
				switch(optype){
					case MMethodExporter.ADD  : return (left+"+"   +right);
					case MMethodExporter.SUB  : return (left+"-"   +right);
					case MMethodExporter.MUL  : return (left+"*"   +right);
					case MMethodExporter.DIV  : return (left+"/"   +right);
					case MMethodExporter.REM  : return (left+"%"   +right);
					case MMethodExporter.NEG  : return   "-"  +left;
					case MMethodExporter.SHL  : return (left+">>"  +right);
					case MMethodExporter.SHR  : return (left+"<<"  +right);
					case MMethodExporter.USHR  : return (left+">>>" +right);
					case MMethodExporter.AND : return (left+"&"   +right);
					case MMethodExporter.OR : return (left+"|"   +right);
					case MMethodExporter.XOR : return (left+"^"   +right);
					case MMethodExporter.INC : return (left+"+"   +right);
					default: throw new RuntimeException("Unknown optype");
				}
			// ELEM indexes the a array, STATIC a g-prefixed member and FIELD an m-prefixed one:
			// FIELD on o with 2 gives o->m2.
			case MMethodExporter.O:
				switch(optype){
					case MMethodExporter.ELEM: return (left+"->a["+right+"]");
					case MMethodExporter.STATIC: return (left+"->g"+right);
					case MMethodExporter.FIELD: return (left+"->m"+right);
					default: throw new RuntimeException("Unknown optype");
				}
			// An optype outside this list breaks out and reaches the throw after the outer switch.
			case MMethodExporter.T:
				switch(optype){
					case MMethodExporter.AND : return (left+"&&"+right);
					case MMethodExporter.OR : return (left+"||"+right);
					case MMethodExporter.EQ : return (left+"=="+right);
					case MMethodExporter.NE : return (left+"!="+right);
					case MMethodExporter.LT : return (left+"<"+right);
					case MMethodExporter.GE : return (left+">="+right);
					case MMethodExporter.GT : return (left+">"+right);
					case MMethodExporter.LE : return (left+"<="+right);
					default: break;
				}
			default: break;
		}
		throw new RuntimeException("Unknown type");
	}
	/**
	 * Fully parenthesised, so it can sit inside op's bare text without its parts rebinding.
	 */
	public String cond(String cond, String texp, String fexp){
		return "(("+cond+")?("+texp+"):("+fexp+"))";
	}
	public String member(String member, String obj){
		return obj+"->"+member;
	}
	/**
	 * The Exp forms return the call text; call0, call1 and call2 write that text as a statement.
	 */
	public String call0Exp(String method, String obj){
		return obj+"->"+method+"()";
	}
	public void call0(String method, String obj){
		write(call0Exp(method, obj)+";");
	}
	public String call1Exp(String method, String obj, String arg1){
		return obj+"->"+method+"("+arg1+")";
	}
	public void call1(String method, String obj, String arg1){
		write(call1Exp(method, obj, arg1)+";");
	}
	public String call2Exp(String method, String obj, String arg1, String arg2){
		return obj+"->"+method+"("+arg1+","+arg2+")";
	}
	public void call2(String method, String obj, String arg1, String arg2){
		write(call2Exp(method, obj, arg1, arg2)+";");
	}
	/**
	 * Emits a static _new() call on classname.
	 */
	public String newDefaultInstance(String classname){
		return classname+"::_new()";
	}
	/**
	 * With obj, casts it to classname and calls through ->; with null obj, emits
	 * classname::methodname. Argument i comes from a-slot i, named with the symbol for
	 * argtypes[i]'s primitive type and cast to argtypes[i], so arguments must sit in a-slots 0 to
	 * n-1. An empty argtypes gives ().
	 */
	public String directCallExp(String obj, String classname, String methodname, String[] argtypes){
		StringBuffer expbuf=new StringBuffer();
		if(obj!=null) expbuf.append("(("+classname+")"+obj+")->"+methodname+"(");
		else          expbuf.append(classname+"::"+methodname+"(");
		for(int i=0;i<argtypes.length;i++){
			expbuf.append("("+argtypes[i]+")f->a"+getSymbol(getPrimitiveType(argtypes[i]))+i);
			if(i<(argtypes.length-1)) expbuf.append(",");
		}
		expbuf.append(")");
		return expbuf.toString();
	}

	// jumps
	public void ifGoto(String cond, int pc){
		// Jumps to label PC<pc>; a label never emitted in this method leaves the C++ unable to
		// compile.
		write("if("+cond+")goto PC"+pc+";");
	}
	/**
	 * Returns statusexp only when cond holds; otherwise execution continues with the next line.
	 */
	public void ifReturnStatus(String cond, String statusexp){
		write("if("+cond+")return "+statusexp+";");
	}
	public void Goto(int pc){
		write("goto PC"+pc+";");
	}
	/**
	 * Computed jump: the target goes into f->p, and PCSWITCH, appended by read, dispatches on it;
	 * only pcs recorded through label have a case.
	 */
	public void GotoExp(String pcexp){
		write("f->p="+pcexp+";goto PCSWITCH;");
	}

	/**
	 * Runs v from 0 to count-1, with count fixed at export time; forEnd closes the loop.
	 */
	public void forBegin(String v, int count){
		write("for("+v+"=0;"+v+"<"+count+";"+v+"++){");
	}
	public void forEnd(){
		write("}");
	}

	/**
	 * ifBegin and ifNotBegin open a block that thenEnd must close.
	 */
	public void ifBegin(String exp){
		write("if("+exp+"){");
	}
	public void ifNotBegin(String exp){
		write("if(!("+exp+")){");
	}
	public void thenEnd(){
		write("}");
	}
	/**
	 * Each recorded pc also becomes a case in the PCSWITCH that read appends.
	 */
	public void label(int pc){
		// A resume point after a call is also the next instruction's PC; it is labelled once.
		if(m_Labels.add(pc)) write("PC"+pc+":");
	}

	public void returnStatus(String statusexp){
		write("return "+statusexp+";");
	}
	/**
	 * casepc holds one target per value from lowerbound to higherbound inclusive, indexed from
	 * zero: bounds 3 to 5 read casepc[0] to casepc[2]. The switch value is the int stack slot
	 * sp_val.
	 */
	public void tableSwitch(int lowerbound, int higherbound, int defaultpc, int sp_val, int casepc[]){
		StringBuffer buf=new StringBuffer();
		buf.append("switch("+s(MMethodExporter.I, sp_val)+"){");
		for(int i=lowerbound;i<=higherbound;i++){
			buf.append("case "+i+":");
			buf.append("goto PC"+casepc[i-lowerbound]+";");
		}
		buf.append("default:");
		buf.append("goto PC"+defaultpc+";");
		buf.append("}");
		write(buf.toString());
	}
	/**
	 * cases and casepc are parallel; only the first casecount entries are read, and unlisted
	 * values go to defaultpc.
	 */
	public void lookupSwitch(int defaultpc, int sp_val, int casecount, int cases[], int casepc[]){
		StringBuffer buf=new StringBuffer();
		buf.append("switch("+s(MMethodExporter.I, sp_val)+"){");
		for(int i=0;i<casecount;i++){
			buf.append("case "+cases[i]+":");
			buf.append("goto PC"+casepc[i]+";");
		}
		buf.append("default:");
		buf.append("goto PC"+defaultpc+";");
		buf.append("}");
		write(buf.toString());
	}
	

}
