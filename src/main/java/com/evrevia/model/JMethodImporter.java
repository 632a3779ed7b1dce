/*
 * Translates one JVM method, as ASM visits it, into register-style code in which each operand
 * stack slot is a numbered register. The visit calls build an ASM MethodNode. visitEnd runs ASM's
 * Analyzer to get the stack frame before every instruction, then walks the instructions twice with
 * scanNode, each time into a fresh MMethodWriter. scanNode turns stack depths into register
 * numbers and resolves class ids, field, method and constant keys through the class and
 * application importers. Label PCs recorded in the first pass let forward jumps resolve in the
 * second. The written bytes are then packed into ints, try/catch ranges are mapped to PCs, and the
 * importer hands itself back to the class importer.
 */
package com.evrevia.model;

import com.evrevia.commons.MExceptionRecord;
import com.evrevia.commons.MMethodWriter;
import com.evrevia.commons.MType;
import com.evrevia.commons.OTypeCoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.BasicInterpreter;
import org.objectweb.asm.tree.analysis.BasicValue;
import org.objectweb.asm.tree.analysis.Frame;

/**
 * An ASM MethodAdapter whose delegate is a MethodNode, so ordinary visiting records the method as
 * a tree. All translation happens in visitEnd, after the last visit call.
 */
public class JMethodImporter extends MethodAdapter {

	/**
	 * Kind codes for a stack slot or field value. I, L, F, D and O come from getSType, while T
	 * (boolean), B, C and S come only from getDescType's table. The value 0 means none of these,
	 * and the copy and argument switches write nothing for it.
	 */
	final static public int VALUE_I = 1;
	final static public int VALUE_L = 2;
	final static public int VALUE_F = 3;
	final static public int VALUE_D = 4;
	final static public int VALUE_O = 5;
	final static public int VALUE_T = 6;
	final static public int VALUE_B = 7;
	final static public int VALUE_C = 8;
	final static public int VALUE_S = 9;
	
	/**
	 * Owning class importer. It gives the owner name for analysis, the constant table and the
	 * application importer for ids and keys, and it receives this object when translation ends.
	 */
	JClassImporter m_ClassImporter;
	/**
	 * Method header as passed to the constructor; the exceptions array is never null.
	 */
	int m_Access;
	String m_Name;
	String m_Desc;
	String m_Signature;
	String[] m_Exceptions;
	
	/**
	 * Analyzer frames, parallel to m_AbstractInsnNodes: m_Frames[i] is the state before
	 * instruction i, or null where instruction i is unreachable.
	 */
	Frame[] m_Frames;
	AbstractInsnNode[] m_AbstractInsnNodes;
	
	/**
	 * Writer for the current pass. visitEnd replaces it at the start of each pass, so afterwards
	 * it holds only the last pass's output.
	 */
	MMethodWriter m_Writer;
	/**
	 * Limits as given to visitMaxs.
	 */
	int m_MaxStack;
	int m_MaxLocal;
	/**
	 * Largest argument count of any call site scanned in this method. It starts at 0, so a method
	 * with no calls leaves it 0.
	 */
	int m_MaxArgCount;

	/**
	 * Final translated code: the writer's bytes read four at a time as ints.
	 */
	int[] m_Instructions;
	/**
	 * JTryCatchBlock entries in visit order; m_ExceptionRecords gets one record per entry, in the
	 * same order.
	 */
	ArrayList m_TryCatchBlocks;
	MExceptionRecord[] m_ExceptionRecords;

	/**
	 * Maps each Label to an Integer PC and is shared by both passes. The first pass fills it. The
	 * second pass reads first-pass values for labels it has not reached yet and overwrites each
	 * label as it passes it.
	 */
	HashMap m_LabelPCs;

	/**
	 * Wraps a new MethodNode as the delegate, so the visit calls build the instruction list that
	 * visitEnd later reads through mv.
	 */
	public JMethodImporter(JClassImporter class_importer, int access, String name, String desc, String signature,
			String[] exceptions) {
		super(new MethodNode(access, name, desc, signature, exceptions));
		m_ClassImporter = class_importer;
		m_Access = access;
		m_Name = name;
		m_Desc = desc;
		m_Signature = signature;
		m_TryCatchBlocks = new ArrayList();

		m_Exceptions = exceptions == null ? new String[0] : exceptions;
		// Only an initial value; visitEnd creates a new writer for each pass.
		m_Writer = new MMethodWriter();
		m_LabelPCs = new HashMap();
	}

	@Override
	public void visitMaxs(int maxstack, int maxlocal) {
		m_MaxStack = maxstack;
		m_MaxLocal = maxlocal;
		super.visitMaxs(maxstack, maxlocal);
	}

	@Override
	public void visitTryCatchBlock(Label start, Label end, Label handler,
			String type) {
		JTryCatchBlock trycatch = new JTryCatchBlock(start, end, handler,
				type);
		m_TryCatchBlocks.add(trycatch);
		super.visitTryCatchBlock(start, end, handler, type);
	}

	@Override
	public void visitEnd() {

		// BasicInterpreter tracks only coarse kinds (int, long, float, double, reference), which
		// is all getSType needs.
		Analyzer analyzer = new Analyzer(new BasicInterpreter());
		try {
			// mv is the MethodNode created in the constructor.
			MethodNode methodnode = (MethodNode) mv;
			// The owner is the class importer's name. If analysis fails, the catch below only
			// prints the error, and no code, exception records or onMethodVisitEnd call are
			// produced for this method.
			analyzer.analyze(
					m_ClassImporter.m_Name, 
					methodnode);
			m_Frames = analyzer.getFrames();
			m_AbstractInsnNodes = methodnode.instructions.toArray();

			// Two passes are needed because a forward jump is written before its label's PC is
			// known. In pass 0 such a lookup finds no entry and gives 0; in pass 1 it gets the PC
			// recorded in pass 0. Example: a GOTO to a label first seen at PC 40 is written with
			// target 0 in pass 0 and 40 in pass 1.
			for (int pass = 0; pass < 2; pass++) {
				// Each pass writes the whole body afresh; only the last one is kept.
				m_Writer = new MMethodWriter();
				// Every node is visited in list order, including labels, frames and line numbers,
				// so each label's PC reflects the code written before it.
				for (int i = 0; i < m_AbstractInsnNodes.length; i++) {
					scanNode(i, pass);
				}
			}

			// Example: 12 bytes become three ints, read from offsets 0, 4 and 8.
			byte[] bins = m_Writer.toBytes();
			m_Instructions = new int[bins.length / 4];

			for (int i = 0; i < bins.length; i = i + 4) {
				m_Instructions[i / 4] = OTypeCoder.toInt(bins, i);
			}
			
			int n = m_TryCatchBlocks.size();
			m_ExceptionRecords = new MExceptionRecord[n];
			for (int i = 0; i < n; i++) {
				JTryCatchBlock trycatch = (JTryCatchBlock) m_TryCatchBlocks.get(i);
				MExceptionRecord exception_record = new MExceptionRecord();
				// getLabelPC ignores its pass argument. By now every label in the list has been
				// overwritten with its pass-1 PC; a label not in the list gives 0.
				exception_record.m_StartPC = getLabelPC(2, trycatch.m_Start);
				exception_record.m_EndPC = getLabelPC(2, trycatch.m_End);
				exception_record.m_HandlerPC = getLabelPC(2, trycatch.m_Handler);

				// ASM passes a null type for a catch-all handler, which gets type id 0.
				exception_record.m_ExceptionType = trycatch.m_Type == null ? new MType() : m_ClassImporter.m_ApplicationImporter
						.getType(Type.getObjectType(trycatch.m_Type).getDescriptor());
				m_ExceptionRecords[i] = exception_record;
			}

			// Reached only when analysis succeeded.
			m_ClassImporter.onMethodVisitEnd(this);
			
		} catch (AnalyzerException e) {
			// The failure is only printed, and visitEnd returns normally. A RuntimeException from
			// scanNode is not caught here and leaves visitEnd.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the code for one instruction. The stack depth before the instruction, sp, taken from
	 * its analyzer frame, numbers the registers: a pushed value goes to sp, the top operand is
	 * sp-1 and the next is sp-2. A long or double is one analyzer stack entry, so it takes one
	 * register. Most cases write a value-producing call and then a set into the destination
	 * register. Nothing is popped explicitly, because the next instruction's frame already has the
	 * smaller depth.
	 */
	public void scanNode(int nodeidx, int pass) {
		AbstractInsnNode node = m_AbstractInsnNodes[nodeidx];
		Frame frame = m_Frames[nodeidx];
		// Unreachable code has no frame, and is not written. Its labels still get a PC.
		if (frame == null && node.getType() != AbstractInsnNode.LABEL) {
			return;
		}

		int nodetype = node.getType();
		int opcode = node.getOpcode();

		// Only a label reaches this point without a frame, and labels do not use sp.
		int sp = frame == null ? 0 : frame.getStackSize();

		switch (nodetype) {
		case AbstractInsnNode.INSN: {
			// /////////////////////////////////////////////////////////////////
			// InsnNode
			// /////////////////////////////////////////////////////////////////
			InsnNode insn = (InsnNode) node;

			// regAsExp(1) is called before every instruction's code in each branch below; copySP
			// calls it again for each copy it writes.
			m_Writer.regAsExp(1);
			
			switch (opcode) {
			// Only the regAsExp call above is written.
			case Opcodes.NOP:
				// nop
				return;

			// Null and small ints are written inline as literals. The long, float and double
			// constants below go through the class constant table and are referenced by key.
			case Opcodes.ACONST_NULL:
				// 1, set(R0, null)
				m_Writer.write_literalNull();
				m_Writer.write_setO(sp);
				return;

			case Opcodes.ICONST_M1:
				// 2, set(R0, -1)
				m_Writer.write_literalI(-1);
				m_Writer.write_setI(sp);
				return;
				
			case Opcodes.ICONST_0:
				// 3, set(R0, 0)
				m_Writer.write_literalI(0);
				m_Writer.write_setI(sp);
				return;
				
			case Opcodes.ICONST_1:
				// 4, set(R0, 1)
				m_Writer.write_literalI(1);
				m_Writer.write_setI(sp);
				return;
				
			case Opcodes.ICONST_2:
				// 5, set(R0, 2)
				m_Writer.write_literalI(2);
				m_Writer.write_setI(sp);
				return;

			case Opcodes.ICONST_3:
				// 6, set(R0, 3)
				m_Writer.write_literalI(3);
				m_Writer.write_setI(sp);
				return;
				
			case Opcodes.ICONST_4:
				// 7, set(R0, 4)
				m_Writer.write_literalI(4);
				m_Writer.write_setI(sp);
				return;
				
			case Opcodes.ICONST_5:
				// 8, set(R0, 5)
				m_Writer.write_literalI(5);
				m_Writer.write_setI(sp);
				return;
				
			// Example: LCONST_1 adds 1L to the class constants and writes constL with the key it
			// gets back.
			case Opcodes.LCONST_0:
				// 9, set(R0, 0L)
				m_Writer.write_constL(addConstantLong(
						0L
						));
				m_Writer.write_setL(sp);
				return;

			case Opcodes.LCONST_1:
				// 10, set(R0, 1L)
				m_Writer.write_constL(addConstantLong(
						1L
						));
				m_Writer.write_setL(sp);
				return;
				
			case Opcodes.FCONST_0:
				// 11, set(R0, 0.0f)
				m_Writer.write_constF(addConstantFloat(
						0.0f
						));
				m_Writer.write_setF(sp);
				return;
				
			case Opcodes.FCONST_1:
				// 12, set(R0, 1.0f)
				m_Writer.write_constF(addConstantFloat(
						1.0f
						));
				m_Writer.write_setF(sp);
				return;
				
			case Opcodes.FCONST_2:
				// 13, set(R0, 2.0f)
				m_Writer.write_constF(addConstantFloat(
						2.0f
						));
				m_Writer.write_setF(sp);
				return;
				
			case Opcodes.DCONST_0:
				// 14, set(R0, 0.0)
				m_Writer.write_constD(addConstantDouble(
						0.0
						));
				m_Writer.write_setD(sp);
				return;
				
			case Opcodes.DCONST_1:
				// 15, set(R0, 1.0)
				m_Writer.write_constD(addConstantDouble(
						1.0
						));
				m_Writer.write_setD(sp);
				return;
				
			// Array loads take the array from sp-2 and the index from sp-1. The element replaces
			// the array reference in sp-2, matching the JVM stack after the load. Example: at sp =
			// 4, element R3 of array R2 goes into R2.
			case Opcodes.IALOAD:
				// 46, elemI(R-2, R-1);
				m_Writer.write_elemI(
						sp - 2,
						sp - 1
						);
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LALOAD:
				// 47, elemL(R-2, R-1);
				m_Writer.write_elemL(
						sp - 2,
						sp - 1
						);
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.FALOAD:
				// 48, elemF(R-2, R-1);
				m_Writer.write_elemF(
						sp - 2,
						sp - 1
						);
				m_Writer.write_setF(
						sp - 2
						);
				return;
				
			case Opcodes.DALOAD:
				// 49, elemD(R-2, R-1);
				m_Writer.write_elemD(
						sp - 2,
						sp - 1
						);
				m_Writer.write_setD(
						sp - 2
						);
				return;
				
			case Opcodes.AALOAD:
				// 50, elemO(R-2, R-1);
				m_Writer.write_elemO(
						sp - 2,
						sp - 1
						);
				m_Writer.write_setO(
						sp - 2
						);
				return;
				
			// Byte, char and short elements have their own element calls, but the result is set as
			// int because the JVM stack widens them to int.
			case Opcodes.BALOAD:
				// 51, elemB(R-2, R-1);
				m_Writer.write_elemB(
						sp - 2,
						sp - 1
						);
				m_Writer.write_setI(
						sp - 2
						);
				return;
								
			case Opcodes.CALOAD:
				// 52, elemC(R-2, R-1);
				m_Writer.write_elemC(
						sp - 2,
						sp - 1
						);
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.SALOAD:
				// 53, elemS(R-2, R-1);
				m_Writer.write_elemS(
						sp - 2,
						sp - 1
						);
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			// Array stores read the value from sp-1 first, then store it into array sp-3 at index
			// sp-2. Nothing is pushed, so no register is set. Example: at sp = 5, R4 goes into
			// element R3 of array R2.
			case Opcodes.IASTORE:
				// 79, getI(R-1), setElemI(R- 3, R - 2))：(v = R-1：a = R-3：i = R-2）{ a[i] = v)
				m_Writer.write_getI(sp - 1);
				m_Writer.write_setElemI(
						sp - 3,
						sp - 2);
				return;

			case Opcodes.LASTORE:
				// 80, getL(R-1), setElemL(R - 3, R - 2)：(v = R-1：a = R-3：i = R-2）{ a[i] = v)
				m_Writer.write_getL(sp - 1);
				m_Writer.write_setElemL(
						sp - 3,
						sp - 2);
				return;
				
			case Opcodes.FASTORE:
				// 81, getF(R-1), setElemF(R-3, R-2)：(v = R-1：a = R-3：i = R-2）{ a[i] = v)
				m_Writer.write_getF(sp - 1);
				m_Writer.write_setElemF(sp - 3,
						sp - 2);
				return;

			case Opcodes.DASTORE:
				// 82, getD(R-1), setElemD(R-3, R-2)：(v = R-1：a = R-3：i = R-2）{ a[i] = v)
				m_Writer.write_getD(sp - 1);
				m_Writer.write_setElemD(
						sp - 3,
						sp - 2);
				return;
				
			case Opcodes.AASTORE:
				// 83, getO(R-1), setElemO(R-3, R-2)：(v = R-1：a = R-3：i = R-2）{ a[i] = v)
				m_Writer.write_getO(sp - 1);
				m_Writer.write_setElemO(
						sp - 3,
						sp - 2);
				return;
				
			// The four narrow stores read the value as int and choose the typed element store.
			case Opcodes.BASTORE:
				// 84, getI(R-1), setElemB(R - 3, R - 2)：(v = R-1：a = R-3：i = R-2）{ a[i] = v)
				m_Writer.write_getI(sp - 1);
				m_Writer.write_setElemB(
						sp - 3,
						sp - 2);
				return;
				
			case Opcodes.CASTORE:
				// 85, getI(R-1), setElemC(R - 3, R - 2）(v = R-1：a = R-3：i = R-2）{ a[i] = v)
				m_Writer.write_getI(sp - 1);
				m_Writer.write_setElemC(
						sp - 3,
						sp - 2);
				return;
				
			case Opcodes.SASTORE:
				// 86, getI(R-1), setElemS(R - 3, R - 2）(v = R-1：a = R-3：i = R-2）{ a[i] = v)
				m_Writer.write_getI(sp - 1);
				m_Writer.write_setElemS(
						sp - 3,
						sp - 2);
				return;

			// Pops write no code. The next frame's stack size already excludes the popped values,
			// so their registers are simply reused.
			case Opcodes.POP:
				// 87, sp-=1;
				return;
			case Opcodes.POP2:
				// 88, sp-=2;
				return;
			// Stack shuffles are done by copying registers, each copy using the frame's kind for
			// its source slot. DUP copies R[sp-1] to R[sp].
			case Opcodes.DUP: {
				// 89
				copySP(
						frame,
						sp - 1,
						sp
						);
			}
				return;
			// Turns [v2 v1] into [v1 v2 v1]. v1 is saved in sp first, v2 moves up to sp-1, then
			// the saved v1 goes down to sp-2. Moving v2 before saving v1 would lose v1. The last
			// copy takes its kind from frame slot sp-1, because the frame describes the stack
			// before the instruction and has no slot sp.
			case Opcodes.DUP_X1: {
				// 90
				copySP(
						frame,
						sp - 1,
						sp
						);
				
				copySP(
						frame,
						sp - 2,
						sp - 1
						);
				
				copySP(
						getSType(frame, sp - 1),
						sp,
						sp - 2
						);
			}
				return;
			// If value2 at sp-2 is a long or double, the stack is [v2 v1] and the shuffle is the
			// same as DUP_X1. Otherwise three single values [v3 v2 v1] become [v1 v3 v2 v1]: each
			// shifts up one, and the saved top drops into sp-3.
			case Opcodes.DUP_X2: {
				// 91
				if (isType2(frame, sp - 2)) {
					// Form2
					copySP(
							frame,
							sp - 1,
							sp
							);
					
					copySP(
							frame,
							sp - 2,
							sp - 1
							);
					
					copySP(
							getSType(frame, sp - 1),
							sp,
							sp - 2
							);
				} else {
					// Form1
					copySP(
							frame,
							sp - 1,
							sp
							);
					
					copySP(
							frame,
							sp - 2,
							sp - 1
							);
					
					copySP(
							frame,
							sp - 3,
							sp - 2
							);
					
					copySP(
							getSType(frame, sp - 1),
							sp,
							sp - 3
							);
				}
			}
				return;
			// A long or double on top is one register, so one copy suffices. Two single values [v2
			// v1] are copied to sp and sp+1, giving [v2 v1 v2 v1]. Example: at sp = 3, R2 goes to
			// R4 and R1 to R3.
			case Opcodes.DUP2: {
				// 92
				if (isType2(frame, sp - 1)) {
					// Form2
					copySP(
							frame,
							sp - 1,
							sp
							);
				} else {
					// Form1
					copySP(
							frame,
							sp - 1,
							sp + 1
							);
					
					copySP(
							frame,
							sp - 2,
							sp
							);
				}
			}
				return;
			// With a long or double on top this is the DUP_X1 shuffle. Otherwise [v3 v2 v1]
			// becomes [v2 v1 v3 v2 v1]: v1 and v2 are saved to sp+1 and sp, v3 moves to sp-1, then
			// the saved copies fill sp-2 and sp-3 using the kinds from frame slots sp-1 and sp-2.
			case Opcodes.DUP2_X1: {
				// 93
				if (isType2(frame, sp - 1)) {
					// Form2
					copySP(
							frame,
							sp - 1,
							sp
							);
					
					copySP(
							frame,
							sp - 2,
							sp - 1
							);
					
					copySP(
							getSType(frame, sp - 1),
							sp,
							sp - 2
							);
				} else {
					// Form1
					copySP(
							frame,
							sp - 1,
							sp + 1
							);
					
					copySP(
							frame,
							sp - 2,
							sp
							);
					
					copySP(
							frame,
							sp - 3,
							sp - 1
							);
					
					copySP(
							getSType(frame, sp - 1),
							sp + 1,
							sp - 2
							);
					
					copySP(
							getSType(frame, sp - 2),
							sp,
							sp - 3
							);
				}
			}
				return;

			// Picks one of four layouts by which entries are long or double. Form4, [v2 v1] both
			// wide, acts as DUP_X1. Form2, [v3 v2 v1] with v1 wide, inserts v1 below v3. Form3,
			// [v3 v2 v1] with v3 wide, inserts the pair v2 v1 below v3. Form1, four single values,
			// inserts the pair below v4. Each form saves the moved values above the stack before
			// shifting the rest up.
			case Opcodes.DUP2_X2: {
				// 94
				if (isType2(frame, sp - 1)) {
					if (isType2(frame, sp - 2)) {
						// Form4
						copySP(
								frame,
								sp - 1,
								sp
								);
						
						copySP(
								frame,
								sp - 2,
								sp - 1
								);
						
						copySP(
								getSType(frame, sp - 1),
								sp,
								sp - 2
								);
					} else {
						// Form2
						copySP(
								frame,
								sp - 1,
								sp
								);
						
						copySP(
								frame,
								sp - 2,
								sp - 1
								);
						
						copySP(
								frame,
								sp - 3,
								sp - 2
								);
						
						copySP(
								getSType(frame, sp - 1),
								sp,
								sp - 3
								);
					}
				} else {
					if (isType2(frame, sp - 3)) {
						// Form3
						copySP(
								frame,
								sp - 1,
								sp + 1
								);
						
						copySP(
								frame,
								sp - 2,
								sp
								);
						
						copySP(
								frame,
								sp - 3,
								sp - 1
								);
						
						copySP(
								getSType(frame, sp - 1),
								sp + 1,
								sp - 2
								);
						
						copySP(
								getSType(frame, sp - 2),
								sp,
								sp - 3
								);
					} else {
						// Form1
						copySP(
								frame,
								sp - 1,
								sp + 1
								);
						
						copySP(
								frame,
								sp - 2,
								sp
								);
						
						copySP(
								frame,
								sp - 3,
								sp - 1
								);
						
						copySP(
								frame,
								sp - 4,
								sp - 2
								);
						
						copySP(
								getSType(frame, sp - 1),
								sp + 1,
								sp - 3
								);
						
						copySP(
								getSType(frame, sp - 2),
								sp,
								sp - 4
								);
					}
				}
			}
				return;

			// Uses register sp as scratch, which is free because it is above the live stack. v1 is
			// saved there, v2 moves to sp-1, and the saved v1 goes to sp-2.
			case Opcodes.SWAP:
				// 95
				copySP(
						frame,
						sp - 1,
						sp
						);
				
				copySP(
						frame,
						sp - 2,
						sp - 1
						);
				
				copySP(
						getSType(frame, sp - 1),
						sp,
						sp - 2
						);
				return;

			// Binary arithmetic takes the left operand from sp-2 and the right from sp-1, and
			// writes the result to sp-2. Example: at sp = 3, R1 + R2 goes into R1.
			case Opcodes.IADD:
				// 96, addI(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_addI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
				
			case Opcodes.LADD:
				// 97, addL(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_addL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.FADD:
				// 98, addF(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_addF(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setF(
						sp - 2
						);
				return;
				
			case Opcodes.DADD:
				// 99, addD(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_addD(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setD(
						sp - 2
						);
				return;
							
			case Opcodes.ISUB:
				// 100, subI(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_subI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
								
			case Opcodes.LSUB:
				// 101, subL(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_subL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.FSUB:
				// 102, subF(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_subF(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setF(
						sp - 2
						);
				return;
				
			case Opcodes.DSUB:
				// 103, subD(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_subD(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setD(
						sp - 2
						);
				return;
				
			case Opcodes.IMUL:
				// 104, mulI(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_mulI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LMUL:
				// 105, mulL(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_mulL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.FMUL:
				// 106, mulF(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_mulF(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setF(
						sp - 2
						);
				return;
				
			case Opcodes.DMUL:
				// 107, mulD(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_mulD(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setD(
						sp - 2
						);
				return;
				
			case Opcodes.IDIV:
				// 108, divI(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_divI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LDIV:
				// 109, divL(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_divL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.FDIV:
				// 110, divF(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_divF(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setF(
						sp - 2
						);
				return;
				
			case Opcodes.DDIV:
				// 111, divD(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_divD(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setD(
						sp - 2
						);
				return;
				
			case Opcodes.IREM:
				// 112, remI(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_remI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LREM:
				// 113, remL(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_remL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.FREM:
				// 114, remF(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_remF(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setF(
						sp - 2
						);
				return;
				
			case Opcodes.DREM:
				// 115, remD(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_remD(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setD(
						sp - 2
						);
				return;
				
			case Opcodes.INEG:
				// 116, negI(R-1); R-1 = op R-1;
				m_Writer.write_negI(
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 1
						);
				return;
			case Opcodes.LNEG:
				// 117, negL(R-1); R-1 = op R-1;
				m_Writer.write_negL(
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 1
						);
				return;
				
			case Opcodes.FNEG:
				// 118, negF(R-1); R-1 = op R-1;
				m_Writer.write_negF(
						sp - 1
						);
				
				m_Writer.write_setF(
						sp - 1
						);
				return;
				
			case Opcodes.DNEG:
				// 119, negD(R-1); R-1 = op R-1;
				m_Writer.write_negD(
						sp - 1
						);
				
				m_Writer.write_setD(
						sp - 1
						);
				return;
				
			// Shifts use the same layout. For a long shift the int count in sp-1 is still one
			// register, since every value takes one.
			case Opcodes.ISHL:
				// 120, shlI(R-2, R-1);
				m_Writer.write_shlI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LSHL:
				// 121, shlL(R-2, R-1);
				m_Writer.write_shlL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.ISHR:
				// 122, shrI(R-2, R-1);
				m_Writer.write_shrI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LSHR:
				// 123, shrL(R-2, R-1);
				m_Writer.write_shrL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.IUSHR:
				// 124, ushrI(R-2, R-1);
				m_Writer.write_ushrI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;

			case Opcodes.LUSHR:
				// 125, ushrL(R-2, R-1);
				m_Writer.write_ushrL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.IAND:
				// 126, andI(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_andI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LAND:
				// 127, andL(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_andL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.IOR:
				// 128, orI(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_orI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LOR:
				// 129, orL(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_orL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			case Opcodes.IXOR:
				// 130, xorI(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_xorI(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setI(
						sp - 2
						);
				return;
				
			case Opcodes.LXOR:
				// 131, xorL(R-2, R-1); R-2 = R-2 op R-1;
				m_Writer.write_xorL(
						sp - 2, 
						sp - 1
						);
				
				m_Writer.write_setL(
						sp - 2
						);
				return;
				
			// Each conversion is a single call on sp-1, with no separate set. A result of a
			// different width still needs only that one register.
			case Opcodes.I2L:
				// 133, getI(R-1), set(R-1, (long)v);
				m_Writer.write_I2L(sp-1);
				return;
				
			case Opcodes.I2F:
				// 134, getI(R-1), set(R-1, (float)v);
				m_Writer.write_I2F(sp-1);
				return;

			case Opcodes.I2D:
				// 135, getI(R-1, v), set(R-1, (double)v);
				m_Writer.write_I2D(sp-1);
				return;
				
			case Opcodes.L2I:
				// 136, getL(R-1, v), set(R-1, (int)v);
				m_Writer.write_L2I(sp-1);
				return;
				
			case Opcodes.L2F:
				// 137, getL(R-1, v), set(R-1, (float)v);
				m_Writer.write_L2F(sp-1);
				return;
				
			case Opcodes.L2D:
				// 138, getL(R-1, v), set(R-1, (double)v);
				m_Writer.write_L2D(sp-1);
				return;
				
			case Opcodes.F2I:
				// 139, getF(R-1, v), set(R-1, (int)v);
				m_Writer.write_F2I(sp-1);
				return;
				
			case Opcodes.F2L:
				// 140, getF(R-1, v), set(R-1, (long)v);
				m_Writer.write_F2L(sp-1);
				return;
				
			case Opcodes.F2D:
				// 141, getF(R-1, v), set(R-1, (double)v);
				m_Writer.write_F2D(sp-1);
				return;
				
			case Opcodes.D2I:
				// 142, getD(R-1, v), set(R-1, (int)v);
				m_Writer.write_D2I(sp-1);
				return;
				
			case Opcodes.D2L:
				// 143, getD(R-1, v), set(R-1, (long)v);
				m_Writer.write_D2L(sp-1);
				return;
				
			case Opcodes.D2F:
				// 144, getD(R-1, v), set(R-1, (float)v);
				m_Writer.write_D2F(sp-1);
				return;	
				
			case Opcodes.I2B:
				// 145, getI(R-1, v), set(R-1, (byte)v);
				m_Writer.write_I2B(sp-1);
				return;
				
			case Opcodes.I2C: 
				// 146, getI(R-1, v), set(R-1, (char)v);
				m_Writer.write_I2C(sp-1);
				return;
				
			case Opcodes.I2S:
				// 147, getI(R-1, v), set(R-1, (short)v);
				m_Writer.write_I2S(sp-1);
				return;
				
			// Compares leave the int result of the JVM compare (-1, 0 or 1) in sp-2. The L and G
			// variants differ only in the result for NaN, so each has its own call.
			case Opcodes.LCMP:
				// 148, cmpL(R-2, R-1); set(R-2, res);
				m_Writer.write_cmpL(
						sp-2,
						sp-1
						);
				m_Writer.write_setI(
						sp-2
						);
				return;
				
			case Opcodes.FCMPL:
				// 149, cmpF(R-2, R-1); set(R-2, res);
				m_Writer.write_cmpF(
						sp-2,
						sp-1
						);
				m_Writer.write_setI(
						sp-2
						);
				return;

			case Opcodes.FCMPG:
				// 150, cmpgF(R-2, R-1); set(R-2, res);
				m_Writer.write_cmpgF(
						sp-2,
						sp-1
						);
				m_Writer.write_setI(
						sp-2
						);
				return;
				
			case Opcodes.DCMPL:
				// 151, cmpD(R-2, R-1); set(R-2, res);
				m_Writer.write_cmpD(
						sp-2,
						sp-1
						);
				m_Writer.write_setI(
						sp-2
						);
				return;
								
			case Opcodes.DCMPG:
				// 152, cmpgD(R-2, R-1); set(R-2, res);
				m_Writer.write_cmpgD(
						sp-2,
						sp-1
						);
				m_Writer.write_setI(
						sp-2
						);
				return;
				
			// Returns read the result from the top register; RETURN reads none.
			case Opcodes.IRETURN:   
				// 172
				m_Writer.write_returnI(sp - 1);
				return;
				
			case Opcodes.LRETURN:  
				// 173
				m_Writer.write_returnL(sp - 1);
				return;
				
			case Opcodes.FRETURN:  
				// 174
				m_Writer.write_returnF(sp - 1);
				return;
				
			case Opcodes.DRETURN:  
				// 175
				m_Writer.write_returnD(sp - 1);
				return;
				
			case Opcodes.ARETURN:
				// 176
				m_Writer.write_returnO(sp - 1);
				return;
				
			case Opcodes.RETURN:  
				// 177
				m_Writer.write_returnV();
				return;
				
			// The length replaces the array reference in sp-1.
			case Opcodes.ARRAYLENGTH: 
				// 190, getO(R-1, v); 
				m_Writer.write_arrayLen(sp-1);
				m_Writer.write_setI(sp-1);
				return;
				
			// The throwable, and below it the monitor object, are read from sp-1; no register is
			// set.
			case Opcodes.ATHROW:
				// 191
				m_Writer.write_throwException(sp-1);
				return;
				
			case Opcodes.MONITORENTER:
				// 194
				m_Writer.write_enterMonitor(sp-1);
				return;
				
			case Opcodes.MONITOREXIT:
				// 195 
				m_Writer.write_exitMonitor(sp-1);
				return;
				
			default:
				// This RuntimeException, like the others in scanNode, propagates out of visitEnd,
				// which catches only AnalyzerException.
				throw new RuntimeException("Unknown opcode " + opcode + " for InsnNode");
			}
		}

		// Byte and short pushes are both written as int literals. NEWARRAY reads the count from
		// sp-1 and replaces it with the new array.
		case AbstractInsnNode.INT_INSN: {
			// /////////////////////////////////////////////////////////////////
			// IntInsnNode
			// /////////////////////////////////////////////////////////////////

			IntInsnNode int_insn = (IntInsnNode) node;
			int operand = int_insn.operand;

			m_Writer.regAsExp(1);

			switch (opcode) {
			case Opcodes.BIPUSH: 
				// 16, set(R0, operand);
				m_Writer.write_literalI(operand);
				m_Writer.write_setI(sp);
				return;
				
			case Opcodes.SIPUSH: 
				// 17, set(R0, operand);
				m_Writer.write_literalI(operand);
				m_Writer.write_setI(sp);
				return;

			case Opcodes.NEWARRAY: {
				// 188
				switch (operand & 0xff) {
				case Opcodes.T_BOOLEAN: {
					// 4
					m_Writer.write_newTArray(sp - 1);
				}
					break;
				case Opcodes.T_CHAR: {
					// 5
					m_Writer.write_newCArray(sp - 1);
				}
					break;
				case Opcodes.T_FLOAT: {
					// 6
					m_Writer.write_newFArray(sp - 1);
				}
					break;
				case Opcodes.T_DOUBLE: {
					// 7
					m_Writer.write_newDArray(sp - 1);
				}
					break;
				case Opcodes.T_BYTE: {
					// 8
					m_Writer.write_newBArray(sp - 1);
				}
					break;
				case Opcodes.T_SHORT: {
					// 9
					m_Writer.write_newSArray(sp - 1);
				}
					break;
				case Opcodes.T_INT: {
					// 10
					m_Writer.write_newIArray(sp - 1);
				}
					break;
				case Opcodes.T_LONG: {
					// 11
					m_Writer.write_newLArray(sp - 1);
				}
					break;
				}
				// Example: at sp = 2 the count is in R1, and the array reference is set into R1.
				m_Writer.write_setO(sp - 1);
			}
				return;

			default:
				throw new RuntimeException("Unknown opcode " + opcode + " for IntInsnNode");
			}
		}
		// Locals keep their JVM index. A load copies a local to register sp; a store moves
		// register sp-1 into the local.
		case AbstractInsnNode.VAR_INSN: {
			// /////////////////////////////////////////////////////////////////
			// VarInsnNode
			// /////////////////////////////////////////////////////////////////

			VarInsnNode vars_insn = (VarInsnNode) node;
			int var = vars_insn.var;

			m_Writer.regAsExp(1);

			switch (opcode) {

			case Opcodes.ILOAD:
				// 21, varI(var), set(R0, v);
				m_Writer.write_varI(var);
				m_Writer.write_setI(sp);
				return;

			case Opcodes.LLOAD:
				// 22, varL(var, v), set(R0, v);
				m_Writer.write_varL(var);
				m_Writer.write_setL(sp);
				return;

			case Opcodes.FLOAD:
				// 23, varF(var, v), set(R0, v);
				m_Writer.write_varF(var);
				m_Writer.write_setF(sp);
				return;

			case Opcodes.DLOAD:
				// 24, varD(var, v), set(R0, v);
				m_Writer.write_varD(var);
				m_Writer.write_setD(sp);
				return;

			case Opcodes.ALOAD:
				// 25, varO(var, v), set(R0, v);
				m_Writer.write_varO(var);
				m_Writer.write_setO(sp);
				return;

			case Opcodes.ISTORE:
				// 54, getI(R-1, v), setVarI(var, v);
				m_Writer.write_getI(sp - 1);
				m_Writer.write_setVarI(var);
				return;

			case Opcodes.LSTORE:
				// 55, getL(R-1, v), setVarL(var, v);
				m_Writer.write_getL(sp - 1);
				m_Writer.write_setVarL(var);
				return;

			case Opcodes.FSTORE:
				// 56, getF(R-1, v), setVarF(var, v)
				m_Writer.write_getF(sp - 1);
				m_Writer.write_setVarF(var);
				return;

			case Opcodes.DSTORE:
				// 57, getD(R-1, v), setVarD(var, v);
				m_Writer.write_getD(sp - 1);
				m_Writer.write_setVarD(var);
				return;

			case Opcodes.ASTORE:
				// 58, getO(R-1, v), setVarO(var, v);
				m_Writer.write_getO(sp - 1);
				m_Writer.write_setVarO(var);
				return;

			// The local holds the return address that a JSR pushed and a later store moved there.
			case Opcodes.RET:
				// 169, ret(var);
				m_Writer.write_ret(var);
				return;

			default:
				throw new RuntimeException("Unknown opcode " + opcode + " for VarInsnNode");
			}
		}

		case AbstractInsnNode.TYPE_INSN: {
			// /////////////////////////////////////////////////////////////////
			// TypeInsnNode
			// /////////////////////////////////////////////////////////////////
			TypeInsnNode type_insn = (TypeInsnNode) node;
			String desc = type_insn.desc;
			// Resolved for every type instruction from its descriptor; for ANEWARRAY this is the
			// element class.
			int classid = getClassID(desc);

			m_Writer.regAsExp(1);

			switch (opcode) {
			// The new reference goes to sp; the constructor call arrives later as a METHOD_INSN.
			case Opcodes.NEW: 
				// 187, newO(classID);
				m_Writer.write_newO(classid);
				m_Writer.write_setO(sp);
				return;
				
			case Opcodes.ANEWARRAY:
				// 189, newOArray(size of first dimension);
				{
					// For one dimension this returns {sp-1}, the register holding the count, and
					// the array then replaces that count.
					int[] dim_sizes = getArrayDimensionSizes(sp, 1);
					m_Writer.write_newOArray(dim_sizes[0]);
					m_Writer.write_setO(sp - 1);
				}
				return;

			case Opcodes.CHECKCAST:
				// 192, checkCast(classID, R-1);
				m_Writer.write_checkCast(classid, sp - 1);
				return;

			case Opcodes.INSTANCEOF:
				// 193, instanceOf(classID, R-1);
				m_Writer.write_instanceOf(classid, sp - 1);
				// The int result replaces the reference in sp-1.
				m_Writer.write_setI(sp - 1);
				return;

			default:
				throw new RuntimeException("Unknown opcode " + opcode + " for TypeInsnNode");
			}
		}

		case AbstractInsnNode.FIELD_INSN: {
			// /////////////////////////////////////////////////////////////////
			// FieldInsnNode
			// /////////////////////////////////////////////////////////////////
			FieldInsnNode field_insn = (FieldInsnNode) node;

			// Field access resolves three things: the value kind from the field descriptor, the
			// owner's class id, and a field key looked up by name in that class's scanner. The
			// kind picks one of nine typed calls; the narrow kinds T, B, C and S have their own
			// accessors but use int registers.
			String field_desc = field_insn.desc;
			int desc_type = getDescType(field_desc);

			String field_class = field_insn.owner;
			int classid = getClassID(field_class);

			String field_name = field_insn.name;
			int fieldkey = getFieldKey(classid, field_name);

			m_Writer.regAsExp(1);

			switch (opcode) {
			// Static reads push onto register sp.
			case Opcodes.GETSTATIC: {
				// 178
				switch (desc_type) {
				case VALUE_I: {
					// 1
					m_Writer.write_staticI(classid, fieldkey);
					m_Writer.write_setI(sp);
				}
					break;

				case VALUE_L: {
					// 2
					m_Writer.write_staticL(classid, fieldkey);
					m_Writer.write_setL(sp);
				}
					break;

				case VALUE_F: {
					// 3
					m_Writer.write_staticF(classid, fieldkey);
					m_Writer.write_setF(sp);
				}
					break;

				case VALUE_D: {
					// 4
					m_Writer.write_staticD(classid, fieldkey);
					m_Writer.write_setD(sp);
				}
					break;

				case VALUE_O: {
					// 5
					m_Writer.write_staticO(classid, fieldkey);
					m_Writer.write_setO(sp);
				}
					break;
					
				case VALUE_T: {
					// 6
					m_Writer.write_staticT(classid, fieldkey);
					m_Writer.write_setI(sp);
				}
					break;
					
				case VALUE_B: {
					// 7
					m_Writer.write_staticB(classid, fieldkey);
					m_Writer.write_setI(sp);
				}
					break;
					
				case VALUE_C: {
					// 8
					m_Writer.write_staticC(classid, fieldkey);
					m_Writer.write_setI(sp);
				}
					break;
					
				case VALUE_S: {
					// 9
					m_Writer.write_staticS(classid, fieldkey);
					m_Writer.write_setI(sp);
				}
					break;
				
				default: {
					throw new RuntimeException("Unknown desctype " + desc_type);
				}
				}
			}
				return;
				
			// The value to store is in the top register, sp-1.
			case Opcodes.PUTSTATIC: {
				// 179
				switch (desc_type) {
				case VALUE_I: {
					// 1
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setStaticI(classid, fieldkey);
				}
					break;
				case VALUE_L: {
					// 2
					m_Writer.write_getL(sp - 1);
					m_Writer.write_setStaticL(classid, fieldkey);
				}
					break;
				case VALUE_F: {
					// 3
					m_Writer.write_getF(sp - 1);
					m_Writer.write_setStaticF(classid, fieldkey);
				}
					break;
				case VALUE_D: {
					// 4
					m_Writer.write_getD(sp - 1);
					m_Writer.write_setStaticD(classid, fieldkey);
				}
					break;
				case VALUE_O: {
					// 5
					m_Writer.write_getO(sp - 1);
					m_Writer.write_setStaticO(classid, fieldkey);
				}
					break;
				case VALUE_T: {
					// 6
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setStaticT(classid, fieldkey);
				}
					break;
					
				case VALUE_B: {
					// 7
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setStaticB(classid, fieldkey);
				}
					break;
				case VALUE_C: {
					// 8
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setStaticC(classid, fieldkey);
				}
					break;
				case VALUE_S: {
					// 9
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setStaticS(classid, fieldkey);
				}
					break;
				default:
					throw new RuntimeException("Unknown desctype " + desc_type);
				}
			}
				return;

			// The object reference in sp-1 is replaced by the field value. Example: at sp = 2, a
			// field of R1 is read into R1.
			case Opcodes.GETFIELD: {
				// 180
				switch (desc_type) {
				case VALUE_I: {
					// 1
					m_Writer.write_fieldI(sp - 1, fieldkey);
					m_Writer.write_setI(sp - 1);
				}
					break;
				
				case VALUE_L: {
					// 2
					m_Writer.write_fieldL(sp - 1, fieldkey);
					m_Writer.write_setL(sp - 1);
				}
					break;
				
				case VALUE_F: {
					// 3
					m_Writer.write_fieldF(sp - 1, fieldkey);
					m_Writer.write_setF(sp - 1);
				}
					break;
				
				case VALUE_D: {
					// 4
					m_Writer.write_fieldD(sp - 1, fieldkey);
					m_Writer.write_setD(sp - 1);
				}
					break;
				
				case VALUE_O: {
					// 5
					m_Writer.write_fieldO(sp - 1, fieldkey);
					m_Writer.write_setO(sp - 1);
				}
					break;
				
				case VALUE_T: {
					// 6
					m_Writer.write_fieldT(sp - 1, fieldkey);
					m_Writer.write_setI(sp - 1);
				}
					break;
				
				case VALUE_B: {
					// 7
					m_Writer.write_fieldB(sp - 1, fieldkey);
					m_Writer.write_setI(sp - 1);
				}
					break;
				
				case VALUE_C: {
					// 8
					m_Writer.write_fieldC(sp - 1, fieldkey);
					m_Writer.write_setI(sp - 1);
				}
					break;
				
				case VALUE_S: {
					// 9
					m_Writer.write_fieldS(sp - 1, fieldkey);
					m_Writer.write_setI(sp - 1);
				}
					break;
				default:
					throw new RuntimeException("Unknown desctype " + desc_type);
				}
				
			}
				return;
				
			// The value is in sp-1 and the object in sp-2, the JVM order for a field store.
			case Opcodes.PUTFIELD: {
				// 181
				switch (desc_type) {
				case VALUE_I: {
					// 1
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setFieldI(sp - 2, fieldkey);
				}
					break;
				case VALUE_L: {
					// 2
					m_Writer.write_getL(sp - 1);
					m_Writer.write_setFieldL(sp - 2, fieldkey);
				}
					break;
				case VALUE_F: {
					// 3
					m_Writer.write_getF(sp - 1);
					m_Writer.write_setFieldF(sp - 2, fieldkey);
				}
					break;
				case VALUE_D: {
					// 4
					m_Writer.write_getD(sp - 1);
					m_Writer.write_setFieldD(sp - 2, fieldkey);
				}
					break;
					
				case VALUE_O: {
					// 5
					m_Writer.write_getO(sp - 1);
					m_Writer.write_setFieldO(sp - 2, fieldkey);
				}
					break;
					
				case VALUE_T: {
					// 6
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setFieldT(sp - 2, fieldkey);
				}
					break;
					
				case VALUE_B: {
					// 7
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setFieldB(sp - 2, fieldkey);
				}
					break;
					
				case VALUE_C: {
					// 8
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setFieldC(sp - 2, fieldkey);
				}
					break;
					
				case VALUE_S: {
					// 9
					m_Writer.write_getI(sp - 1);
					m_Writer.write_setFieldS(sp - 2, fieldkey);
				}
					break;
					
				default:
					throw new RuntimeException("Unknown desctype " + desc_type);
				}
			}
				return;

			default:
				throw new RuntimeException("Unknown opcode " + opcode + " for FieldInsnNode");
			}
		}

		// The call is resolved to a class id and a method key, and its argument count comes from
		// the resolved method's own descriptor. Arguments sit in the top argcount registers and
		// are handed over by index with setArg calls chosen by each slot's kind. The receiver, if
		// any, is in the register just below them.
		case AbstractInsnNode.METHOD_INSN: {
			// /////////////////////////////////////////////////////////////////
			// MethodInsnNode
			// /////////////////////////////////////////////////////////////////
			MethodInsnNode method_insn = (MethodInsnNode) node;

			String method_desc = method_insn.desc;
			String method_name = method_insn.name;
			String method_owner = method_insn.owner;

			m_Writer.regAsExp(1);

			int classid = getClassID(method_owner);
			int methodkey = getMethodKey(classid, method_name, method_desc);
			// Example: the descriptor (IJLjava/lang/String;)V gives 3 arguments. The long counts
			// once, matching one register per value.
			int argcount = getMethodArgCount(classid, methodkey);

			if (argcount > m_MaxArgCount) {
				m_MaxArgCount = argcount;
			}

			// Example: sp = 6 with 3 arguments gives sp_arg0 = 3, with arguments in R3, R4 and R5
			// and the receiver in R2.
			int sp_arg0 = sp - argcount;

			for (int arg = 0; arg < argcount; arg++) {
				int stype = getSType(
						frame, 
						sp_arg0 + arg
						);
				
				// Only the five kinds that getSType returns are handled; a slot of kind 0 gets no
				// setArg call.
				switch (stype) {
				case VALUE_I: {
					// arg, int
					m_Writer.write_setArgI(
							sp_arg0+arg,
							arg
							);
				}
					break;
					
				case VALUE_L: {
					// arg, long
					m_Writer.write_setArgL(
							sp_arg0+arg,
							arg
							);
				}
					break;
					
				case VALUE_F: {
					// arg, float
					m_Writer.write_setArgF(
							sp_arg0+arg,
							arg
							);
				}
					break;
					
				case VALUE_D: {
					// arg, double
					m_Writer.write_setArgD(
							sp_arg0+arg,
							arg
							);
				}
					break;
					
				case VALUE_O: {
					// arg, object
					m_Writer.write_setArgO(
							sp_arg0+arg,
							arg
							);
				}
					break;
				}
			}

			// For a static call there is no receiver, and sp_obj is not passed.
			int sp_obj = sp_arg0 - 1;
			
			switch (opcode) {
			// sp_obj is passed both as the receiver and as the last argument, which is the
			// register where the JVM stack holds the result after the call. A static call passes
			// sp_arg0 in that position for the same reason.
			case Opcodes.INVOKEVIRTUAL:
				// 182
				m_Writer.write_callVirtual(
						sp_obj,
						classid, 
						methodkey,
						sp_obj
						);
				return;
				
			case Opcodes.INVOKESPECIAL:
				// 183
				m_Writer.write_callNonVirtual(
						sp_obj,
						classid, 
						methodkey,
						sp_obj
						);
				return;
				
			case Opcodes.INVOKESTATIC:
				// 184
				m_Writer.write_callStatic(
						classid, 
						methodkey, 
						sp_arg0
						);
				return;

			// Interface calls also pass the interface key of the owner class.
			case Opcodes.INVOKEINTERFACE:
				// 185
				m_Writer.write_callInterface(
						sp_obj,
						classid, 
						getInterfaceKey(classid), 
						methodkey,
						sp_obj
						);
				
				return;

			// Writes no call, though the argument setup above has already been written.
			case Opcodes.INVOKEDYNAMIC:
				// 186
				return;

			default:
				throw new RuntimeException("Unknown opcode " + opcode + " for MethodInsnNode");
			}
		}

		case AbstractInsnNode.JUMP_INSN: {
			// /////////////////////////////////////////////////////////////////
			// JumpInsnNode
			// /////////////////////////////////////////////////////////////////
			JumpInsnNode jump_insn = (JumpInsnNode) node;
			LabelNode label_node = jump_insn.label;

			// getLabelPC gives 0 for a label not yet recorded, which is why visitEnd runs two
			// passes.
			int pc = getLabelPC(pass, label_node);

			m_Writer.regAsExp(1);

			switch (opcode) {
			// Single-operand branches test the int or reference in sp-1. Two-operand branches
			// compare sp-2 with sp-1, left operand first.
			case Opcodes.IFEQ:
				// 153
				m_Writer.write_ifEq(sp - 1, pc);
				return;
				
			case Opcodes.IFNE:
				// 154
				m_Writer.write_ifNe(sp - 1, pc);
				return;
				
			case Opcodes.IFLT:
				// 155
				m_Writer.write_ifLt(sp - 1, pc);
				return;
				
			case Opcodes.IFGE:
				// 156
				m_Writer.write_ifGe(sp - 1, pc);
				return;
				
			case Opcodes.IFGT:
				// 157
				m_Writer.write_ifGt(sp - 1, pc);
				return;
				
			case Opcodes.IFLE:
				// 158
				m_Writer.write_ifLe(sp - 1, pc);
				return;
				
			case Opcodes.IF_ICMPEQ:
				// 159
				m_Writer.write_ifEqI(sp - 2, sp - 1, pc);
				return;
				
			case Opcodes.IF_ICMPNE:
				// 160
				m_Writer.write_ifNeI(sp - 2, sp - 1, pc);
				return;
				
			case Opcodes.IF_ICMPLT:
				// 161
				m_Writer.write_ifLtI(sp - 2, sp - 1, pc);
				return;
				
			case Opcodes.IF_ICMPGE:
				// 162
				m_Writer.write_ifGeI(sp - 2, sp - 1, pc);
				return;
				
			case Opcodes.IF_ICMPGT:
				// 163
				m_Writer.write_ifGtI(sp - 2, sp - 1, pc);
				return;
				
			case Opcodes.IF_ICMPLE:
				// 164
				m_Writer.write_ifLeI(sp - 2, sp - 1, pc);
				return;
				
			case Opcodes.IF_ACMPEQ:
				// 165
				m_Writer.write_ifEqO(sp - 2, sp - 1, pc);
				return;
				
			case Opcodes.IF_ACMPNE:
				// 166
				m_Writer.write_ifNeO(sp - 2, sp - 1, pc);
				return;

			case Opcodes.JSR: {
				// 168
				int returnpc = m_Writer.getPC() + 4;
				m_Writer.write_jsr(sp, pc, returnpc);
			}
				return;

			case Opcodes.IFNULL:
				// 198
				m_Writer.write_ifNull(sp - 1, pc);
				return;
				
			case Opcodes.IFNONNULL:
				// 199
				m_Writer.write_ifNotNull(sp - 1, pc);
				return;
				
			case Opcodes.GOTO:
				// 167
				m_Writer.write_gotoP(pc);
				return;

			default:
				throw new RuntimeException("Unknown opcode " + opcode + " for JumpInsnNode");
			}
		}

		case AbstractInsnNode.LABEL: {
			// /////////////////////////////////////////////////////////////////
			// LabelNode
			// /////////////////////////////////////////////////////////////////

			LabelNode label_node = (LabelNode) node;

			// Records where the next instruction will start. This also runs for unreachable
			// labels, because scanNode lets labels through without a frame, so every label gets a
			// PC in both passes.
			int pc = m_Writer.getPC();
			setLabelPC(pass, label_node, pc);
		}
			return;

		case AbstractInsnNode.LDC_INSN: {
			// /////////////////////////////////////////////////////////////////
			// LdcInsnNode
			// /////////////////////////////////////////////////////////////////
			if (opcode != Opcodes.LDC) {
				throw new RuntimeException("Unknown opcode " + opcode + " for LdcInsnNode");
			}
			
			// Int constants are written inline; float, long, double and string constants go into
			// the class constant table and are referenced by key. Each branch ends with break,
			// which leaves the outer switch and the method, so any other constant kind reaches the
			// throw.
			m_Writer.regAsExp(1);
			LdcInsnNode ldc_insn = (LdcInsnNode) node;
			Object cst = ldc_insn.cst;

			if (cst instanceof Integer) {
				Integer ival = (Integer) cst;
				
				m_Writer.write_literalI(ival);
				m_Writer.write_setI(sp);
				break;
				
			} else if (cst instanceof Float) {
				Float fval = (Float) cst;
				
				m_Writer.write_constF(addConstantFloat(fval));
				m_Writer.write_setF(sp);
				break;
				
			} else if (cst instanceof Long) {
				Long lval = (Long) cst;
				
				m_Writer.write_constL(addConstantLong(lval));
				m_Writer.write_setL(sp);
				break;
				
			} else if (cst instanceof Double) {
				Double dval = (Double) cst;
				
				m_Writer.write_constD(addConstantDouble(dval));
				m_Writer.write_setD(sp);
				break;
				
			} else if (cst instanceof String) {
				String sval = (String) cst;
				{
					int kid = addConstantString(sval);
					m_Writer.write_constO(kid);
					m_Writer.write_setO(sp);
				}
				break;
			}
			
			throw new RuntimeException("Unknown opcode " + opcode + " for LdcInsnNode");
		}

		case AbstractInsnNode.IINC_INSN: {
			// /////////////////////////////////////////////////////////////////
			// IincInsnNode
			// /////////////////////////////////////////////////////////////////
			if (opcode != Opcodes.IINC) {
				throw new RuntimeException("Unknown opcode " + opcode + " for IincInsnNode");
			}
			
			// IINC changes the local directly and leaves the stack alone, so no register is read
			// or set.
			m_Writer.regAsExp(1);
			IincInsnNode iinc_insn = (IincInsnNode) node;
			
			int var = iinc_insn.var;
			int inc = iinc_insn.incr;
			
			// 132, incI(var, inc)
			m_Writer.write_incI(
					var, 
					inc);
		}
			return;

		case AbstractInsnNode.TABLESWITCH_INSN: {
			// /////////////////////////////////////////////////////////////////
			// TableSwitchInsn
			// /////////////////////////////////////////////////////////////////
			if (opcode != Opcodes.TABLESWITCH) {
				throw new RuntimeException("Unknown opcode " + opcode + " for TableSwitchInsn");
			}
			
			m_Writer.regAsExp(1);
			TableSwitchInsnNode tableswitch_insn = (TableSwitchInsnNode) node;
			
			LabelNode dflt = tableswitch_insn.dflt;
			List labels = tableswitch_insn.labels;
			int max = tableswitch_insn.max;
			int min = tableswitch_insn.min;

			// 170, tableswitch(R-1, ...)
			int defaultpc = getLabelPC(pass, dflt);
			// ASM gives one label per key from min to max in order, so casepc[i] is the target for
			// key min + i, and the key itself is in sp-1. Example: min = 3, max = 5 gives three
			// PCs, for keys 3, 4 and 5.
			int[] casepc = new int[labels.size()];
			
			for (int i = 0; i < labels.size(); i++) {
				casepc[i] = getLabelPC(pass, (LabelNode) labels.get(i));
			}
			
			m_Writer.write_tableSwitch(
					min,
					max,
					defaultpc,
					sp - 1,
					casepc);
		}
			return;

		case AbstractInsnNode.LOOKUPSWITCH_INSN: {
			// /////////////////////////////////////////////////////////////////
			// LookupSwitchNode
			// /////////////////////////////////////////////////////////////////
			if (opcode != Opcodes.LOOKUPSWITCH) {
				throw new RuntimeException("Unknown opcode " + opcode + " for LookupSwitchNode");
			}
			
			m_Writer.regAsExp(1);
			LookupSwitchInsnNode lookup_switch_insn = (LookupSwitchInsnNode) node;
			
			LabelNode dflt = lookup_switch_insn.dflt;
			List keys = lookup_switch_insn.keys;
			List labels = lookup_switch_insn.labels;

			int defaultpc = getLabelPC(pass, dflt);
			// keys and labels are parallel lists, so cases[i] jumps to casepc[i]; the keys are
			// unboxed from Integer.
			int casecount = keys.size();
			
			int[] cases = new int[casecount];
			int[] casepc = new int[casecount];
			
			for (int i = 0; i < casecount; i++) {
				cases[i] = (Integer) keys.get(i);
				casepc[i] = getLabelPC(pass, (LabelNode) labels.get(i));
			}

			// 171, lookupswitch(R- 1, ...)
			m_Writer.write_lookupSwitch(
					defaultpc,
					sp - 1,
					casecount,
					cases,
					casepc);
		}
			return;

		case AbstractInsnNode.MULTIANEWARRAY_INSN: {
			// /////////////////////////////////////////////////////////////////
			// MultiANewArrayInsnNode
			// /////////////////////////////////////////////////////////////////
			if (opcode != Opcodes.MULTIANEWARRAY) {
				throw new RuntimeException("Unknown opcode " + opcode + " for MultiANewArrayInsnNode");
			}
			
			m_Writer.regAsExp(1);
			MultiANewArrayInsnNode multianew_insn = (MultiANewArrayInsnNode) node;
			
			String array_desc = multianew_insn.desc;
			int dims = multianew_insn.dims;

			// The value id comes from the innermost element type of the descriptor. The counts are
			// the top dims registers, first dimension deepest, and the array replaces the first
			// count. Example: dims = 2 at sp = 7 gives counts in R5 and R6 and the array in R5.
			int value_id = getArrayElementValueType(array_desc);
			int[] dim_sizes = getArrayDimensionSizes(sp, dims);
			
			// 197
			m_Writer.write_newMArray(
					value_id,
					dims,
					dim_sizes);
			m_Writer.write_setO(sp - dims);
		}
			return;

		// Frame and line nodes write nothing and do not move the PC.
		case AbstractInsnNode.FRAME: {
			// /////////////////////////////////////////////////////////////////
			// FRAME
			// /////////////////////////////////////////////////////////////////
		}
			return;

		case AbstractInsnNode.LINE:
			// line numbers are ignored
			break;

		default:
			throw new RuntimeException("Unknown nodetype " + nodetype + " for AbstractInsnNode");
		}
	}

	/**
	 * Entries are keyed by the label itself. The pass argument is not consulted, and both passes
	 * write to the same map.
	 */
	private void setLabelPC(int pass, LabelNode label_node, int mochapc) {
		setLabelPC(pass, label_node.getLabel(), mochapc);
	}
	/**
	 * Boxes the PC; a later call for the same label replaces the entry.
	 */
	private void setLabelPC(int pass, Label label, int mochapc) {
		m_LabelPCs.put(
				label, 
				new Integer(mochapc)
				);
	}

	/**
	 * Looks up by the label's ASM Label, the same key that setLabelPC uses.
	 */
	private int getLabelPC(int pass, LabelNode label_node) {
		return getLabelPC(pass, label_node.getLabel());
	}
	
	/**
	 * A label with no entry gives 0, which is the target forward jumps get in pass 0. The pass
	 * argument is not consulted.
	 */
	private int getLabelPC(int pass, Label label) {
		Integer mochapc = (Integer) m_LabelPCs.get(label);
		if (mochapc != null) {
			return mochapc.intValue();
		}
		return 0;
	}

	/**
	 * Classifies the analyzer value at stack index sp. BasicInterpreter reports boolean, byte,
	 * char and short as int, so they come back as VALUE_I; arrays and objects are VALUE_O; any
	 * other sort gives 0. The index counts values, so a long is a single entry.
	 */
	private int getSType(Frame frame, int sp) {
		
		BasicValue basic_value = (BasicValue) frame.getStack(sp);
		int sort = basic_value.getType().getSort();
		
		if (sort == Type.INT) {
			// 1
			return VALUE_I;
		} else if (sort == Type.LONG) {
			// 2
			return VALUE_L;
		} else if (sort == Type.FLOAT) {
			// 3
			return VALUE_F;
		} else if (sort == Type.DOUBLE) {
			// 4
			return VALUE_D;
		}
		
		if (sort == Type.ARRAY || sort == Type.OBJECT) {
			// 5
			return VALUE_O;
		}
		
		// /////////////////////////////////
		// nothing
		// /////////////////////////////////
		return 0;
	}
	
	/**
	 * Maps the type id of a field descriptor to VALUE_I..VALUE_S; arrays and classes are VALUE_O.
	 */
	private int getDescType(String desc) {
		MType mtype = m_ClassImporter.m_ApplicationImporter.getType(desc);
		// Example: id 5 maps to VALUE_I and id 1 to VALUE_T. Id 0 gives 0, which the field
		// switches reject. A non-array id from 9 to 15 is past the nine-entry table and throws
		// ArrayIndexOutOfBoundsException.
		if (mtype.m_ArrayDimension > 0 || mtype.m_ID >= 16) {
			return VALUE_O;
		}
		// indexed by type id: void, boolean, char, byte, short, int, float, long, double
		return new int[] { 0, VALUE_T, VALUE_C, VALUE_B, VALUE_S, VALUE_I, VALUE_F, VALUE_L, VALUE_D }[mtype.m_ID];
	}

	/**
	 * Copies register sp_src to sp_target, choosing the typed get and set from the frame's kind
	 * for sp_src, so sp_src must lie inside the frame's stack.
	 */
	private void copySP(Frame frame, int sp_src, int sp_target) {
		copySP(getSType(frame, sp_src), sp_src, sp_target);
	}

	/**
	 * Copies with a given kind code, for a source slot whose kind the frame does not record.
	 */
	private void copySP(int stype, int sp_src, int sp_target) {
		// Kind 0 writes nothing, not even the regAsExp call.
		switch(stype){
		case VALUE_I:
			m_Writer.regAsExp(1);
			m_Writer.write_getI(sp_src);
			m_Writer.write_setI(sp_target);
			break;
			
		case VALUE_L:
			m_Writer.regAsExp(1);
			m_Writer.write_getL(sp_src);
			m_Writer.write_setL(sp_target);
			break;
			
		case VALUE_F:
			m_Writer.regAsExp(1);
			m_Writer.write_getF(sp_src);
			m_Writer.write_setF(sp_target);
			break;
			
		case VALUE_D:
			m_Writer.regAsExp(1);
			m_Writer.write_getD(sp_src);
			m_Writer.write_setD(sp_target);
			break;
			
		case VALUE_O:
			m_Writer.regAsExp(1);
			m_Writer.write_getO(sp_src);
			m_Writer.write_setO(sp_target);
			break;
		}
	}

	/**
	 * Class ids come from the application importer; field and method keys come from the
	 * JClassScanner it holds for that class id.
	 */
	private int getClassID(String classname) {
		return m_ClassImporter.m_ApplicationImporter.getClassID(classname);
	}

	private int getFieldKey(int classid, String fieldname) {
		JClassScanner class_scanner = m_ClassImporter.m_ApplicationImporter.getClassScannerByID(classid);
		return class_scanner.getFieldKey(fieldname);
	}

	private int getMethodKey(int classid, String methodname, String methoddesc) {
		JClassScanner class_scanner = m_ClassImporter.m_ApplicationImporter.getClassScannerByID(classid);
		return class_scanner.getMethodKey(methodname, methoddesc);
	}

	/**
	 * Counts the arguments in the resolved method scanner's descriptor; the receiver is not
	 * included.
	 */
	private int getMethodArgCount(int classid, int methodkey) {
		JClassScanner class_scanner = m_ClassImporter.m_ApplicationImporter.getClassScannerByID(classid);
		JMethodScanner method_scanner = class_scanner.getMethodScannerByMethodKey(methodkey);
		Type[] args = Type.getArgumentTypes(method_scanner.m_Desc);
		return args.length;
	}

	private int getInterfaceKey(int classid) {
		return m_ClassImporter.m_ApplicationImporter.getInteraceKey(classid);
	}

	private int getArrayElementValueType(String desc) {
		Type array_type = Type.getType(desc);
		Type elem_type = array_type.getElementType();

		// the ASM sort of the element type is used as the value id
		switch (elem_type.getSort()) {

		case Type.BOOLEAN:
			return 1;

		case Type.CHAR:
			return 2;

		case Type.BYTE:
			return 3;

		case Type.SHORT:
			return 4;

		case Type.INT:
			return 5;

		case Type.FLOAT:
			return 6;

		case Type.LONG:
			return 7;

		case Type.DOUBLE:
			return 8;

		case Type.ARRAY:
			return 9;

		case Type.OBJECT:
			return 10;
		}

		// default to the object sort
		return 10;
	}

	/**
	 * The sizes are the top dims stack slots, the first dimension deepest.
	 */
	private int[] getArrayDimensionSizes(int sp, int dims) {
		// Returns register numbers, not sizes. Example: sp = 7 and dims = 3 give {4, 5, 6}.
		int[] sizes = new int[dims];
		for (int i = 0; i < dims; i++) {
			sizes[i] = sp - dims + i;
		}
		return sizes;
	}

	/**
	 * True for long and double, the JVM category-2 values that decide which DUP form applies. In
	 * the analyzer stack each is still a single entry.
	 */
	private boolean isType2(Frame frame, int sp) {
		int t = getSType(frame, sp);
		return t == VALUE_L || t == VALUE_D;
	}

	/**
	 * Each of these helpers adds the value to the class constant table and returns the key that
	 * the const instructions take.
	 */
	private int addConstantString(String s) {
		return m_ClassImporter.getConstantKey(m_ClassImporter.addStringConstant(s));
	}

	private int addConstantFloat(float f) {
		return m_ClassImporter.getConstantKey(m_ClassImporter.addFloatConstant(f));
	}

	private int addConstantLong(long l) {
		return m_ClassImporter.getConstantKey(m_ClassImporter.addLongConstant(l));
	}

	private int addConstantDouble(double d) {
		return m_ClassImporter.getConstantKey(m_ClassImporter.addDoubleConstant(d));
	}
}
