/*
 * Decodes a flat int array of instructions, where each instruction is an opcode word followed by
 * its operand words, and reports each decoded instruction by calling a matching on_ hook with its
 * operands. read walks the array from index 0 and calls on_pc with the opcode's index. It then
 * moves the shared cursor p past the opcode and all of its operands, and only then calls the hook.
 * Every hook here has an empty body, so a subclass overrides the ones it needs and the rest do
 * nothing. The array i and the cursor p are public state shared with the hooks, and getPC exposes
 * the cursor; an opcode with no case ends decoding with a RuntimeException.
 */
package com.evrevia.commons;

/**
 * Method Reader
 *
 */
public class MMethodReader extends MDefine {

	/**
	 * The conversion hooks, I2L through I2S, each receive the one operand word that follows the
	 * opcode, so each of these instructions spans two words; p is already past that word when the
	 * hook runs.
	 */
	public void on_I2L(int sp) {
	}
	public void on_I2F(int sp) {
	}
	public void on_I2D(int sp) {
	}
	public void on_L2I(int sp) {
	}
	public void on_L2F(int sp) {
	}
	public void on_L2D(int sp) {
	}
	public void on_F2I(int sp) {
	}
	public void on_F2L(int sp) {
	}
	public void on_F2D(int sp) {
	}
	public void on_D2I(int sp) {
	}
	public void on_D2L(int sp) {
	}
	public void on_D2F(int sp) {
	}
	public void on_I2B(int sp) {
	}
	public void on_I2C(int sp) {
	}
	public void on_I2S(int sp) {
	}
	/**
	 * Takes no operands, so this instruction occupies exactly one word in the stream.
	 */
	public void on_literalNull() {
	}
	/**
	 * The argument is the word stored right after the opcode, forwarded unchanged.
	 */
	public void on_literalI(int literal) {
	}
	/**
	 * The const hooks each take one operand word named k_idx; read only forwards it and does not
	 * look anything up with it.
	 */
	public void on_constI(int k_idx) {
	}
	public void on_constL(int k_idx) {
	}
	public void on_constF(int k_idx) {
	}
	public void on_constD(int k_idx) {
	}
	public void on_constO(int k_idx) {
	}
	/**
	 * The var hooks take one word named v_idx; the get, set and setVar hooks use the same two-word
	 * layout of opcode plus one operand.
	 */
	public void on_varI(int v_idx) {
	}
	public void on_varL(int v_idx) {
	}
	public void on_varF(int v_idx) {
	}
	public void on_varD(int v_idx) {
	}
	public void on_varO(int v_idx) {
	}
	public void on_getI(int sp) {
	}
	public void on_getL(int sp) {
	}
	public void on_getF(int sp) {
	}
	public void on_getD(int sp) {
	}
	public void on_getO(int sp) {
	}
	/**
	 * The binary hooks from add through xor take two operand words in stream order. sp_val1 is the
	 * word right after the opcode and sp_val2 the next one, because Java evaluates the arguments
	 * i[p++], i[p++] left to right. Each such instruction spans three words.
	 */
	public void on_addI(int sp_val1, int sp_val2) {
	}
	public void on_addL(int sp_val1, int sp_val2) {
	}
	public void on_addF(int sp_val1, int sp_val2) {
	}
	public void on_addD(int sp_val1, int sp_val2) {
	}
	public void on_subI(int sp_val1, int sp_val2) {
	}
	public void on_subL(int sp_val1, int sp_val2) {
	}
	public void on_subF(int sp_val1, int sp_val2) {
	}
	public void on_subD(int sp_val1, int sp_val2) {
	}
	public void on_mulI(int sp_val1, int sp_val2) {
	}
	public void on_mulL(int sp_val1, int sp_val2) {
	}
	public void on_mulF(int sp_val1, int sp_val2) {
	}
	public void on_mulD(int sp_val1, int sp_val2) {
	}
	public void on_divI(int sp_val1, int sp_val2) {
	}
	public void on_divL(int sp_val1, int sp_val2) {
	}
	public void on_divF(int sp_val1, int sp_val2) {
	}
	public void on_divD(int sp_val1, int sp_val2) {
	}
	public void on_remI(int sp_val1, int sp_val2) {
	}
	public void on_remL(int sp_val1, int sp_val2) {
	}
	public void on_remF(int sp_val1, int sp_val2) {
	}
	public void on_remD(int sp_val1, int sp_val2) {
	}
	public void on_negI(int sp) {
	}
	public void on_negL(int sp) {
	}
	public void on_negF(int sp) {
	}
	public void on_negD(int sp) {
	}
	public void on_shlI(int sp_val1, int sp_val2) {
	}
	public void on_shlL(int sp_val1, int sp_val2) {
	}
	public void on_shrI(int sp_val1, int sp_val2) {
	}
	public void on_shrL(int sp_val1, int sp_val2) {
	}
	public void on_ushrI(int sp_val1, int sp_val2) {
	}
	public void on_ushrL(int sp_val1, int sp_val2) {
	}
	public void on_andI(int sp_val1, int sp_val2) {
	}
	public void on_andL(int sp_val1, int sp_val2) {
	}
	public void on_orI(int sp_val1, int sp_val2) {
	}
	public void on_orL(int sp_val1, int sp_val2) {
	}
	public void on_xorI(int sp_val1, int sp_val2) {
	}
	public void on_xorL(int sp_val1, int sp_val2) {
	}
	/**
	 * The two words are v_idx first and by second, so by is the second word after the opcode.
	 */
	public void on_incI(int v_idx, int by) {
	}
	/**
	 * All ten element read hooks share one layout: the array operand word first, then the index
	 * operand word; the letter in the name only chooses which hook runs.
	 */
	public void on_elemI(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemL(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemF(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemD(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemO(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemT(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemB(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemC(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemS(int sp_for_array, int sp_for_idx) {
	}
	public void on_elemX(int sp_for_array, int sp_for_idx) {
	}
	/**
	 * The static read hooks receive classid and a key word, both read straight from the stream in
	 * that order; the setStatic hooks use the same two-word layout.
	 */
	public void on_staticI(int classid, int staticIKey) {
	}
	public void on_staticL(int classid, int staticLKey) {
	}
	public void on_staticF(int classid, int staticFKey) {
	}
	public void on_staticD(int classid, int staticDKey) {
	}
	public void on_staticO(int classid, int staticOKey) {
	}
	public void on_staticT(int classid, int staticTKey) {
	}
	public void on_staticB(int classid, int staticBKey) {
	}
	public void on_staticC(int classid, int staticCKey) {
	}
	public void on_staticS(int classid, int staticSKey) {
	}
	public void on_staticX(int classid, int staticXKey) {
	}
	/**
	 * The field read hooks receive the object operand word first and the field key word second;
	 * the setField hooks keep the same order.
	 */
	public void on_fieldI(int sp_for_obj, int fieldIKey) {
	}
	public void on_fieldL(int sp_for_obj, int fieldLKey) {
	}
	public void on_fieldF(int sp_for_obj, int fieldFKey) {
	}
	public void on_fieldD(int sp_for_obj, int fieldDKey) {
	}
	public void on_fieldO(int sp_for_obj, int fieldOKey) {
	}
	public void on_fieldT(int sp_for_obj, int fieldTKey) {
	}
	public void on_fieldB(int sp_for_obj, int fieldBKey) {
	}
	public void on_fieldC(int sp_for_obj, int fieldCKey) {
	}
	public void on_fieldS(int sp_for_obj, int fieldSKey) {
	}
	public void on_fieldX(int sp_for_obj, int fieldXKey) {
	}
	/**
	 * One operand word, the classid.
	 */
	public void on_newO(int classid) {
	}
	/**
	 * Each sized array hook takes one word for the size operand; only newXArray adds a classid
	 * word in front of it.
	 */
	public void on_newIArray(int sp_for_size) {
	}
	public void on_newLArray(int sp_for_size) {
	}
	public void on_newFArray(int sp_for_size) {
	}
	public void on_newDArray(int sp_for_size) {
	}
	public void on_newOArray(int sp_for_size) {
	}
	public void on_newTArray(int sp_for_size) {
	}
	public void on_newBArray(int sp_for_size) {
	}
	public void on_newCArray(int sp_for_size) {
	}
	public void on_newSArray(int sp_for_size) {
	}
	public void on_newXArray(int classid, int sp_for_size) {
	}
	/**
	 * dimensions is a new array that read builds for this call with dimension_count entries, so
	 * dimension_count equals dimensions.length and later instructions never write into it.
	 */
	public void on_newMArray(int classid, int dimension_count, int[] dimensions) {
	}
	/**
	 * One operand word, for the array.
	 */
	public void on_arrayLen(int sp_for_array) {
	}
	/**
	 * instanceOf and checkCast put classid first and the object word second, the reverse of the
	 * field hooks' order.
	 */
	public void on_instanceOf(int classid, int sp_for_obj) {
	}
	/**
	 * The comparison hooks take two words in stream order, like the binary arithmetic hooks.
	 */
	public void on_cmpL(int sp_val1, int sp_val2) {
	}
	public void on_cmpF(int sp_val1, int sp_val2) {
	}
	public void on_cmpgF(int sp_val1, int sp_val2) {
	}
	public void on_cmpD(int sp_val1, int sp_val2) {
	}
	public void on_cmpgD(int sp_va1, int sp_val2) {
	}
	/**
	 * The set hooks take one operand word each.
	 */
	public void on_setI(int sp) {
	}
	public void on_setL(int sp) {
	}
	public void on_setF(int sp) {
	}
	public void on_setD(int sp) {
	}
	public void on_setO(int sp) {
	}
	/**
	 * The setVar hooks take one word, named idx here.
	 */
	public void on_setVarI(int idx) {
	}
	public void on_setVarL(int idx) {
	}
	public void on_setVarF(int idx) {
	}
	public void on_setVarD(int idx) {
	}
	public void on_setVarO(int idx) {
	}
	/**
	 * The element store hooks use the same array-then-index order as the element read hooks, and
	 * neither carries a separate value word.
	 */
	public void on_setElemI(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemL(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemF(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemD(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemO(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemT(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemB(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemC(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemS(int sp_for_array, int sp_for_idx) {
	}
	public void on_setElemX(int sp_for_array, int sp_for_idx) {
	}
	public void on_setStaticI(int classid, int staticIKey) {
	}
	public void on_setStaticL(int classid, int staticLKey) {
	}
	public void on_setStaticF(int classid, int staticFKey) {
	}
	public void on_setStaticD(int classid, int staticDKey) {
	}
	public void on_setStaticO(int classid, int staticOKey) {
	}
	public void on_setStaticT(int classid, int staticTKey) {
	}
	public void on_setStaticB(int classid, int staticBKey) {
	}
	public void on_setStaticC(int classid, int staticCKey) {
	}
	public void on_setStaticS(int classid, int staticSKey) {
	}
	public void on_setStaticX(int classid, int staticSKey) {
	}
	public void on_setFieldI(int sp_for_obj, int fieldIKey) {
	}
	public void on_setFieldL(int sp_for_obj, int fieldLKey) {
	}
	public void on_setFieldF(int sp_for_obj, int fieldFKey) {
	}
	public void on_setFieldD(int sp_for_obj, int fieldDkey) {
	}
	public void on_setFieldO(int sp_for_obj, int fieldOKey) {
	}
	public void on_setFieldT(int sp_for_obj, int fieldTKey) {
	}
	public void on_setFieldB(int sp_for_obj, int fieldBKey) {
	}
	public void on_setFieldC(int sp_for_obj, int fieldCKey) {
	}
	public void on_setFieldS(int sp_for_obj, int fieldSKey) {
	}
	public void on_setFieldX(int sp_for_obj, int fieldSKey) {
	}
	/**
	 * The one-operand branch hooks get the tested operand word and then gotopc. read never jumps:
	 * the target is only reported, and decoding goes on with the next instruction in array order.
	 */
	public void on_ifEq(int sp, int gotopc) {
	}
	public void on_ifNe(int sp, int gotopc) {
	}
	public void on_ifLt(int sp, int gotopc) {
	}
	public void on_ifGe(int sp, int gotopc) {
	}
	public void on_ifGt(int sp, int gotopc) {
	}
	public void on_ifLe(int sp, int gotopc) {
	}
	/**
	 * The two-operand integer branches take three words: the two value words, then the target.
	 */
	public void on_ifEqI(int sp_val1, int sp_val2, int gotopc) {
	}
	public void on_ifNeI(int sp_val1, int sp_val2, int gotopc) {
	}
	public void on_ifLtI(int sp_val1, int sp_val2, int gotopc) {
	}
	public void on_ifGeI(int sp_val1, int sp_val2, int gogopc) {
	}
	public void on_ifGtI(int sp_val1, int sp_val2, int gotopc) {
	}
	public void on_ifLeI(int sp_val1, int sp_val2, int gotopc) {
	}
	/**
	 * The reference equality branches use the same three-word layout as the integer ones.
	 */
	public void on_ifEqO(int sp_val1, int sp_val2, int gotopc) {
	}
	public void on_ifNeO(int sp_val1, int sp_val2, int gotopc) {
	}
	/**
	 * Two words: the tested operand, then the target.
	 */
	public void on_ifNull(int sp, int gotopc) {
	}
	public void on_ifNotNull(int sp, int gotopc) {
	}
	/**
	 * One word, the target; the next instruction decoded is still the one right after this.
	 */
	public void on_gotoP(int gotopc) {
	}
	/**
	 * returnpc is not stored in the stream. read passes p as it stands after the two operand
	 * words, which is the index of the instruction following jsr; for example, jsr at index 20
	 * gives returnpc 23.
	 */
	public void on_jsr(int sp, int gotopc, int returnpc) {
	}
	/**
	 * One word, named v_idx_with_returnpc.
	 */
	public void on_ret(int v_idx_with_returnpc) {
	}
	/**
	 * casepc holds higherbound - lowerbound + 1 entries copied from the stream, one for each
	 * integer in the inclusive range between the bounds.
	 */
	public void on_tableSwitch(int lowerbound, int higherbound, int defaultpc, int sp_val, int casepc[]) {
	}
	/**
	 * cases and casepc both have casecount entries, copied from two consecutive blocks of the
	 * stream, so cases[k] and casepc[k] sit at the same offset within their blocks.
	 */
	public void on_lookupSwitch(int defaultpc, int sp_val, int casecount, int cases[], int casepc[]) {
	}
	/**
	 * The setArg hooks get the operand word first and idx second.
	 */
	public void on_setArgI(int sp, int idx) {
	}
	public void on_setArgL(int sp, int idx) {
	}
	public void on_setArgF(int sp, int idx) {
	}
	public void on_setArgD(int sp, int idx) {
	}
	public void on_setArgO(int sp, int idx) {
	}
	public void on_setArgT(int sp, int idx) {
	}
	public void on_setArgB(int sp, int idx) {
	}
	public void on_setArgC(int sp, int idx) {
	}
	public void on_setArgS(int sp, int idx) {
	}
	/**
	 * The virtual and non-virtual call hooks, and their X forms, take four words: object, classid,
	 * methodkey, returnsp.
	 */
	public void on_callVirtual(int sp_for_obj, int classid, int methodkey, int returnsp) {
	}
	public void on_callNonVirtual(int sp_for_obj, int classid, int methodkey, int returnsp) {
	}
	/**
	 * The interface calls take five words, with interfaceid and interfacekey between the object
	 * word and methodkey.
	 */
	public void on_callInterface(int sp_for_obj, int interfaceid, int interfacekey, int methodkey, int returnsp) {
	}
	/**
	 * The static calls take three words and have no object operand.
	 */
	public void on_callStatic(int classid, int methodkey, int returnsp) {
	}
	/**
	 * The dynamic calls take four words: object, class name operand, method operand, returnsp.
	 */
	public void on_callDynamic(int sp_for_obj, int sp_for_classname, int sp_for_method, int returnsp) {
	}
	public void on_callVirtualX(int sp_for_obj, int classid, int methodkey, int returnsp) {
	}
	public void on_callNonVirtualX(int sp_for_obj, int classid, int methodkey, int returnsp) {
	}
	public void on_callInterfaceX(int sp_for_obj, int interfaceid, int interfacekey, int methodkey, int returnsp) {
	}
	public void on_callStaticX(int classid, int methodkey, int returnsp) {
	}
	public void on_callDynamicX(int sp_for_obj, int sp_for_classname, int sp_for_method, int returnsp) {
	}
	/**
	 * The value-returning hooks take one word. read does not stop at a return; it keeps decoding
	 * until the array ends.
	 */
	public void on_returnI(int sp) {
	}
	public void on_returnL(int sp) {
	}
	public void on_returnF(int sp) {
	}
	public void on_returnD(int sp) {
	}
	public void on_returnO(int sp) {
	}
	/**
	 * Takes no operands.
	 */
	public void on_returnV() {
	}
	/**
	 * One word; decoding continues after it like after any other instruction.
	 */
	public void on_throwException(int sp_for_throwable) {
	}
	public void on_checkCast(int classid, int sp_for_obj) {
	}
	/**
	 * Each monitor hook takes one operand word.
	 */
	public void on_enterMonitor(int sp_for_monitor) {
	}
	public void on_exitMonitor(int sp_for_monitor) {
	}
	/**
	 * Called before each instruction with its PC, the index of its opcode. Jump targets are such
	 * PCs.
	 */
	public void on_pc(int pc) {
	}
	
	
	/**
	 * During on_pc this returns the opcode's index. During any other hook it returns the index
	 * just past that instruction's last operand. Example: addI at index 10 gives on_pc(10), and
	 * getPC inside on_addI returns 13.
	 */
	public int getPC() {
		return p;
	}
	
	
	// implementation ---------------------------------------------------------------------------------
	public int[] i;
	/**
	 * This is the cursor into i, and read sets both. Between instructions p points at the next
	 * opcode. The loop reads p and i again on each pass, so a hook that assigns either one changes
	 * where decoding resumes.
	 */
	public int p;
	/**
	 * A null array throws NullPointerException at the length check, and an empty array calls no
	 * hooks. Calling read from inside a hook replaces i and p, so once the nested call finishes
	 * normally the outer loop sees p at the end of the new array and stops.
	 */
	public void read(int instructions[]) {
		i = instructions;
		p = 0;

		// The condition guards only the opcode word. If the last instruction is cut short, an
		// operand read goes past the end and throws ArrayIndexOutOfBoundsException.
		while (p < i.length) {
			on_pc(p);
			// The p++ here moves past the opcode, so each case starts with p at its first operand.
			switch (i[p++]) {
			case I2L: {
				on_I2L(i[p++]);
			}
				break;
			case I2F: {
				on_I2F(i[p++]);
			}
				break;
			case I2D: {
				on_I2D(i[p++]);
			}
				break;
			case L2I: {
				on_L2I(i[p++]);
			}
				break;
			case L2F: {
				on_L2F(i[p++]);
			}
				break;
			case L2D: {
				on_L2D(i[p++]);
			}
				break;
			case F2I: {
				on_F2I(i[p++]);
			}
				break;
			case F2L: {
				on_F2L(i[p++]);
			}
				break;
			case F2D: {
				on_F2D(i[p++]);
			}
				break;
			case D2I: {
				on_D2I(i[p++]);
			}
				break;
			case D2L: {
				on_D2L(i[p++]);
			}
				break;
			case D2F: {
				on_D2F(i[p++]);
			}
				break;
			case I2B: {
				on_I2B(i[p++]);
			}
				break;
			case I2C: {
				on_I2C(i[p++]);
			}
				break;
			case I2S: {
				on_I2S(i[p++]);
			}
				break;
			case literalNull: {
				on_literalNull();
			}
				break;
			case literalI: {
				on_literalI(i[p++]);
			}
				break;
			case constI: {
				on_constI(i[p++]);
			}
				break;
			case constL: {
				on_constL(i[p++]);
			}
				break;
			case constF: {
				on_constF(i[p++]);
			}
				break;
			case constD: {
				on_constD(i[p++]);
			}
				break;
			case constO: {
				on_constO(i[p++]);
			}
				break;
			case varI: {
				on_varI(i[p++]);
			}
				break;
			case varL: {
				on_varL(i[p++]);
			}
				break;
			case varF: {
				on_varF(i[p++]);
			}
				break;
			case varD: {
				on_varD(i[p++]);
			}
				break;
			case varO: {
				on_varO(i[p++]);
			}
				break;
			case getI: {
				on_getI(i[p++]);
			}
				break;
			case getL: {
				on_getL(i[p++]);
			}
				break;
			case getF: {
				on_getF(i[p++]);
			}
				break;
			case getD: {
				on_getD(i[p++]);
			}
				break;
			case getO: {
				on_getO(i[p++]);
			}
				break;
			case addI: {
				on_addI(i[p++], i[p++]);
			}
				break;
			case addL: {
				on_addL(i[p++], i[p++]);
			}
				break;
			case addF: {
				on_addF(i[p++], i[p++]);
			}
				break;
			case addD: {
				on_addD(i[p++], i[p++]);
			}
				break;
			case subI: {
				on_subI(i[p++], i[p++]);
			}
				break;
			case subL: {
				on_subL(i[p++], i[p++]);
			}
				break;
			case subF: {
				on_subF(i[p++], i[p++]);
			}
				break;
			case subD: {
				on_subD(i[p++], i[p++]);
			}
				break;
			case mulI: {
				on_mulI(i[p++], i[p++]);
			}
				break;
			case mulL: {
				on_mulL(i[p++], i[p++]);
			}
				break;
			case mulF: {
				on_mulF(i[p++], i[p++]);
			}
				break;
			case mulD: {
				on_mulD(i[p++], i[p++]);
			}
				break;
			case divI: {
				on_divI(i[p++], i[p++]);
			}
				break;
			case divL: {
				on_divL(i[p++], i[p++]);
			}
				break;
			case divF: {
				on_divF(i[p++], i[p++]);
			}
				break;
			case divD: {
				on_divD(i[p++], i[p++]);
			}
				break;
			case remI: {
				on_remI(i[p++], i[p++]);
			}
				break;
			case remL: {
				on_remL(i[p++], i[p++]);
			}
				break;
			case remF: {
				on_remF(i[p++], i[p++]);
			}
				break;
			case remD: {
				on_remD(i[p++], i[p++]);
			}
				break;
			case negI: {
				on_negI(i[p++]);
			}
				break;
			case negL: {
				on_negL(i[p++]);
			}
				break;
			case negF: {
				on_negF(i[p++]);
			}
				break;
			case negD: {
				on_negD(i[p++]);
			}
				break;
			case shlI: {
				on_shlI(i[p++], i[p++]);
			}
				break;
			case shlL: {
				on_shlL(i[p++], i[p++]);
			}
				break;
			case shrI: {
				on_shrI(i[p++], i[p++]);
			}
				break;
			case shrL: {
				on_shrL(i[p++], i[p++]);
			}
				break;
			case ushrI: {
				on_ushrI(i[p++], i[p++]);
			}
				break;
			case ushrL: {
				on_ushrL(i[p++], i[p++]);
			}
				break;
			case andI: {
				on_andI(i[p++], i[p++]);
			}
				break;
			case andL: {
				on_andL(i[p++], i[p++]);
			}
				break;
			case orI: {
				on_orI(i[p++], i[p++]);
			}
				break;
			case orL: {
				on_orL(i[p++], i[p++]);
			}
				break;
			case xorI: {
				on_xorI(i[p++], i[p++]);
			}
				break;
			case xorL: {
				on_xorL(i[p++], i[p++]);
			}
				break;
			case incI: {
				on_incI(i[p++], i[p++]);
			}
				break;
			case elemI: {
				on_elemI(i[p++], i[p++]);
			}
				break;
			case elemL: {
				on_elemL(i[p++], i[p++]);
			}
				break;
			case elemF: {
				on_elemF(i[p++], i[p++]);
			}
				break;
			case elemD: {
				on_elemD(i[p++], i[p++]);
			}
				break;
			case elemO: {
				on_elemO(i[p++], i[p++]);
			}
				break;
			case elemT: {
				on_elemT(i[p++], i[p++]);
			}
				break;
			case elemB: {
				on_elemB(i[p++], i[p++]);
			}
				break;
			case elemC: {
				on_elemC(i[p++], i[p++]);
			}
				break;
			case elemS: {
				on_elemS(i[p++], i[p++]);
			}
				break;
			case elemX: {
				on_elemX(i[p++], i[p++]);
			}
				break;
			case staticI: {
				on_staticI(i[p++], i[p++]);
			}
				break;
			case staticL: {
				on_staticL(i[p++], i[p++]);
			}
				break;
			case staticF: {
				on_staticF(i[p++], i[p++]);
			}
				break;
			case staticD: {
				on_staticD(i[p++], i[p++]);
			}
				break;
			case staticO: {
				on_staticO(i[p++], i[p++]);
			}
				break;
			case staticT: {
				on_staticT(i[p++], i[p++]);
			}
				break;
			case staticB: {
				on_staticB(i[p++], i[p++]);
			}
				break;
			case staticC: {
				on_staticC(i[p++], i[p++]);
			}
				break;
			case staticS: {
				on_staticS(i[p++], i[p++]);
			}
				break;
			case staticX: {
				on_staticX(i[p++], i[p++]);
			}
				break;
			case fieldI: {
				on_fieldI(i[p++], i[p++]);
			}
				break;
			case fieldL: {
				on_fieldL(i[p++], i[p++]);
			}
				break;
			case fieldF: {
				on_fieldF(i[p++], i[p++]);
			}
				break;
			case fieldD: {
				on_fieldD(i[p++], i[p++]);
			}
				break;
			case fieldO: {
				on_fieldO(i[p++], i[p++]);
			}
				break;
			case fieldT: {
				on_fieldT(i[p++], i[p++]);
			}
				break;
			case fieldB: {
				on_fieldB(i[p++], i[p++]);
			}
				break;
			case fieldC: {
				on_fieldC(i[p++], i[p++]);
			}
				break;
			case fieldS: {
				on_fieldS(i[p++], i[p++]);
			}
				break;
			case fieldX: {
				on_fieldX(i[p++], i[p++]);
			}
				break;
			case newO: {
				on_newO(i[p++]);
			}
				break;
			case newIArray: {
				on_newIArray(i[p++]);
			}
				break;
			case newLArray: {
				on_newLArray(i[p++]);
			}
				break;
			case newFArray: {
				on_newFArray(i[p++]);
			}
				break;
			case newDArray: {
				on_newDArray(i[p++]);
			}
				break;
			case newOArray: {
				on_newOArray(i[p++]);
			}
				break;
			case newTArray: {
				on_newTArray(i[p++]);
			}
				break;
			case newBArray: {
				on_newBArray(i[p++]);
			}
				break;
			case newCArray: {
				on_newCArray(i[p++]);
			}
				break;
			case newSArray: {
				on_newSArray(i[p++]);
			}
				break;
			case newXArray: {
				on_newXArray(i[p++], i[p++]);
			}
				break;
			case newMArray: {
				// The layout is opcode, classid, dimension_count, then that many dimension words;
				// for example, a count of 2 uses 5 words in all.
				int typeid = i[p++];
				int dimension_count = i[p++];
				// A negative dimension_count throws NegativeArraySizeException here.
				int dimensions[] = new int[dimension_count];
				for (int d = 0; d < dimension_count; d++) {
					dimensions[d] = i[p++];
				}
				on_newMArray(typeid, dimension_count, dimensions);
			}
				break;
			case arrayLen: {
				on_arrayLen(i[p++]);
			}
				break;
			case instanceOf: {
				on_instanceOf(i[p++], i[p++]);
			}
				break;
			case cmpL: {
				on_cmpL(i[p++], i[p++]);
			}
				break;
			case cmpF: {
				on_cmpF(i[p++], i[p++]);
			}
				break;
			case cmpgF: {
				on_cmpgF(i[p++], i[p++]);
			}
				break;
			case cmpD: {
				on_cmpD(i[p++], i[p++]);
			}
				break;
			case cmpgD: {
				on_cmpgD(i[p++], i[p++]);
			}
				break;
			case setI: {
				on_setI(i[p++]);
			}
				break;
			case setL: {
				on_setL(i[p++]);
			}
				break;
			case setF: {
				on_setF(i[p++]);
			}
				break;
			case setD: {
				on_setD(i[p++]);
			}
				break;
			case setO: {
				on_setO(i[p++]);
			}
				break;
			case setVarI: {
				on_setVarI(i[p++]);
			}
				break;
			case setVarL: {
				on_setVarL(i[p++]);
			}
				break;
			case setVarF: {
				on_setVarF(i[p++]);
			}
				break;
			case setVarD: {
				on_setVarD(i[p++]);
			}
				break;
			case setVarO: {
				on_setVarO(i[p++]);
			}
				break;
			case setElemI: {
				on_setElemI(i[p++], i[p++]);
			}
				break;
			case setElemL: {
				on_setElemL(i[p++], i[p++]);
			}
				break;
			case setElemF: {
				on_setElemF(i[p++], i[p++]);
			}
				break;
			case setElemD: {
				on_setElemD(i[p++], i[p++]);
			}
				break;
			case setElemO: {
				on_setElemO(i[p++], i[p++]);
			}
				break;
			case setElemT: {
				on_setElemT(i[p++], i[p++]);
			}
				break;
			case setElemB: {
				on_setElemB(i[p++], i[p++]);
			}
				break;
			case setElemC: {
				on_setElemC(i[p++], i[p++]);
			}
				break;
			case setElemS: {
				on_setElemS(i[p++], i[p++]);
			}
				break;
			case setElemX: {
				on_setElemX(i[p++], i[p++]);
			}
				break;
			case setStaticI: {
				on_setStaticI(i[p++], i[p++]);
			}
				break;
			case setStaticL: {
				on_setStaticL(i[p++], i[p++]);
			}
				break;
			case setStaticF: {
				on_setStaticF(i[p++], i[p++]);
			}
				break;
			case setStaticD: {
				on_setStaticD(i[p++], i[p++]);
			}
				break;
			case setStaticO: {
				on_setStaticO(i[p++], i[p++]);
			}
				break;
			case setStaticT: {
				on_setStaticT(i[p++], i[p++]);
			}
				break;
			case setStaticB: {
				on_setStaticB(i[p++], i[p++]);
			}
				break;
			case setStaticC: {
				on_setStaticC(i[p++], i[p++]);
			}
				break;
			case setStaticS: {
				on_setStaticS(i[p++], i[p++]);
			}
				break;
			case setStaticX: {
				on_setStaticX(i[p++], i[p++]);
			}
				break;
			case setFieldI: {
				on_setFieldI(i[p++], i[p++]);
			}
				break;
			case setFieldL: {
				on_setFieldL(i[p++], i[p++]);
			}
				break;
			case setFieldF: {
				on_setFieldF(i[p++], i[p++]);
			}
				break;
			case setFieldD: {
				on_setFieldD(i[p++], i[p++]);
			}
				break;
			case setFieldO: {
				on_setFieldO(i[p++], i[p++]);
			}
				break;
			case setFieldT: {
				on_setFieldT(i[p++], i[p++]);
			}
				break;
			case setFieldB: {
				on_setFieldB(i[p++], i[p++]);
			}
				break;
			case setFieldC: {
				on_setFieldC(i[p++], i[p++]);
			}
				break;
			case setFieldS: {
				on_setFieldS(i[p++], i[p++]);
			}
				break;
			case setFieldX: {
				on_setFieldX(i[p++], i[p++]);
			}
				break;
			case ifEq: {
				on_ifEq(i[p++], i[p++]);
			}
				break;
			case ifNe: {
				on_ifNe(i[p++], i[p++]);
			}
				break;
			case ifLt: {
				on_ifLt(i[p++], i[p++]);
			}
				break;
			case ifGe: {
				on_ifGe(i[p++], i[p++]);
			}
				break;
			case ifGt: {
				on_ifGt(i[p++], i[p++]);
			}
				break;
			case ifLe: {
				on_ifLe(i[p++], i[p++]);
			}
				break;
			case ifEqI: {
				on_ifEqI(i[p++], i[p++], i[p++]);
			}
				break;
			case ifNeI: {
				on_ifNeI(i[p++], i[p++], i[p++]);
			}
				break;
			case ifLtI: {
				on_ifLtI(i[p++], i[p++], i[p++]);
			}
				break;
			case ifGeI: {
				on_ifGeI(i[p++], i[p++], i[p++]);
			}
				break;
			case ifGtI: {
				on_ifGtI(i[p++], i[p++], i[p++]);
			}
				break;
			case ifLeI: {
				on_ifLeI(i[p++], i[p++], i[p++]);
			}
				break;
			case ifEqO: {
				on_ifEqO(i[p++], i[p++], i[p++]);
			}
				break;
			case ifNeO: {
				on_ifNeO(i[p++], i[p++], i[p++]);
			}
				break;
			case ifNull: {
				on_ifNull(i[p++], i[p++]);
			}
				break;
			case ifNotNull: {
				on_ifNotNull(i[p++], i[p++]);
			}
				break;
			case gotoP: {
				on_gotoP(i[p++]);
			}
				break;
			case jsr: {
				on_jsr(i[p++], i[p++], p);
			}
				break;
			case ret: {
				on_ret(i[p++]);
			}
				break;
			case tableSwitch: {
				int lowerbound = i[p++];
				int upperbound = i[p++];
				int pdefault = i[p++];
				int spval = i[p++];
				// For example, bounds 3 and 5 give 3 case PCs, and the instruction spans 8 words:
				// the opcode, four header words and three PCs. An upper bound of lowerbound - 1
				// gives an empty array, and anything lower throws NegativeArraySizeException.
				int casepc[] = new int[upperbound - lowerbound + 1];
				// This throws IndexOutOfBoundsException if fewer words remain in the stream than
				// casepc needs.
				System.arraycopy(i, p, casepc, 0, casepc.length);
				// These operands are copied in bulk rather than read with p++, so p has to be
				// advanced by hand to reach the next opcode.
				p += casepc.length;
				on_tableSwitch(lowerbound, upperbound, pdefault, spval, casepc);
			}
				break;
			case lookupSwitch: {
				int pdefault = i[p++];
				int spval = i[p++];
				// The layout is opcode, default PC, operand word, casecount, casecount keys, then
				// casecount PCs. For example, casecount 2 with the opcode at 40 puts the keys at
				// 44 and 45, the PCs at 46 and 47, and the next opcode at 48.
				int casecount = i[p++];
				int cases[] = new int[casecount];
				System.arraycopy(i, p, cases, 0, casecount);
				p += casecount;
				int casepc[] = new int[casecount];
				// The PC block starts right after the key block, so p must already have been
				// advanced past the keys.
				System.arraycopy(i, p, casepc, 0, casecount);
				p += casecount;
				on_lookupSwitch(pdefault, spval, casecount, cases, casepc);
			}
				break;
			case setArgI: {
				on_setArgI(i[p++], i[p++]);
			}
				break;
			case setArgL: {
				on_setArgL(i[p++], i[p++]);
			}
				break;
			case setArgF: {
				on_setArgF(i[p++], i[p++]);
			}
				break;
			case setArgD: {
				on_setArgD(i[p++], i[p++]);
			}
				break;
			case setArgO: {
				on_setArgO(i[p++], i[p++]);
			}
				break;
			case setArgT: {
				on_setArgT(i[p++], i[p++]);
			}
				break;
			case setArgB: {
				on_setArgB(i[p++], i[p++]);
			}
				break;
			case setArgC: {
				on_setArgC(i[p++], i[p++]);
			}
				break;
			case setArgS: {
				on_setArgS(i[p++], i[p++]);
			}
				break;
			case callVirtual: {
				on_callVirtual(i[p++], i[p++], i[p++], i[p++]);
			}
				break;
			case callNonVirtual: {
				on_callNonVirtual(i[p++], i[p++], i[p++], i[p++]);
			}
				break;
			case callInterface: {
				on_callInterface(i[p++], i[p++], i[p++], i[p++], i[p++]);
			}
				break;
			case callStatic: {
				on_callStatic(i[p++], i[p++], i[p++]);
			}
				break;
			case callDynamic: {
				on_callDynamic(i[p++], i[p++], i[p++], i[p++]);
			}
				break;
			case callVirtualX: {
				on_callVirtualX(i[p++], i[p++], i[p++], i[p++]);
			}
				break;
			case callNonVirtualX: {
				on_callNonVirtualX(i[p++], i[p++], i[p++], i[p++]);
			}
				break;
			case callInterfaceX: {
				on_callInterfaceX(i[p++], i[p++], i[p++], i[p++], i[p++]);
			}
				break;
			case callStaticX: {
				on_callStaticX(i[p++], i[p++], i[p++]);
			}
				break;
			case callDynamicX: {
				on_callDynamicX(i[p++], i[p++], i[p++], i[p++]);
			}
				break;
			case returnI: {
				on_returnI(i[p++]);
			}
				break;
			case returnL: {
				on_returnL(i[p++]);
			}
				break;
			case returnF: {
				on_returnF(i[p++]);
			}
				break;
			case returnD: {
				on_returnD(i[p++]);
			}
				break;
			case returnO: {
				on_returnO(i[p++]);
			}
				break;
			case returnV: {
				on_returnV();
			}
				break;
			case throwException: {
				on_throwException(i[p++]);
			}
				break;
			case checkCast: {
				on_checkCast(i[p++], i[p++]);
			}
				break;
			case enterMonitor: {
				on_enterMonitor(i[p++]);
			}
				break;
			case exitMonitor: {
				on_exitMonitor(i[p++]);
			}
				break;
			default:
				// The exception carries no message. on_pc has already run for this word and no
				// other hook is called; p is already past the unknown opcode, so getPC returns its
				// index plus one.
				throw new RuntimeException();
			}
		}
	}
}
