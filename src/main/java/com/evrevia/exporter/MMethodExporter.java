/*
 * Turns stack-machine instruction callbacks, inherited from MMethodReader, into generated source
 * text. Each on_ handler builds expression strings through typed accessors (r, s, v, a, k, c, f)
 * and the abstract helpers coerce, cast and op, then passes them to statement emitters such as
 * copy, ifGoto, label and returnStatus, which a concrete subclass writes out. The integer
 * constants below are the shared vocabulary between handlers and emitters: type codes, operator
 * codes, cast kinds and frame slot indices. Method calls either suspend the generated code with a
 * call status and resume at a label, or call the target directly and check its status. Results
 * flow through the value r returns: loads copy into it, and the set handlers copy out of it.
 */
package com.evrevia.exporter;

import com.evrevia.commons.MDefine;
import com.evrevia.commons.MMethodReader;

/**
 * Abstract because every emitter a handler relies on is left to a subclass; the on_ handlers only
 * decide which emitters to call and in what order.
 */
public abstract class MMethodExporter extends MMethodReader {

	/**
	 * Type codes passed as varType, toType or fromType; getSymbol maps every code except V to a
	 * lowercase letter, for example F (3) to "f", and the static and field handlers use the same
	 * letters as key prefixes.
	 */
	public static final int V = 0;
	public static final int I = 1;
	public static final int L = 2;
	public static final int F = 3;
	public static final int D = 4;
	public static final int O = 5;
	public static final int T = 6;
	public static final int B = 7;
	public static final int C = 8;
	public static final int S = 9;

	/**
	 * Operator codes passed to op; ELEM, STATIC and FIELD build element, static and field access
	 * expressions, and EQ to LE build the comparisons that feed ifGoto and cond.
	 */
	public static final int ADD = 1;
	public static final int SUB = 2;
	public static final int MUL = 3;
	public static final int DIV = 4;
	public static final int REM = 5;
	public static final int NEG = 6;
	public static final int SHL = 7;
	public static final int SHR = 8;
	public static final int USHR = 9;
	public static final int AND = 10;
	public static final int OR = 11;
	public static final int XOR = 12;
	public static final int INC = 13;
	public static final int ELEM = 14;
	public static final int STATIC = 15;
	public static final int FIELD = 16;
	public static final int EQ = 17;
	public static final int NE = 18;
	public static final int LT = 19;
	public static final int GE = 20;
	public static final int GT = 21;
	public static final int LE = 22;

	/**
	 * Cast kinds passed to cast, picking the array or object type an expression is cast to before
	 * element, field, length or lock access.
	 */
	public static final int INTARRAY = 1;
	public static final int LONGARRAY = 2;
	public static final int FLOATARRAY = 3;
	public static final int DOUBLEARRAY = 4;
	public static final int OBJECTARRAY = 5;
	public static final int BOOLEANARRAY = 6;
	public static final int BYTEARRAY = 7;
	public static final int CHARARRAY = 8;
	public static final int SHORTARRAY = 9;
	public static final int IARRAY = 10;
	public static final int MARRAY = 11;
	public static final int MOBJECT = 12;
	public static final int JTHROWABLE = 13;

	/**
	 * Slot indices passed to f. Before a suspended call, CO receives the target object, CC its
	 * class, CM the method key and PC the resume point; ST receives a direct call's status; EX the
	 * throwable; TI is handed to _lock and _unlock.
	 */
	public static final int CO = 1;
	public static final int CC = 2;
	public static final int CM = 3;
	public static final int PC = 4;
	public static final int ST = 5;
	public static final int EX = 6;
	public static final int TI = 7;

	/**
	 * The base version discards the text; output only happens in a subclass that overrides this.
	 */
	public void write(String code) {
	}

	/**
	 * Looks the code up in a switch and returns its one-letter string, for example
	 * getSymbol(MMethodExporter.D) returns "d".
	 */
	public String getSymbol(int primitive_type) {
		switch (primitive_type) {
		case MMethodExporter.I:
			return "i";
		case MMethodExporter.L:
			return "l";
		case MMethodExporter.F:
			return "f";
		case MMethodExporter.D:
			return "d";
		case MMethodExporter.O:
			return "o";
		case MMethodExporter.T:
			return "t";
		case MMethodExporter.B:
			return "b";
		case MMethodExporter.C:
			return "c";
		case MMethodExporter.S:
			return "s";
		}
		// V (0) and any code outside 1 to 9 fall through every case and end here with a
		// RuntimeException.
		throw new RuntimeException("Unknown type");
	}

	/**
	 * Default ignores the argument and reports V.
	 */
	public int getPrimitiveType(String argtype) {
		return V;
	}

	public String getClassName(int classid) {
		return null;
	}

	/**
	 * The default returns V, so unless a subclass overrides this, every call handler skips copying
	 * a result into returnsp.
	 */
	public int getReturnType(int classid, int methodid) {
		return V;
	}

	/**
	 * Default returns null; the X call handlers pass whatever comes back straight into
	 * directCallExp, just like getClassName and getArgTypes.
	 */
	public String getMethodName(int classid, int methodkey) {
		return null;
	}
	
	public int getArgCount(int classid, int methodkey) {
		return 0;
	}

	/**
	 * Default returns null, which then reaches directCallExp as the argument type list.
	 */
	public String[] getArgTypes(int classid, int methodkey) {
		return null;
	}

	/**
	 * Its text is compared against float operands with EQ in on_cmpF and on_cmpgF to pick the
	 * unordered result.
	 */
	public abstract String floatNAN();
	
	public abstract String doubleNAN();

	/**
	 * Used only by on_literalNull as the value copied into the O register.
	 */
	public abstract String nullObject();

	/**
	 * Turns an MDefine state constant into the text that returnStatus, ifReturnStatus and op
	 * receive in the call, return, throw and wait handlers.
	 */
	public abstract String CDefine(int code);
	
	public abstract String getClassname(int classid);

	/**
	 * The compare handlers wrap each operand with this once and reuse the resulting string in
	 * every branch of the nested cond.
	 */
	public abstract String value(int varType, String var);

	public abstract String a(int varType, int idx);

	public abstract String s(int varType, int idx);

	public abstract String v(int varType, int idx);

	public abstract String r(int varType);

	public abstract String k(int varType, int idx);

	public abstract String c(int classid);

	public abstract String f(int idx);
	
	public abstract String fr(int varType);

	public abstract String cfr(int varType);

	/**
	 * Called as coerce(toType, fromType, text) and expected to return the converted expression,
	 * with no side effect of its own.
	 */
	public abstract String coerce(int toType, int fromType, String var);

	/**
	 * Takes one of the cast kinds (INTARRAY to JTHROWABLE) and an expression string, and returns
	 * the cast expression.
	 */
	public abstract String cast(int toType, String from);

	/**
	 * The only assignment emitter; the first argument is the destination expression, so element,
	 * field and static access built by op can stand on the left.
	 */
	public abstract void copy(String to, String from);

	/**
	 * from2 is null for NEG; for INC it is the literal increment; for STATIC and FIELD it is a
	 * prefixed key such as "i3".
	 */
	public abstract String op(int varType, int symbol, String from1, String from2);

	/**
	 * Builds a conditional expression; the compare handlers nest it so each deeper choice is
	 * evaluated only when the outer test is false.
	 */
	public abstract String cond(String statement, String ifTrueStatement, String ifFalseStatement);

	/**
	 * Every call in this class passes the member name first and the object expression second, for
	 * example member("length", array).
	 */
	public abstract String member(String object, String member);

	public abstract String call0Exp(String method, String from);

	public abstract void call0(String method, String from);

	public abstract String call1Exp(String method, String from, String arg);

	public abstract void call1(String method, String from, String arg);

	public abstract String call2Exp(String method, String from, String arg0, String arg1);

	public abstract void call2(String method, String from, String arg0, String arg1);

	public abstract String newDefaultInstance(String classname);
	
	/**
	 * obj is null in on_callStaticX; the handlers store the returned expression in frame slot ST
	 * and test it against STATE_RETURN.
	 */
	public abstract String directCallExp(String obj, String classname, String methodname, String[] args);

	/**
	 * Receives a condition built by op with result type T and a target pc that label emits a
	 * matching label for.
	 */
	public abstract void ifGoto(String cond, int gotopc);

	/**
	 * Emits a conditional exit that returns the second argument when the first holds.
	 */
	public abstract void ifReturnStatus(String cond, String status);

	public abstract void Goto(int p);
	
	public abstract void GotoExp(String position);

	public abstract void forBegin(String statement, int p);

	public abstract void forEnd();

	/**
	 * ifBegin and ifNotBegin open a block that thenEnd closes; the check-cast and monitor handlers
	 * emit their failure path between the two calls.
	 */
	public abstract void ifBegin(String statement);

	public abstract void ifNotBegin(String statement);
	
	public abstract void thenEnd();

	public abstract void label(int p);

	/**
	 * Leaves the generated method with the given status expression; everything emitted after it
	 * runs only if control later reaches a following label.
	 */
	public abstract void returnStatus(String statement);

	/**
	 * Receives the switch operands unchanged from on_tableSwitch; building the jump table is left
	 * entirely to the subclass.
	 */
	public abstract void tableSwitch(int lowerbound, int higherbound, int defaultpc, int sp_val, int[] casepc);

	public abstract void lookupSwitch(int defaultpc, int sp_val, int casecount, int[] cases, int[] casepc);

	@Override
	public void on_I2L(int sp) {
		// Reads slot sp as I, converts it to L and writes it back to the same slot sp, now
		// addressed as L; the other widening and narrowing handlers follow this pattern.
		copy(s(MMethodExporter.L, sp), coerce(MMethodExporter.L, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	@Override
	public void on_I2F(int sp) {
		copy(s(MMethodExporter.F, sp), coerce(MMethodExporter.F, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	@Override
	public void on_I2D(int sp) {
		copy(s(MMethodExporter.D, sp), coerce(MMethodExporter.D, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	@Override
	public void on_L2I(int sp) {
		copy(s(MMethodExporter.I, sp), coerce(MMethodExporter.I, MMethodExporter.L, s(MMethodExporter.L, sp)));
	}

	@Override
	public void on_L2F(int sp) {
		copy(s(MMethodExporter.F, sp), coerce(MMethodExporter.F, MMethodExporter.L, s(MMethodExporter.L, sp)));
	}

	@Override
	public void on_L2D(int sp) {
		copy(s(MMethodExporter.D, sp), coerce(MMethodExporter.D, MMethodExporter.L, s(MMethodExporter.L, sp)));
	}

	@Override
	public void on_F2I(int sp) {
		copy(s(MMethodExporter.I, sp), coerce(MMethodExporter.I, MMethodExporter.F, s(MMethodExporter.F, sp)));
	}

	@Override
	public void on_F2L(int sp) {
		copy(s(MMethodExporter.L, sp), coerce(MMethodExporter.L, MMethodExporter.F, s(MMethodExporter.F, sp)));
	}

	@Override
	public void on_F2D(int sp) {
		copy(s(MMethodExporter.D, sp), coerce(MMethodExporter.D, MMethodExporter.F, s(MMethodExporter.F, sp)));
	}

	@Override
	public void on_D2I(int sp) {
		copy(s(MMethodExporter.I, sp), coerce(MMethodExporter.I, MMethodExporter.D, s(MMethodExporter.D, sp)));
	}

	@Override
	public void on_D2L(int sp) {
		copy(s(MMethodExporter.L, sp), coerce(MMethodExporter.L, MMethodExporter.D, s(MMethodExporter.D, sp)));
	}

	@Override
	public void on_D2F(int sp) {
		copy(s(MMethodExporter.F, sp), coerce(MMethodExporter.F, MMethodExporter.D, s(MMethodExporter.D, sp)));
	}

	@Override
	public void on_I2B(int sp) {
		copy(s(MMethodExporter.I, sp), coerce(MMethodExporter.B, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	@Override
	public void on_I2C(int sp) {
		copy(s(MMethodExporter.I, sp), coerce(MMethodExporter.C, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	@Override
	public void on_I2S(int sp) {
		copy(s(MMethodExporter.I, sp), coerce(MMethodExporter.S, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	/**
	 * Copies the text from nullObject into the O register; other handlers compare against the
	 * plain string "null" instead.
	 */
	@Override
	public void on_literalNull() {
		copy(r(MMethodExporter.O), nullObject());
	}

	@Override
	public void on_literalI(int literal) {
		copy(r(MMethodExporter.I), Integer.toString(literal));
	}

	@Override
	public void on_constI(int k_idx) {
		// Loads the constant at k_idx into the register of the same type; the L, F, D and O
		// variants differ only in the type code.
		copy(r(MMethodExporter.I), k(MMethodExporter.I, k_idx));
	}

	@Override
	public void on_constL(int k_idx) {
		copy(r(MMethodExporter.L), k(MMethodExporter.L, k_idx));
	}

	@Override
	public void on_constF(int k_idx) {
		copy(r(MMethodExporter.F), k(MMethodExporter.F, k_idx));
	}

	@Override
	public void on_constD(int k_idx) {
		copy(r(MMethodExporter.D), k(MMethodExporter.D, k_idx));
	}

	@Override
	public void on_constO(int k_idx) {
		copy(r(MMethodExporter.O), k(MMethodExporter.O, k_idx));
	}

	/**
	 * Loads a local into the register; a following on_setI or on_setVarI moves it onward.
	 */
	@Override
	public void on_varI(int v_idx) {
		copy(r(MMethodExporter.I), v(MMethodExporter.I, v_idx));
	}

	@Override
	public void on_varL(int v_idx) {
		copy(r(MMethodExporter.L), v(MMethodExporter.L, v_idx));
	}

	@Override
	public void on_varF(int v_idx) {
		copy(r(MMethodExporter.F), v(MMethodExporter.F, v_idx));
	}

	@Override
	public void on_varD(int v_idx) {
		copy(r(MMethodExporter.D), v(MMethodExporter.D, v_idx));
	}

	@Override
	public void on_varO(int v_idx) {
		copy(r(MMethodExporter.O), v(MMethodExporter.O, v_idx));
	}

	/**
	 * Copies a stack slot into the register without changing the slot.
	 */
	@Override
	public void on_getI(int sp) {
		copy(r(MMethodExporter.I), s(MMethodExporter.I, sp));
	}

	@Override
	public void on_getL(int sp) {
		copy(r(MMethodExporter.L), s(MMethodExporter.L, sp));
	}

	@Override
	public void on_getF(int sp) {
		copy(r(MMethodExporter.F), s(MMethodExporter.F, sp));
	}

	@Override
	public void on_getD(int sp) {
		copy(r(MMethodExporter.D), s(MMethodExporter.D, sp));
	}

	@Override
	public void on_getO(int sp) {
		copy(r(MMethodExporter.O), s(MMethodExporter.O, sp));
	}

	@Override
	public void on_addI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.ADD, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_addL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.ADD, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.L, sp_val2)
			)
		);
	}

	@Override
	public void on_addF(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.F, 
				MMethodExporter.ADD, 
				s(MMethodExporter.F, sp_val1), 
				s(MMethodExporter.F, sp_val2)
			)
		);
	}

	@Override
	public void on_addD(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.D, 
				MMethodExporter.ADD, 
				s(MMethodExporter.D, sp_val1), 
				s(MMethodExporter.D, sp_val2)
			)
		);
	}

	@Override
	public void on_subI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.SUB, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_subL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.SUB, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.L, sp_val2)
			)
		);
	}

	@Override
	public void on_subF(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.F, 
				MMethodExporter.SUB, 
				s(MMethodExporter.F, sp_val1), 
				s(MMethodExporter.F, sp_val2)
			)
		);
	}

	@Override
	public void on_subD(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.D, 
				MMethodExporter.SUB, 
				s(MMethodExporter.D, sp_val1), 
				s(MMethodExporter.D, sp_val2)
			)
		);
	}

	@Override
	public void on_mulI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.MUL, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_mulL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.MUL, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.L, sp_val2)
			)
		);
	}

	@Override
	public void on_mulF(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.F, 
				MMethodExporter.MUL, 
				s(MMethodExporter.F, sp_val1), 
				s(MMethodExporter.F, sp_val2)
			)
		);
	}

	@Override
	public void on_mulD(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.D, 
				MMethodExporter.MUL, 
				s(MMethodExporter.D, sp_val1), 
				s(MMethodExporter.D, sp_val2)
			)
		);
	}

	@Override
	public void on_divI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.DIV, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_divL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.DIV, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.L, sp_val2)
			)
		);
	}

	@Override
	public void on_divF(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.F, 
				MMethodExporter.DIV, 
				s(MMethodExporter.F, sp_val1), 
				s(MMethodExporter.F, sp_val2)
			)
		);
	}

	@Override
	public void on_divD(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.D, 
				MMethodExporter.DIV, 
				s(MMethodExporter.D, sp_val1), 
				s(MMethodExporter.D, sp_val2)
			)
		);
	}

	@Override
	public void on_remI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.REM, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_remL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.REM, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.L, sp_val2)
			)
		);
	}

	@Override
	public void on_remF(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.F, 
				MMethodExporter.REM, 
				s(MMethodExporter.F, sp_val1), 
				s(MMethodExporter.F, sp_val2)
			)
		);
	}

	@Override
	public void on_remD(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.D, 
				MMethodExporter.REM, 
				s(MMethodExporter.D, sp_val1), 
				s(MMethodExporter.D, sp_val2)
			)
		);
	}

	/**
	 * NEG is unary, so the second operand passed to op is null.
	 */
	@Override
	public void on_negI(int sp) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.NEG, 
				s(MMethodExporter.I, sp), 
				null
			)
		);
	}

	@Override
	public void on_negL(int sp) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.NEG, 
				s(MMethodExporter.L, sp), 
				null
			)
		);
	}

	@Override
	public void on_negF(int sp) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.F, 
				MMethodExporter.NEG, 
				s(MMethodExporter.F, sp), 
				null
			)
		);
	}

	@Override
	public void on_negD(int sp) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.D, 
				MMethodExporter.NEG, 
				s(MMethodExporter.D, sp), 
				null
			)
		);
	}

	@Override
	public void on_shlI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.SHL, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_shlL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.SHL, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_shrI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.SHR, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_shrL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.SHR, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_ushrI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.USHR, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_ushrL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.USHR, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_andI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.AND, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_andL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.AND, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.L, sp_val2)
			)
		);
	}

	@Override
	public void on_orI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.OR, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_orL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.OR, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.L, sp_val2)
			)
		);
	}

	@Override
	public void on_xorI(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.XOR, 
				s(MMethodExporter.I, sp_val1), 
				s(MMethodExporter.I, sp_val2)
			)
		);
	}

	@Override
	public void on_xorL(int sp_val1, int sp_val2) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.L, 
				MMethodExporter.XOR, 
				s(MMethodExporter.L, sp_val1), 
				s(MMethodExporter.L, sp_val2)
			)
		);
	}

	@Override
	public void on_incI(int v_idx, int by) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.I, 
				MMethodExporter.INC, 
				v(MMethodExporter.I, v_idx), 
				Integer.toString(by)
			)
		);
	}

	/**
	 * The array slot is cast to INTARRAY before indexing, and op is given result type O for every
	 * ELEM access regardless of element type.
	 */
	@Override
	public void on_elemI(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.I), op(
				MMethodExporter.O,
				MMethodExporter.ELEM, 
				cast(MMethodExporter.INTARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			)
		);
	}

	@Override
	public void on_elemL(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.O,
				MMethodExporter.ELEM, 
				cast(MMethodExporter.LONGARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			)
		);
	}

	@Override
	public void on_elemF(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.O,
				MMethodExporter.ELEM, 
				cast(MMethodExporter.FLOATARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			)
		);
	}

	@Override
	public void on_elemD(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.O,
				MMethodExporter.ELEM, 
				cast(MMethodExporter.DOUBLEARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			)
		);
	}

	@Override
	public void on_elemO(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.O), op(
				MMethodExporter.O,
				MMethodExporter.ELEM, 
				cast(MMethodExporter.OBJECTARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			)
		);
	}

	@Override
	public void on_elemT(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.T, 
				op(
					MMethodExporter.O,
					MMethodExporter.ELEM, 
					cast(MMethodExporter.BOOLEANARRAY, s(MMethodExporter.O, sp_for_array)), 
					s(MMethodExporter.I, sp_for_idx)
				)
			)
		);
	}

	@Override
	public void on_elemB(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.B, 
				op(
					MMethodExporter.O,
					MMethodExporter.ELEM, 
					cast(MMethodExporter.BYTEARRAY, s(MMethodExporter.O, sp_for_array)), 
					s(MMethodExporter.I, sp_for_idx)
				)
			)
		);
	}

	@Override
	public void on_elemC(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.C, 
				op(
					MMethodExporter.O,
					MMethodExporter.ELEM, 
					cast(MMethodExporter.CHARARRAY, s(MMethodExporter.O, sp_for_array)), 
					s(MMethodExporter.I, sp_for_idx)
				)
			)
		);
	}

	@Override
	public void on_elemS(int sp_for_array, int sp_for_idx) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.S, 
				op(
					MMethodExporter.O,
					MMethodExporter.ELEM, 
					cast(MMethodExporter.SHORTARRAY, s(MMethodExporter.O, sp_for_array)), 
					s(MMethodExporter.I, sp_for_idx)
				)
			)
		);
	}

	@Override
	public void on_elemX(int sp_for_array, int sp_for_idx) {
		// Emits a call to _get_element_int on the array cast to IARRAY, passing the index slot and
		// the literal "f"; no register is written here.
		call2("_get_element_int", 
				cast(MMethodExporter.IARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx),
				"f"
			);
	}

	@Override
	public void on_staticI(int classid, int staticIKey) {
		// The key is prefixed with the type letter, so staticIKey 4 becomes "i4", passed with the
		// class expression from c.
		copy(r(MMethodExporter.I), op(
				MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"i" + staticIKey
			)
		);
	}

	@Override
	public void on_staticL(int classid, int staticLKey) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"l" + staticLKey
			)
		);
	}

	@Override
	public void on_staticF(int classid, int staticFKey) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"f" + staticFKey
			)
		);
	}

	@Override
	public void on_staticD(int classid, int staticDKey) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"d" + staticDKey
			)
		);
	}

	@Override
	public void on_staticO(int classid, int staticOKey) {
		copy(r(MMethodExporter.O), op(
				MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid),
				"o" + staticOKey
			)
		);
	}

	@Override
	public void on_staticT(int classid, int staticTKey) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.T, 
				op(
					MMethodExporter.O,
					MMethodExporter.STATIC, 
					c(classid), 
					"t" + staticTKey
				)
			)
		);
	}

	@Override
	public void on_staticB(int classid, int staticBKey) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.B, 
				op(
					MMethodExporter.O,
					MMethodExporter.STATIC, 
					c(classid), 
					"b" + staticBKey
				)
			)
		);
	}

	@Override
	public void on_staticC(int classid, int staticCKey) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.C, 
				op(
					MMethodExporter.O,
					MMethodExporter.STATIC, 
					c(classid), 
					"c" + staticCKey
				)
			)
		);
	}

	@Override
	public void on_staticS(int classid, int staticSKey) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.S, 
				op(
					MMethodExporter.O,
					MMethodExporter.STATIC, 
					c(classid), 
					"s" + staticSKey
				)
			)
		);
	}

	@Override
	public void on_staticX(int classid, int staticXKey) {
		// Unlike the typed static reads, this passes the bare key number as text, for example "4",
		// to _get_static with no type prefix.
		call2("_get_static", 
				c(classid),
				Integer.toString(staticXKey),
				"f"
			);
	}

	@Override
	public void on_fieldI(int sp_for_obj, int fieldIKey) {
		// The object slot is cast to MOBJECT before the field access; the key gets the same letter
		// prefix as the static handlers.
		copy(r(MMethodExporter.I), op(
				MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"i" + fieldIKey
			)
		);
	}

	@Override
	public void on_fieldL(int sp_for_obj, int fieldLKey) {
		copy(r(MMethodExporter.L), op(
				MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"l" + fieldLKey
			)
		);
	}

	@Override
	public void on_fieldF(int sp_for_obj, int fieldFKey) {
		copy(r(MMethodExporter.F), op(
				MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"f" + fieldFKey
			)
		);
	}

	@Override
	public void on_fieldD(int sp_for_obj, int fieldDKey) {
		copy(r(MMethodExporter.D), op(
				MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"d" + fieldDKey
			)
		);
	}

	@Override
	public void on_fieldO(int sp_for_obj, int fieldOKey) {
		copy(r(MMethodExporter.O), op(
				MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"o" + fieldOKey
			)
		);
	}

	@Override
	public void on_fieldT(int sp_for_obj, int fieldTKey) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.T, 
				op(
					MMethodExporter.O,
					MMethodExporter.FIELD, 
					cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
					"t" + fieldTKey
				)
			)
		);
	}

	@Override
	public void on_fieldB(int sp_for_obj, int fieldBKey) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.B, 
				op(
					MMethodExporter.O,
					MMethodExporter.FIELD, 
					cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
					"b" + fieldBKey
				)
			)
		);
	}

	@Override
	public void on_fieldC(int sp_for_obj, int fieldCKey) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.C, 
				op(
					MMethodExporter.O,
					MMethodExporter.FIELD, 
					cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
					"c" + fieldCKey
				)
			)
		);
	}

	@Override
	public void on_fieldS(int sp_for_obj, int fieldSKey) {
		copy(r(MMethodExporter.I), coerce(
				MMethodExporter.I,
				MMethodExporter.S, 
				op(
					MMethodExporter.O,
					MMethodExporter.FIELD, 
					cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
					"s" + fieldSKey
				)
			)
		);
	}

	@Override
	public void on_fieldX(int sp_for_obj, int fieldXKey) {
		// Passes the object slot uncast to _get_field, unlike the typed field reads, which cast to
		// MOBJECT first.
		call2("_get_field", 
			s(MMethodExporter.O, sp_for_obj),
			Integer.toString(fieldXKey), 
			"f"
		);
	}

	@Override
	public void on_newO(int classid) {
		// Calls newInstance on the class expression and keeps the new object in the O register.
		copy(r(MMethodExporter.O),
			call0Exp("newInstance", 
				c(classid)
			)
		);
	}

	@Override
	public void on_newIArray(int sp_for_size) {
		// Every primitive and object array is made with the same _new_int call; only the class
		// name from getClassname and the type code differ.
		copy(r(MMethodExporter.O),
			call1Exp("_new_int", 
				getClassname(MMethodExporter.I), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newLArray(int sp_for_size) {
		copy(r(MMethodExporter.O),
			call1Exp("_new_int", 
				getClassname(MMethodExporter.L), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newFArray(int sp_for_size) {
		copy(r(MMethodExporter.O),
			call1Exp("_new_int", 
				getClassname(MMethodExporter.F), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newDArray(int sp_for_size) {
		copy(r(MMethodExporter.O),
			call1Exp("_new_int", 
				getClassname(MMethodExporter.D), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newOArray(int sp_for_size) {
		copy(r(MMethodExporter.O), 
			call1Exp("_new_int", 
				getClassname(MMethodExporter.O), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newTArray(int sp_for_size) {
		copy(r(MMethodExporter.O),
			call1Exp("_new_int", 
				getClassname(MMethodExporter.T), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newBArray(int sp_for_size) {
		copy(r(MMethodExporter.O),
			call1Exp("_new_int", 
				getClassname(MMethodExporter.B), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newCArray(int sp_for_size) {
		copy(r(MMethodExporter.O), 
			call1Exp("_new_int", 
				getClassname(MMethodExporter.C), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newSArray(int sp_for_size) {
		copy(r(MMethodExporter.O), 
			call1Exp("_new_int", 
				getClassname(MMethodExporter.S), 
				s(MMethodExporter.I, sp_for_size)
			)
		);
	}

	@Override
	public void on_newXArray(int classid, int sp_for_size) {
		// Two steps: newInstance creates an object of class classid into the O register, then
		// _construct_int is called on that register cast to IARRAY with the size slot; reversing
		// them would construct before the object exists.
		copy(r(MMethodExporter.O), 
			call0Exp("newInstance", 
				c(classid)
			)
		);
		call1("_construct_int", 
			cast(MMethodExporter.IARRAY, r(MMethodExporter.O)),
			s(MMethodExporter.I, sp_for_size)
		);
	}

	@Override
	public void on_newMArray(int classid, int dimension_count, int[] dimensions) {
	}

	@Override
	public void on_arrayLen(int sp_for_array) {
		copy(r(MMethodExporter.I), 
			member("length", cast(MMethodExporter.IARRAY, 
				s(MMethodExporter.O, sp_for_array)
			))
		);
	}

	@Override
	public void on_instanceOf(int classid, int sp_for_obj) {
		copy(r(MMethodExporter.I), 
			coerce(
				MMethodExporter.I,
				MMethodExporter.B, 
				call1Exp("isInstance_Object", 
					c(classid), 
					s(MMethodExporter.O, sp_for_obj)
				)
			)
		);
	}

	@Override
	public void on_cmpL(int sp_val1, int sp_val2) {
		// Both operands go through value once and the strings are reused in every branch below.
		String la = value(MMethodExporter.L, s(MMethodExporter.L, sp_val1));
		String lb = value(MMethodExporter.L, s(MMethodExporter.L, sp_val2));

		// Yields "0" when equal, else "1" when la is greater, else "-1"; for la 3 and lb 5 both
		// tests fail and the register gets "-1".
		copy(r(MMethodExporter.I), 
			cond(op(MMethodExporter.T, MMethodExporter.EQ, la, lb), 
				"0", 
				cond(op(MMethodExporter.T, MMethodExporter.GT, la, lb), 
					"1", 
					"-1"
				)
			)
		);
	}

	@Override
	public void on_cmpF(int sp_val1, int sp_val2) {
		String fa = value(MMethodExporter.F, s(MMethodExporter.F, sp_val1));
		String fb = value(MMethodExporter.F, s(MMethodExporter.F, sp_val2));

		// First checks either operand against floatNAN and yields "-1" if so, then falls to the
		// same equal/greater/less chain as on_cmpL; for fa 2.0 and fb 1.0 the result is "1".
		copy(r(MMethodExporter.I), 
			cond(
				op(MMethodExporter.T, MMethodExporter.OR, 
					op(MMethodExporter.T, MMethodExporter.EQ, fa, floatNAN()),
					op(MMethodExporter.T, MMethodExporter.EQ, fb, floatNAN())
				), 
				"-1", 
				cond(op(MMethodExporter.T, MMethodExporter.EQ, fa, fb), 
					"0", 
					cond(op(MMethodExporter.T, MMethodExporter.GT, fa, fb), 
						"1", 
						"-1"
					)
				)
			)
		);
	}

	@Override
	public void on_cmpgF(int sp_val1, int sp_val2) {
		String fa = value(MMethodExporter.F, s(MMethodExporter.F, sp_val1));
		String fb = value(MMethodExporter.F, s(MMethodExporter.F, sp_val2));

		// Same as on_cmpF except a match with floatNAN yields "1" instead of "-1".
		copy(r(MMethodExporter.I), 
			cond(
				op(MMethodExporter.T, MMethodExporter.OR, 
					op(MMethodExporter.T, MMethodExporter.EQ, fa, floatNAN()),
					op(MMethodExporter.T, MMethodExporter.EQ, fb, floatNAN())
				), 
				"1", 
				cond(op(MMethodExporter.T, MMethodExporter.EQ, fa, fb), 
					"0", 
					cond(op(MMethodExporter.T, MMethodExporter.GT, fa, fb), 
						"1", 
						"-1"
					)
				)
			)
		);
	}

	@Override
	public void on_cmpD(int sp_val1, int sp_val2) {
		String da = value(MMethodExporter.D, s(MMethodExporter.D, sp_val1));
		String db = value(MMethodExporter.D, s(MMethodExporter.D, sp_val2));

		// Same chain as on_cmpF using doubleNAN; on_cmpgD below differs only in yielding "1" for
		// the NaN test.
		copy(r(MMethodExporter.I), 
			cond(
				op(MMethodExporter.T, MMethodExporter.OR, 
					op(MMethodExporter.T, MMethodExporter.EQ, da, doubleNAN()),
					op(MMethodExporter.T, MMethodExporter.EQ, db, doubleNAN())
				), 
				"-1", 
				cond(op(MMethodExporter.T, MMethodExporter.EQ, da, db), 
					"0", 
					cond(op(MMethodExporter.T, MMethodExporter.GT, da, db), 
						"1", 
						"-1"
					)
				)
			)
		);
	}

	@Override
	public void on_cmpgD(int sp_val1, int sp_val2) {
		String da = value(MMethodExporter.D, s(MMethodExporter.D, sp_val1));
		String db = value(MMethodExporter.D, s(MMethodExporter.D, sp_val2));

		copy(r(MMethodExporter.I), 
			cond(
				op(MMethodExporter.T, MMethodExporter.OR, 
					op(MMethodExporter.T, MMethodExporter.EQ, da, doubleNAN()),
					op(MMethodExporter.T, MMethodExporter.EQ, db, doubleNAN())
				), 
				"1", 
				cond(op(MMethodExporter.T, MMethodExporter.EQ, da, db), 
					"0", 
					cond(op(MMethodExporter.T, MMethodExporter.GT, da, db), 
						"1", 
						"-1"
					)
				)
			)
		);
	}

	@Override
	public void on_setI(int sp) {
		// Stores the register into stack slot sp; paired with a load or an arithmetic handler, it
		// completes the move.
		copy(s(MMethodExporter.I, sp), r(MMethodExporter.I));
	}

	@Override
	public void on_setL(int sp) {
		copy(s(MMethodExporter.L, sp), r(MMethodExporter.L));
	}

	@Override
	public void on_setF(int sp) {
		copy(s(MMethodExporter.F, sp), r(MMethodExporter.F));
	}

	@Override
	public void on_setD(int sp) {
		copy(s(MMethodExporter.D, sp), r(MMethodExporter.D));
	}

	@Override
	public void on_setO(int sp) {
		copy(s(MMethodExporter.O, sp), r(MMethodExporter.O));
	}

	@Override
	public void on_setVarI(int idx) {
		// Writes the register into local idx, the store side of on_varI.
		copy(v(MMethodExporter.I, idx), r(MMethodExporter.I));
	}

	@Override
	public void on_setVarL(int idx) {
		copy(v(MMethodExporter.L, idx), r(MMethodExporter.L));
	}

	@Override
	public void on_setVarF(int idx) {
		copy(v(MMethodExporter.F, idx), r(MMethodExporter.F));
	}

	@Override
	public void on_setVarD(int idx) {
		copy(v(MMethodExporter.D, idx), r(MMethodExporter.D));
	}

	@Override
	public void on_setVarO(int idx) {
		copy(v(MMethodExporter.O, idx), r(MMethodExporter.O));
	}

	@Override
	public void on_setElemI(int sp_for_array, int sp_for_idx) {
		// The element access built by op is the destination of copy, so the same ELEM expression
		// serves both reads and writes.
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.INTARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			), 
			r(MMethodExporter.I)
		);
	}

	@Override
	public void on_setElemL(int sp_for_array, int sp_for_idx) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.LONGARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			), 
			r(MMethodExporter.L)
		);
	}

	@Override
	public void on_setElemF(int sp_for_array, int sp_for_idx) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.FLOATARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			), 
			r(MMethodExporter.F)
		);
	}

	@Override
	public void on_setElemD(int sp_for_array, int sp_for_idx) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.DOUBLEARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			),
			r(MMethodExporter.D)
		);
	}

	@Override
	public void on_setElemO(int sp_for_array, int sp_for_idx) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.OBJECTARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			), 
			r(MMethodExporter.O)
		);
	}

	@Override
	public void on_setElemT(int sp_for_array, int sp_for_idx) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.BOOLEANARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			), 
			coerce(MMethodExporter.I, MMethodExporter.T, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setElemB(int sp_for_array, int sp_for_idx) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.BYTEARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			), 
			coerce(MMethodExporter.I, MMethodExporter.B, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setElemC(int sp_for_array, int sp_for_idx) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.CHARARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			), 
			coerce(MMethodExporter.I, MMethodExporter.C, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setElemS(int sp_for_array, int sp_for_idx) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.ELEM, 
				cast(MMethodExporter.SHORTARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx)
			), 
			coerce(MMethodExporter.I, MMethodExporter.S, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setElemX(int sp_for_array, int sp_for_idx) {
		// Like on_elemX, this only emits a call, here to _set_element_int_X, passing the array,
		// index and the literal "f".
		call2("_set_element_int_X", 
				cast(MMethodExporter.IARRAY, s(MMethodExporter.O, sp_for_array)), 
				s(MMethodExporter.I, sp_for_idx),
				"f"
			);
	}

	@Override
	public void on_setStaticI(int classid, int staticIKey) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.STATIC, 
				c(classid), 
				"i" + staticIKey
			), 
			r(MMethodExporter.I)
		);
	}

	@Override
	public void on_setStaticL(int classid, int staticLKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"l" + staticLKey
			), 
			r(MMethodExporter.L)
		);
	}

	@Override
	public void on_setStaticF(int classid, int staticFKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"f" + staticFKey
			), 
			r(MMethodExporter.F)
		);
	}

	@Override
	public void on_setStaticD(int classid, int staticDKey) {
		copy(
			op(MMethodExporter.O, 
				MMethodExporter.STATIC, 
				c(classid), 
				"d" + staticDKey
			), 
			r(MMethodExporter.D)
		);
	}

	@Override
	public void on_setStaticO(int classid, int staticOKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid),
				"o" + staticOKey
			), 
			r(MMethodExporter.O)
		);
	}

	@Override
	public void on_setStaticT(int classid, int staticTKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"t" + staticTKey
			), 
			coerce(MMethodExporter.T, MMethodExporter.I, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setStaticB(int classid, int staticBKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"b" + staticBKey
			), 
			coerce(MMethodExporter.B, MMethodExporter.I, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setStaticC(int classid, int staticCKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"c" + staticCKey
			), 
			coerce(MMethodExporter.C, MMethodExporter.I, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setStaticS(int classid, int staticSKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.STATIC, 
				c(classid), 
				"s" + staticSKey
			), 
			coerce(MMethodExporter.S, MMethodExporter.I, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setStaticX(int classid, int staticXKey) {
		// Passes the bare key text to _set_static, as on_staticX does for reads.
		call2("_set_static", 
			c(classid),
			Integer.toString(staticXKey),
			"f"
		);
	}

	@Override
	public void on_setFieldI(int sp_for_obj, int fieldIKey) {
		// Mirrors on_fieldI with the copy direction reversed.
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"i" + fieldIKey
			), 
			r(MMethodExporter.I)
		);
	}

	@Override
	public void on_setFieldL(int sp_for_obj, int fieldLKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"l" + fieldLKey
			), 
			r(MMethodExporter.L)
		);
	}

	@Override
	public void on_setFieldF(int sp_for_obj, int fieldFKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"f" + fieldFKey
			), 
			r(MMethodExporter.F)
		);
	}

	@Override
	public void on_setFieldD(int sp_for_obj, int fieldDKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"d" + fieldDKey
			), 
			r(MMethodExporter.D)
		);
	}

	@Override
	public void on_setFieldO(int sp_for_obj, int fieldOKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"o" + fieldOKey
			), 
			r(MMethodExporter.O)
		);
	}

	@Override
	public void on_setFieldT(int sp_for_obj, int fieldTKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"t" + fieldTKey
			), 
			coerce(MMethodExporter.T, MMethodExporter.I, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setFieldB(int sp_for_obj, int fieldBKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"b" + fieldBKey
			), 
			coerce(MMethodExporter.B, MMethodExporter.I, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setFieldC(int sp_for_obj, int fieldCKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"c" + fieldCKey
			), 
			coerce(MMethodExporter.C, MMethodExporter.I, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setFieldS(int sp_for_obj, int fieldSKey) {
		copy(
			op(MMethodExporter.O,
				MMethodExporter.FIELD, 
				cast(MMethodExporter.MOBJECT, s(MMethodExporter.O, sp_for_obj)), 
				"s" + fieldSKey
			), 
			coerce(MMethodExporter.S, MMethodExporter.I, r(MMethodExporter.I))
		);
	}

	@Override
	public void on_setFieldX(int sp_for_obj, int fieldXKey) {
		// Passes the object slot uncast to _set_field, as on_fieldX does.
		call2("_set_field", 
			s(MMethodExporter.O, sp_for_obj), 
			Integer.toString(fieldXKey),
			"f"
		);
	}

	@Override
	public void on_ifEq(int sp, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.EQ, s(MMethodExporter.I, sp), "0"), gotopc);
	}

	@Override
	public void on_ifNe(int sp, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.NE, s(MMethodExporter.I, sp), "0"), gotopc);
	}

	@Override
	public void on_ifLt(int sp, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.LT, s(MMethodExporter.I, sp), "0"), gotopc);
	}

	@Override
	public void on_ifGe(int sp, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.GE, s(MMethodExporter.I, sp), "0"), gotopc);
	}

	@Override
	public void on_ifGt(int sp, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.GT, s(MMethodExporter.I, sp), "0"), gotopc);
	}

	@Override
	public void on_ifLe(int sp, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.LE, s(MMethodExporter.I, sp), "0"), gotopc);
	}

	@Override
	public void on_ifEqI(int sp_val1, int sp_val2, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.EQ, s(MMethodExporter.I, sp_val1), s(MMethodExporter.I, sp_val2)), gotopc);
	}

	@Override
	public void on_ifNeI(int sp_val1, int sp_val2, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.NE, s(MMethodExporter.I, sp_val1), s(MMethodExporter.I, sp_val2)), gotopc);
	}

	@Override
	public void on_ifLtI(int sp_val1, int sp_val2, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.LT, s(MMethodExporter.I, sp_val1), s(MMethodExporter.I, sp_val2)), gotopc);
	}

	@Override
	public void on_ifGeI(int sp_val1, int sp_val2, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.GE, s(MMethodExporter.I, sp_val1), s(MMethodExporter.I, sp_val2)), gotopc);
	}

	@Override
	public void on_ifGtI(int sp_val1, int sp_val2, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.GT, s(MMethodExporter.I, sp_val1), s(MMethodExporter.I, sp_val2)), gotopc);
	}

	@Override
	public void on_ifLeI(int sp_val1, int sp_val2, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.LE, s(MMethodExporter.I, sp_val1), s(MMethodExporter.I, sp_val2)), gotopc);
	}

	@Override
	public void on_ifEqO(int sp_val1, int sp_val2, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.EQ, s(MMethodExporter.O, sp_val1), s(MMethodExporter.O, sp_val2)), gotopc);
	}

	@Override
	public void on_ifNeO(int sp_val1, int sp_val2, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.NE, s(MMethodExporter.O, sp_val1), s(MMethodExporter.O, sp_val2)), gotopc);
	}

	@Override
	public void on_ifNull(int sp, int gotopc) {
		// Tests against the string "null" rather than the text from nullObject.
		ifGoto(op(MMethodExporter.T, MMethodExporter.EQ, s(MMethodExporter.O, sp), "null"), gotopc);
	}

	@Override
	public void on_ifNotNull(int sp, int gotopc) {
		ifGoto(op(MMethodExporter.T, MMethodExporter.NE, s(MMethodExporter.O, sp), "null"), gotopc);
	}

	/**
	 * Every instruction gets a label, so each jump target has one.
	 */
	@Override
	public void on_pc(int pc) {
		label(pc);
	}

	@Override
	public void on_gotoP(int gotopc) {
		// Delegates directly; the target relies on on_pc having emitted a label for gotopc.
		Goto(gotopc);
	}

	@Override
	public void on_jsr(int sp, int gotopc, int returnpc) {
		copy(s(MMethodExporter.I, sp), Integer.toString(returnpc));
		Goto(gotopc);
	}

	@Override
	public void on_ret(int v_idx_with_returnpc) {
		// Jumps to the expression read from the local, so the returnpc saved by on_jsr must reach
		// that local, for example through on_setVarI, before this runs.
		GotoExp(v(MMethodExporter.I, v_idx_with_returnpc));
	}

	@Override
	public void on_tableSwitch(int lowerbound, int higherbound, int defaultpc, int sp_val, int[] casepc) {
		// Forwards every operand unchanged.
		tableSwitch(
			lowerbound, 
			higherbound, 
			defaultpc, 
			sp_val, 
			casepc
		);
	}

	@Override
	public void on_lookupSwitch(int defaultpc, int sp_val, int casecount, int[] cases, int[] casepc) {
		lookupSwitch(
			defaultpc, 
			sp_val, 
			casecount, 
			cases, 
			casepc
		);
	}

	@Override
	public void on_setArgI(int sp, int idx) {
		// Copies stack slot sp into argument position idx of the same type.
		copy(a(MMethodExporter.I, idx), s(MMethodExporter.I, sp));
	}

	@Override
	public void on_setArgL(int sp, int idx) {
		copy(a(MMethodExporter.L, idx), s(MMethodExporter.L, sp));
	}

	@Override
	public void on_setArgF(int sp, int idx) {
		copy(a(MMethodExporter.F, idx), s(MMethodExporter.F, sp));
	}

	@Override
	public void on_setArgD(int sp, int idx) {
		copy(a(MMethodExporter.D, idx), s(MMethodExporter.D, sp));
	}

	@Override
	public void on_setArgO(int sp, int idx) {
		copy(a(MMethodExporter.O, idx), s(MMethodExporter.O, sp));
	}

	@Override
	public void on_setArgT(int sp, int idx) {
		copy(a(MMethodExporter.I, idx), coerce(MMethodExporter.T, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	@Override
	public void on_setArgB(int sp, int idx) {
		copy(a(MMethodExporter.I, idx), coerce(MMethodExporter.B, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	@Override
	public void on_setArgC(int sp, int idx) {
		copy(a(MMethodExporter.I, idx), coerce(MMethodExporter.C, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	@Override
	public void on_setArgS(int sp, int idx) {
		copy(a(MMethodExporter.I, idx), coerce(MMethodExporter.S, MMethodExporter.I, s(MMethodExporter.I, sp)));
	}

	/**
	 * Suspends the generated method to make the call and resumes at returnpc afterwards.
	 */
	@Override
	public void on_callVirtual(int sp_for_obj, int classid, int methodkey, int returnsp) {
		// The return type decides whether a result is copied back after resuming; V means nothing
		// is copied.
		int returntype = getReturnType(classid, methodkey);
		// The current position from getPC doubles as the resume label and the value saved in the
		// PC slot.
		int returnpc = getPC();

		// All four frame slots are filled before returnStatus, because once the status is returned
		// nothing after it runs until resumption.
		copy(f(MMethodExporter.CO), s(MMethodExporter.O, sp_for_obj));
		// The class comes from the object's own c member, so the method is picked by the object's
		// runtime class.
		copy(f(MMethodExporter.CC), member("c", cast(MMethodExporter.MOBJECT, f(MMethodExporter.CO))));
		copy(f(MMethodExporter.CM), Integer.toString(methodkey));
		copy(f(MMethodExporter.PC), Integer.toString(returnpc));

		// Leaves with the call status; control comes back only through the label emitted next.
		returnStatus(CDefine(MDefine.STATE_CALL));
		// Must follow returnStatus directly, so resuming at returnpc skips the exit and continues
		// with the result copy.
		label(returnpc);

		// Copies the value fr yields for the return type into slot returnsp, for example s(I,
		// returnsp) when the callee returns an int.
		if (returntype != MMethodExporter.V) {
			copy(s(returntype, returnsp), fr(returntype));
		}
	}

	@Override
	public void on_callNonVirtual(int sp_for_obj, int classid, int methodkey, int returnsp) {
		int returntype = getReturnType(classid, methodkey);
		int returnpc = getPC();

		copy(f(MMethodExporter.CO), s(MMethodExporter.O, sp_for_obj));
		// Uses the class named by classid, not the object's runtime class, which is the only
		// difference from on_callVirtual.
		copy(f(MMethodExporter.CC), c(classid));
		copy(f(MMethodExporter.CM), Integer.toString(methodkey));
		copy(f(MMethodExporter.PC), Integer.toString(returnpc));

		returnStatus(CDefine(MDefine.STATE_CALL));
		label(returnpc);

		if (returntype != MMethodExporter.V) {
			copy(s(returntype, returnsp), fr(returntype));
		}
	}

	@Override
	public void on_callInterface(int sp_for_obj, int interfaceid, int interfacekey, int methodkey, int returnsp) {
		int returntype = getReturnType(interfaceid, methodkey);
		int returnpc = getPC();

		copy(f(MMethodExporter.CO), s(MMethodExporter.O, sp_for_obj));
		copy(f(MMethodExporter.CC), member("c", cast(MMethodExporter.MOBJECT, f(MMethodExporter.CO))));
		// The method slot is read through the class's interface table: with interfacekey 2 and
		// methodkey 7, member cm7 of member i2 of CC.
		copy(f(MMethodExporter.CM), 
			member(
				"cm" + methodkey,
				member("i" + interfacekey, f(MMethodExporter.CC))
			)
		);
		copy(f(MMethodExporter.PC), Integer.toString(returnpc));

		returnStatus(CDefine(MDefine.STATE_CALL));
		label(returnpc);

		if (returntype != MMethodExporter.V) {
			copy(s(returntype, returnsp), fr(returntype));
		}
	}

	@Override
	public void on_callStatic(int classid, int methodkey, int returnsp) {
		int returntype = getReturnType(classid, methodkey);
		int returnpc = getPC();

		// There is no receiver, so CO gets the literal "null" and the class is fixed by classid.
		copy(f(MMethodExporter.CO), "null");
		copy(f(MMethodExporter.CC), c(classid));
		copy(f(MMethodExporter.CM), Integer.toString(methodkey));
		copy(f(MMethodExporter.PC), Integer.toString(returnpc));

		returnStatus(CDefine(MDefine.STATE_CALL));
		label(returnpc);

		if (returntype != MMethodExporter.V) {
			copy(s(returntype, returnsp), fr(returntype));
		}
	}

	public void on_callDynamic(int sp_for_obj, int sp_for_classname, int sp_for_method, int returnsp, int returnpc) {
	}

	/**
	 * Calls the target in place through directCallExp instead of suspending, so no STATE_CALL exit
	 * is emitted.
	 */
	@Override
	public void on_callVirtualX(int sp_for_obj, int classid, int methodkey, int returnsp) {
		int returntype = getReturnType(classid, methodkey);
		int returnpc = getPC();
		// Class name, method name and argument types come from the lookup methods, which in this
		// base class return null.
		String classname = getClassName(classid);
		String methodname = getMethodName(classid, methodkey);
		String[] argtypes = getArgTypes(classid, methodkey);

		copy(f(MMethodExporter.CO), s(MMethodExporter.O, sp_for_obj));
		// The object is copied to CO first because directCallExp receives the CO slot expression,
		// not the stack slot.
		copy(f(MMethodExporter.ST), directCallExp(f(MMethodExporter.CO), classname, methodname, argtypes));
		// leave with an offset status unless the direct call returned normally
		ifReturnStatus(
			op(MMethodExporter.I, MMethodExporter.NE, f(MMethodExporter.ST), CDefine(MDefine.STATE_RETURN)), 
			op(MMethodExporter.I, MMethodExporter.ADD, CDefine(MDefine.STATE_CALLX), f(MMethodExporter.ST))
		);
		// Emitted after the status check so the result copy below has a labelled position at
		// returnpc.
		label(returnpc);

		if (returntype != MMethodExporter.V) {
			copy(s(returntype, returnsp), fr(returntype));
		}
	}

	@Override
	public void on_callNonVirtualX(int sp_for_obj, int classid, int methodkey, int returnsp) {
		int returntype = getReturnType(classid, methodkey);
		int returnpc = getPC();
		String classname = getClassName(classid);
		String methodname = getMethodName(classid, methodkey);
		String[] argtypes = getArgTypes(classid, methodkey);

		copy(f(MMethodExporter.CO), s(MMethodExporter.O, sp_for_obj));
		// Same sequence as on_callVirtualX; only the dispatch chosen inside directCallExp could
		// differ.
		copy(f(MMethodExporter.ST), directCallExp(f(MMethodExporter.CO), classname, methodname, argtypes));
		ifReturnStatus(
			op(MMethodExporter.I, MMethodExporter.NE, f(MMethodExporter.ST), CDefine(MDefine.STATE_RETURN)), 
			op(MMethodExporter.I, MMethodExporter.ADD, CDefine(MDefine.STATE_CALLX), f(MMethodExporter.ST))
		);
		label(returnpc);

		if (returntype != MMethodExporter.V) {
			copy(s(returntype, returnsp), fr(returntype));
		}
	}

	@Override
	public void on_callInterfaceX(int sp_for_obj, int interfaceid, int interfacekey, int methodkey, int returnsp) {
		int returntype = getReturnType(interfaceid, methodkey);
		int returnpc = getPC();
		String classname = getClassName(interfaceid);
		String methodname = getMethodName(interfaceid, methodkey);
		String[] argtypes = getArgTypes(interfaceid, methodkey);
		
		copy(f(MMethodExporter.CO), s(MMethodExporter.O, sp_for_obj));
		// The lookups use interfaceid for both the name and the argument types.
		copy(f(MMethodExporter.ST),
			directCallExp(f(MMethodExporter.CO), classname, methodname, argtypes)
		);
		ifReturnStatus(
			op(MMethodExporter.I, MMethodExporter.NE, f(MMethodExporter.ST), CDefine(MDefine.STATE_RETURN)), 
			op(MMethodExporter.I, MMethodExporter.ADD, CDefine(MDefine.STATE_CALLX), f(MMethodExporter.ST))
		);
		label(returnpc);

		if (returntype != MMethodExporter.V) {
			copy(s(returntype, returnsp), fr(returntype));
		}
	}

	@Override
	public void on_callStaticX(int classid, int methodkey, int returnsp) {
		int returntype = getReturnType(classid, methodkey);
		int returnpc = getPC();
		String classname = getClassName(classid);
		String methodname = getMethodName(classid, methodkey);
		String[] argtypes = getArgTypes(classid, methodkey);

		copy(f(MMethodExporter.CO), "null");
		// Passes null as the object to directCallExp while CO still gets "null".
		copy(f(MMethodExporter.ST),
			directCallExp(null, classname, methodname, argtypes)
		);
		ifReturnStatus(
			op(MMethodExporter.I, MMethodExporter.NE, f(MMethodExporter.ST), CDefine(MDefine.STATE_RETURN)), 
			op(MMethodExporter.I, MMethodExporter.ADD, CDefine(MDefine.STATE_CALLX), f(MMethodExporter.ST))
		);
		label(returnpc);

		if (returntype != MMethodExporter.V) {
			copy(s(returntype, returnsp), fr(returntype));
		}
	}

	@Override
	public void on_callDynamicX(int sp_for_obj, int sp_for_classname, int sp_for_method, int returnsp) {
	}

	@Override
	public void on_returnI(int sp) {
		// The value is copied before returnStatus, since nothing after the exit runs.
		copy(cfr(MMethodExporter.I), s(MMethodExporter.I, sp));
		returnStatus(CDefine(MDefine.STATE_RETURN));
	}

	@Override
	public void on_returnL(int sp) {
		copy(cfr(MMethodExporter.L), s(MMethodExporter.L, sp));
		returnStatus(CDefine(MDefine.STATE_RETURN));
	}

	@Override
	public void on_returnF(int sp) {
		copy(cfr(MMethodExporter.F), s(MMethodExporter.F, sp));
		returnStatus(CDefine(MDefine.STATE_RETURN));
	}

	@Override
	public void on_returnD(int sp) {
		copy(cfr(MMethodExporter.D), s(MMethodExporter.D, sp));
		returnStatus(CDefine(MDefine.STATE_RETURN));
	}

	@Override
	public void on_returnO(int sp) {
		copy(cfr(MMethodExporter.O), s(MMethodExporter.O, sp));
		returnStatus(CDefine(MDefine.STATE_RETURN));
	}

	@Override
	public void on_returnV() {
		// No value to copy, only the return status.
		returnStatus(CDefine(MDefine.STATE_RETURN));
	}

	@Override
	public void on_throwException(int sp_for_throwable) {
		// The throwable slot is cast to JTHROWABLE and kept in EX for whatever handles the throw
		// status.
		copy(f(MMethodExporter.EX), 
			cast(MMethodExporter.JTHROWABLE, s(MMethodExporter.O, sp_for_throwable))
		);
		// The PC slot gets getPC() - 2 as decimal text, written before the exit.
		copy(f(MMethodExporter.PC), Integer.toString(getPC() - 2));
		returnStatus(CDefine(MDefine.STATE_THROW));
	}

	@Override
	public void on_checkCast(int classid, int sp_for_obj) {
		// Opens a block that runs only when isInstance_Object fails for the class and object.
		ifNotBegin(call1Exp("isInstance_Object", c(classid), s(MMethodExporter.O, sp_for_obj)));
			copy(f(MMethodExporter.EX), 
				newDefaultInstance("java.lang.JClassEastException")
			);
			// The saved PC is getPC() - 3 here, a different offset from on_throwException.
			copy(f(MMethodExporter.PC), Integer.toString(getPC() - 3));
			returnStatus(CDefine(MDefine.STATE_THROW));
		// Closes the failure branch; on success the code continues with no change to the stack.
		thenEnd();
	}

	@Override
	public void on_enterMonitor(int sp_for_monitor) {
		// Emits a label at p - 2 ahead of the lock attempt.
		label(p - 2);
		// _lock receives the monitor object and the TI slot; the block below runs only when it
		// fails.
		ifNotBegin(call1Exp("_lock", s(MMethodExporter.O, sp_for_monitor), f(MMethodExporter.TI)));
			copy(f(MMethodExporter.PC), Integer.toString(getPC() - 2));
			// On failure the code saves getPC() - 2 in PC and exits with the wait status instead
			// of throwing.
			returnStatus(CDefine(MDefine.STATE_WAIT));
		thenEnd();
	}

	/**
	 * When _unlock fails, the branch stores a JIllegalMonitorStateException and leaves with
	 * CDefine(5).
	 */
	@Override
	public void on_exitMonitor(int sp_for_monitor) {
		// Same shape as on_enterMonitor, but a failed _unlock stores an exception in EX and exits
		// with the throw status rather than waiting.
		ifNotBegin(call1Exp("_unlock", s(MMethodExporter.O, sp_for_monitor), f(MMethodExporter.TI)));
			copy(f(MMethodExporter.EX), 
				newDefaultInstance("java.lang.JIllegalMonitorStateException")
			);
			copy(f(MMethodExporter.PC), Integer.toString(getPC() - 2));
			returnStatus(CDefine(MDefine.STATE_THROW));
		thenEnd();
	}
}
