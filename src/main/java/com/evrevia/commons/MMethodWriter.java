/*
 * Builds the encoded instruction stream of one method: each write_ method appends an opcode word,
 * then its operand words, to an in-memory byte buffer, and each word is one int turned into four
 * bytes by OTypeCoder. After the words are appended, the same method passes the call, with the
 * same arguments, to each entry of m_MethodReaders through the matching on_ method, in array
 * order, so those readers see the instructions in the order they are produced. getPC turns the
 * current byte count into a word index that callers can use as a jump target, and toBytes returns
 * everything written so far. Operands are written as given, with no range or consistency checks.
 */
package com.evrevia.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The opcode constants passed as the first word of each instruction (I2L, addI, tableSwitch and so
 * on) are not declared here, so they are inherited from MDefine; no method here resets the stream,
 * so one instance accumulates one growing sequence.
 */
public class MMethodWriter extends MDefine{
	/**
	 * m_PC is assigned only inside getPC, so it holds the position from the last getPC call, not
	 * the live position; reading the field directly after later writes gives a stale value.
	 */
	int m_ICode,m_PC;
	/**
	 * Set only through regAsExp; none of the write methods in this class read it, so it has no
	 * effect on the encoded bytes.
	 */
	int m_regAsExp;
	/**
	 * Listeners notified after each instruction is encoded; while this is null the loops are
	 * skipped and only bytes are produced. No method here assigns it, so it is set from outside
	 * this code, by a subclass or another class in the package, since the field is
	 * package-private. A null entry throws NullPointerException in the loop, after that
	 * instruction's words are already in m_Output.
	 */
	MMethodReader[] m_MethodReaders;
	
	/**
	 * Receives every encoded word; because each word is written as the whole four-byte m_Buf, its
	 * size is always a multiple of 4, which getPC relies on.
	 */
	ByteArrayOutputStream m_Output;
	/**
	 * Scratch space for one word, reused for every operand: each value is encoded into it and
	 * written out before the next value overwrites it.
	 */
	byte[] m_Buf = new byte[4];
	
	public MMethodWriter(){
		// The stream starts empty, so getPC returns 0 before the first instruction and the first
		// instruction written sits at word 0.
		m_Output = new ByteArrayOutputStream();
	}
	
	/**
	 * The index of the next word, which is the PC MMethodReader gives the next instruction.
	 */
	public int getPC(){
		// Integer division of bytes by four gives the word count. Example: write_literalI (opcode
		// plus literal, 8 bytes) followed by write_addI (opcode plus two positions, 12 bytes)
		// leaves 20 bytes, so this returns 5, the word where the next instruction will start.
		m_PC = m_Output.size() / 4;
		return m_PC;
	}
	
	public byte[] toBytes(){
		try {
			// flush on a ByteArrayOutputStream does nothing, but it is declared through
			// OutputStream to throw IOException, which is why the try block is needed.
			m_Output.flush();
			// toByteArray returns a fresh copy of the buffer and leaves the stream intact, so
			// later writes keep appending and a second toBytes call returns the earlier bytes plus
			// the new ones.
			return m_Output.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// The checked exception is wrapped as unchecked after being printed, so callers of
			// toBytes need no throws clause.
			throw new RuntimeException(e);
		}
	}
	
	public void regAsExp(int rexp){
		// Only stores the value; nothing in this class reads m_regAsExp back when encoding.
		if(m_regAsExp != rexp)m_regAsExp = rexp;
	}
	
	
	/**
	 * Single-word form, used by the instructions that take no operand (write_literalNull and
	 * write_returnV), so such an instruction advances getPC by exactly 1.
	 */
	protected void write(int code){
		try {
			// OTypeCoder fills m_Buf starting at index 0; the byte order inside the word is
			// whatever that encoder produces, and every word in the stream uses the same encoder.
			OTypeCoder.toBytes(code, m_Buf,0);
			// Writes all four bytes of m_Buf, so one int always costs exactly four bytes
			// regardless of its value, including 0 or negative numbers.
			m_Output.write(m_Buf);
		} catch (IOException e) {
			// Writing to an in-memory ByteArrayOutputStream through write(byte[]) is declared via
			// OutputStream to throw IOException, so it must be caught; it is printed and rethrown
			// unchecked so the write_ methods need no throws clause.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Two-word form: opcode then one operand, used by the conversions, loads, single-operand
	 * arithmetic, returns and most other one-argument instructions below, which therefore advance
	 * getPC by 2.
	 */
	protected void write(int code,int op1){
		try {
			OTypeCoder.toBytes(code, m_Buf,0);
			m_Output.write(m_Buf);
			// m_Buf can be overwritten here because the opcode's four bytes were already copied
			// into m_Output by the previous write.
			OTypeCoder.toBytes(op1, m_Buf,0);
			m_Output.write(m_Buf);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Three-word form: opcode then two operands in argument order, used by binary arithmetic,
	 * element, static, field and argument instructions, and by the single-value conditional jumps.
	 */
	protected void write(int code,int op1,int op2){
		try {
			OTypeCoder.toBytes(code, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op1, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op2, m_Buf,0);
			m_Output.write(m_Buf);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Four-word form: used by the two-value conditional jumps, jsr and callStatic, so each of
	 * those advances getPC by 4.
	 */
	protected void write(int code,int op1,int op2,int op3){
		try {
			OTypeCoder.toBytes(code, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op1, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op2, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op3, m_Buf,0);
			m_Output.write(m_Buf);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Five-word form: used by the virtual, non-virtual and dynamic calls with their X variants,
	 * whose four operands follow the opcode in parameter order.
	 */
	protected void write(int code,int op1,int op2,int op3,int op4){
		try {
			OTypeCoder.toBytes(code, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op1, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op2, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op3, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op4, m_Buf,0);
			m_Output.write(m_Buf);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Six-word form: used only by write_callInterface and write_callInterfaceX, the instructions
	 * here with five fixed operands.
	 */
	protected void write(int code,int op1,int op2,int op3,int op4,int op5){
		try {
			OTypeCoder.toBytes(code, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op1, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op2, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op3, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op4, m_Buf,0);
			m_Output.write(m_Buf);
			OTypeCoder.toBytes(op5, m_Buf,0);
			m_Output.write(m_Buf);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Variable-length form: opcode, then every element of ops in index order; the number of words
	 * is 1 plus ops.length, and no length word is added, so any count must already be among the
	 * ops.
	 */
	protected void write(int code,int[] ops){
		try {
			OTypeCoder.toBytes(code, m_Buf, 0);
			m_Output.write(m_Buf);
			
			// With an empty array only the opcode word is written and getPC advances by 1.
			for(int i=0;i<ops.length;i++){
				OTypeCoder.toBytes(ops[i],m_Buf,0);
				m_Output.write(m_Buf);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * convert a int to long
	 * @param sp The stack position of int
	 */
	public void write_I2L(int sp){
		// Emits two words, I2L then the stack position; for example write_I2L(3) appends the
		// opcode word followed by the word 3, moving getPC forward by 2.
		write(I2L,sp);
		
		// Readers are notified only after the words are in m_Output, so a reader that calls getPC
		// inside on_I2L gets the position just after this instruction, not its start.
		if(m_MethodReaders != null) {
			// Readers run in array order, and each receives the same sp that was encoded, so a
			// reader can rebuild the instruction without decoding the bytes.
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_I2L(sp);
		}
	}
	
	/**
	 * convert a int to float
	 * @param sp The stack position of int
	 */
	public void write_I2F(int sp){
		// Same two-word layout as write_I2L; only the opcode differs, so the conversions are told
		// apart by their first word or by which on_ method fires, not by operand count.
		write(I2F,sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_I2F(sp);
		}
	}

	/**
	 * convert a int to double
	 * @param sp The stack position of int
	 */
	public void write_I2D(int sp){
		write(I2D, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_I2D(sp);
		}
	}

	/**
	 * convert a long to int
	 * @param sp The stack position of long
	 */
	public void write_L2I(int sp){
		// The narrowing and widening conversions all take one stack position and convert in place
		// as far as the encoding shows: no result position is written, so the instruction stays
		// two words.
		write(L2I, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_L2I(sp);
		}
	}
	/**
	 * convert a long to float
	 * @param sp The stack position of long
	 */
	public void write_L2F(int sp){
		write(L2F, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_L2F(sp);
		}
	}

	/**
	 * convert a long to double
	 * @param sp The stack position of long
	 */
	public void write_L2D(int sp){
		write(L2D, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_L2D(sp);
		}
	}

	/**
	 * convert a float to int
	 * @param sp The stack position of float
	 */
	public void write_F2I(int sp){
		write(F2I, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_F2I(sp);
		}
	}

	/**
	 * convert a float to long
	 * @param sp The stack position of float
	 */
	public void write_F2L(int sp){
		write(F2L, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_F2L(sp);
		}
	}

	/**
	 * convert a float to double
	 * @param sp The stack position of float
	 */
	public void write_F2D(int sp){
		write(F2D, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_F2D(sp);
		}
	}
	
	/**
	 * convert a double to int
	 * @param sp The stack position of double
	 */
	public void write_D2I(int sp){
		write(D2I, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_D2I(sp);
		}
	}
	
	/**
	 * convert a double to long
	 * @param sp The stack position of double
	 */
	public void write_D2L(int sp){
		write(D2L, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_D2L(sp);
		}
	}

	/**
	 * convert a double to float
	 * @param sp The stack position of double
	 */
	public void write_D2F(int sp){
		write(D2F, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_D2F(sp);
		}
	}

	
	/**
	 * Like the other conversions, this takes one stack position and emits two words; it has no
	 * javadoc, but the operand is the same sp convention used throughout.
	 */
	public void write_I2B(int sp){
		write(I2B, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_I2B(sp);
		}
	}

	public void write_I2C(int sp){
		write(I2C, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_I2C(sp);
		}
	}

	public void write_I2S(int sp){
		write(I2S, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_I2S(sp);
		}
	}
	
	/**
	 * load a "null" value to stack
	 */
	public void write_literalNull(){
		// The only load here with no operand, so it is a single word and getPC grows by 1;
		// on_literalNull is called with no arguments.
		write(literalNull);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_literalNull();
		}
	}

	/**
	 * load a integer literal to stack
	 * @param literal the interger value
	 */
	public void write_literalI(int literal){
		// The literal value itself is the operand word, not an index, so any int, negative ones
		// included, fits in this two-word instruction; for example write_literalI(-1) appends the
		// opcode and the word -1.
		write(literalI, literal);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_literalI(literal);
		}
	}

	/**
	 * loads a const integer reference to stack
	 * @param k_idx The index of const value
	 */
	public void write_constI(int k_idx){
		// Unlike write_literalI, the operand is an index into a constant table, so the stream
		// carries a reference and the value itself is stored elsewhere.
		write(constI, k_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_constI(k_idx);
		}
	}
	
	/**
	 * loads a const long reference to stack
	 * @param k_idx The index of const value
	 */
	public void write_constL(int k_idx){
		// A long constant cannot fit in one 32-bit word, which is why only its int index is
		// encoded; the instruction stays two words just like constI.
		write(constL, k_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_constL(k_idx);
		}
	}

	/**
	 * loads a const float reference to stack
	 * @param k_idx The index of const value
	 */
	public void write_constF(int k_idx){
		// Same index-based two-word layout as the other const loads; the F suffix selects the
		// opcode only, as the operand is still an int index.
		write(constF, k_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_constF(k_idx);
		}
	}

	/**
	 * loads a const double reference to stack
	 * @param k_idx The index of const value
	 */
	public void write_constD(int k_idx){
		write(constD, k_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_constD(k_idx);
		}
	}

	/**
	 * loads a const object reference to stack
	 * @param k_idx The index of const value
	 */
	public void write_constO(int k_idx){
		// Object constants are also referenced by index, so the operand word is an int no matter
		// what kind of object it names.
		write(constO, k_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_constO(k_idx);
		}
	}

	/**
	 * loads a int var to stack
	 * @param v_idx The index of var field
	 */
	public void write_varI(int v_idx){
		// The operand is a variable index, a different numbering from the stack positions taken by
		// conversions and arithmetic; mixing them up would still encode without error.
		write(varI, v_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_varI(v_idx);
		}
	}
	/**
	 * loads a long var to stack
	 * @param v_idx The index of var field
	 */
	public void write_varL(int v_idx){
		// Long variables use the same single index word as int variables; nothing in the encoding
		// reserves a second slot for the wider type.
		write(varL, v_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_varL(v_idx);
		}
	}

	/**
	 * loads a float var to stack
	 * @param v_idx The index of var field
	 */
	public void write_varF(int v_idx){
		write(varF, v_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_varF(v_idx);
		}
	}
	
	/**
	 * loads a double var to stack
	 * @param v_idx The index of var field
	 */
	public void write_varD(int v_idx){
		write(varD, v_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_varD(v_idx);
		}
	}

	/**
	 * loads a object var to stack
	 * @param v_idx The index of var field
	 */
	public void write_varO(int v_idx){
		write(varO, v_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_varO(v_idx);
		}		
	}
	
	/**
	 * get a int value from class on stack
	 * @param sp the stack position of the class instance reference
	 */
	public void write_getI(int sp){
		// Encodes one stack position holding the instance reference; the field to read is not
		// among the words, which separates this from write_fieldI with its explicit key.
		write(getI, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_getI(sp);
		}		
	}

	/**
	 * get a long value from class on stack
	 * @param sp the stack position of the class instance reference
	 */
	public void write_getL(int sp){
		write(getL, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_getL(sp);
		}		
	}
	
	/**
	 * get a float value from class on stack
	 * @param sp the stack position of the class instance reference
	 */
	public void write_getF(int sp){
		write(getF, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_getF(sp);
		}		
	}
	
	/**
	 * get a double value from class on stack
	 * @param sp the stack position of the class instance reference
	 */
	public void write_getD(int sp){
		write(getD, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_getD(sp);
		}		
	}

	/**
	 * get a object value from class on stack
	 * @param sp the stack position of the class instance reference
	 */
	public void write_getO(int sp){
		write(getO, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_getO(sp);
		}		
	}

	
	/**
	 * Three words in parameter order: opcode, sp_val1, sp_val2; for example write_addI(0, 1)
	 * appends addI, 0, 1 and moves getPC forward by 3.
	 */
	public void write_addI(int sp_val1,int sp_val2){
		write(addI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_addI(sp_val1, sp_val2);
		}		

	}

	public void write_addL(int sp_val1,int sp_val2){
		write(addL, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_addL(sp_val1, sp_val2);
		}		

	}
	
	public void write_addF(int sp_val1,int sp_val2){
		write(addF, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_addF(sp_val1, sp_val2);
		}		
	}
	
	public void write_addD(int sp_val1,int sp_val2){
		write(addD, sp_val1, sp_val2);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_addD(sp_val1, sp_val2);
		}		
	}
	
	
	/**
	 * Operand order is kept exactly as passed, which matters for subtraction: write_subI(2, 5) and
	 * write_subI(5, 2) encode different word sequences.
	 */
	public void write_subI(int sp_val1,int sp_val2){
		write(subI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_subI(sp_val1, sp_val2);
		}		

	}

	public void write_subL(int sp_val1,int sp_val2){
		write(subL, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_subL(sp_val1, sp_val2);
		}
	}

	public void write_subF(int sp_val1,int sp_val2){
		write(subF, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_subF(sp_val1, sp_val2);
		}
	}
	
	public void write_subD(int sp_val1,int sp_val2){
		write(subD, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_subD(sp_val1, sp_val2);
		}
	}
	
	
	
	/**
	 * Same three-word layout as addI; multiplication operands are encoded in the order given even
	 * though swapping them would not change the product.
	 */
	public void write_mulI(int sp_val1,int sp_val2){
		write(mulI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_mulI(sp_val1, sp_val2);
		}		


	}

	public void write_mulL(int sp_val1,int sp_val2){
		write(mulL, sp_val1, sp_val2);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_mulL(sp_val1, sp_val2);
		}
	}


	public void write_mulF(int sp_val1,int sp_val2){
		write(mulF, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_mulF(sp_val1, sp_val2);
		}		
	}

	public void write_mulD(int sp_val1,int sp_val2){
		write(mulD, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_mulD(sp_val1, sp_val2);
		}		
	}

	/**
	 * As with subtraction, sp_val1 and sp_val2 are written in order, so swapping the dividend and
	 * divisor positions changes the encoding.
	 */
	public void write_divI(int sp_val1,int sp_val2){
		write(divI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_divI(sp_val1, sp_val2);
		}		
	}
	
	public void write_divL(int sp_val1,int sp_val2){
		write(divL, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_divL(sp_val1, sp_val2);
		}		
	}
	
	public void write_divF(int sp_val1,int sp_val2){
		write(divF, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_divF(sp_val1, sp_val2);
		}		
	}
	
	public void write_divD(int sp_val1,int sp_val2){
		write(divD, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_divD(sp_val1, sp_val2);
		}		
	}
	
	
	/**
	 * Remainder takes the same two ordered positions as division and encodes to three words.
	 */
	public void write_remI(int sp_val1,int sp_val2){
		write(remI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_remI(sp_val1, sp_val2);
		}		
	}
	
	public void write_remL(int sp_val1,int sp_val2){
		write(remL, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_remL(sp_val1, sp_val2);
		}		
	}
	
	public void write_remF(int sp_val1,int sp_val2){
		write(remF, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_remF(sp_val1, sp_val2);
		}		
	}
	
	public void write_remD(int sp_val1,int sp_val2){
		write(remD, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_remD(sp_val1, sp_val2);
		}		
	}
	
	
	/**
	 * Negation takes a single stack position, so it uses the two-word form instead of the
	 * three-word arithmetic layout.
	 */
	public void write_negI(int sp){
		write(negI, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_negI(sp);
		}		
	}
	
	public void write_negL(int sp){
		write(negL, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_negL(sp);
		}		
	}
	
	public void write_negF(int sp){
		write(negF, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_negF(sp);
		}		
	}
	
	public void write_negD(int sp){
		write(negD, sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_negD(sp);
		}		
	}
	
	
	/**
	 * The shift instructions use the same ordered three-word layout as arithmetic; the two
	 * positions are written as given, with no check on which holds the shift count.
	 */
	public void write_shlI(int sp_val1,int sp_val2){
		write(shlI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_shlI(sp_val1, sp_val2);
		}		
	}
	
	public void write_shlL(int sp_val1,int sp_val2){
		write(shlL, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_shlL(sp_val1, sp_val2);
		}		
	}
	
	public void write_shrI(int sp_val1,int sp_val2){
		write(shrI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_shrI(sp_val1, sp_val2);
		}		
	}
	
	public void write_shrL(int sp_val1,int sp_val2){
		write(shrL, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_shrL(sp_val1, sp_val2);
		}		
	}
	
	
	/**
	 * Unsigned right shift differs from write_shrI only in its opcode word; both operands are
	 * encoded identically.
	 */
	public void write_ushrI(int sp_val1,int sp_val2){
		write(ushrI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ushrI(sp_val1, sp_val2);
		}		
	}
	
	public void write_ushrL(int sp_val1,int sp_val2){
		write(ushrL, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ushrL(sp_val1, sp_val2);
		}		
	}
	
	
	/**
	 * The bitwise operations keep the three-word, ordered-operand layout of the arithmetic group.
	 */
	public void write_andI(int sp_val1,int sp_val2){
		write(andI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_andI(sp_val1, sp_val2);
		}		
	}
	
	public void write_andL(int sp_val1,int sp_val2){
		write(andL, sp_val1, sp_val2);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_andL(sp_val1, sp_val2);
		}		
	}
	
	
	public void write_orI(int sp_val1,int sp_val2){
		write(orI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_orI(sp_val1, sp_val2);
		}		
	}
	
	public void write_orL(int sp_val1,int sp_val2){
		write(orL, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_orL(sp_val1, sp_val2);
		}	
	}
	
	
	public void write_xorI(int sp_val1,int sp_val2){
		write(xorI, sp_val1, sp_val2);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_xorI(sp_val1, sp_val2);
		}		
	}
	
	public void write_xorL(int sp_val1,int sp_val2){
		write(xorL, sp_val1, sp_val2);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_xorL(sp_val1, sp_val2);
		}	
	}


	/**
	 * The first operand is a variable index, not a stack position, and by is the raw increment
	 * amount; for example write_incI(4, -1) appends incI, 4, -1, three words in all.
	 */
	public void write_incI(int v_idx,int by){
		write(incI, v_idx, by);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_incI(v_idx, by);
		}	
	}


	/**
	 * Array position comes first and index position second in both the encoded words and the
	 * reader call; reversing them would still encode, but as a different instruction.
	 */
	public void write_elemI(int sp_for_array,int sp_for_idx){
		write(elemI, sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemI(sp_for_array, sp_for_idx);
		}		
	}
	
	public void write_elemL(int sp_for_array,int sp_for_idx){
		write(elemL, sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemL(sp_for_array, sp_for_idx);
		}
	}
	
	public void write_elemF(int sp_for_array,int sp_for_idx){
		write(elemF, sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemF(sp_for_array, sp_for_idx);
		}
	}
	
	public void write_elemD(int sp_for_array,int sp_for_idx){
		write(elemD, sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemD(sp_for_array, sp_for_idx);
		}
	}
	
	public void write_elemO(int sp_for_array,int sp_for_idx){
		write(elemO, sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemO(sp_for_array, sp_for_idx);
		}
	}
	
	/**
	 * The element loads for T, B, C, S and X repeat this array-then-index layout and differ only
	 * in the opcode word.
	 */
	public void write_elemT(int sp_for_array,int sp_for_idx){
		write(elemT, sp_for_array, sp_for_idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemT(sp_for_array, sp_for_idx);
		}
	}
	
	public void write_elemB(int sp_for_array,int sp_for_idx){
		write(elemB, sp_for_array, sp_for_idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemB(sp_for_array, sp_for_idx);
		}
	}
	
	public void write_elemC(int sp_for_array,int sp_for_idx){
		write(elemC, sp_for_array, sp_for_idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemC(sp_for_array, sp_for_idx);
		}
	}
	
	public void write_elemS(int sp_for_array,int sp_for_idx){
		write(elemS, sp_for_array, sp_for_idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemS(sp_for_array, sp_for_idx);
		}
	}

	
	/**
	 * Same three-word layout as the other element loads; the X variant carries no extra class
	 * operand here, unlike write_newXArray.
	 */
	public void write_elemX(int sp_for_array,int sp_for_idx){
		write(elemX, sp_for_array, sp_for_idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_elemX(sp_for_array, sp_for_idx);
		}
	}

	/**
	 * The class id is written before the key in both the static load and static store groups, so
	 * both operands are plain ints as given.
	 */
	public void write_staticI(int classid,int staticIKey){
		write(staticI, classid, staticIKey);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticI(classid, staticIKey);
		}
	}
	

	public void write_staticL(int classid,int staticLKey){
		write(staticL, classid, staticLKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticL(classid, staticLKey);
		}

	}
	
	public void write_staticF(int classid,int staticFKey){
		write(staticF, classid, staticFKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticF(classid, staticFKey);
		}
	}
	
	public void write_staticD(int classid,int staticDKey){
		write(staticD, classid, staticDKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticD(classid, staticDKey);
		}
	}
	
	
	public void write_staticO(int classid,int staticOKey){
		write(staticO, classid, staticOKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticO(classid, staticOKey);
		}
	}

	
	public void write_staticT(int classid,int staticTKey){
		write(staticT, classid, staticTKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticT(classid, staticTKey);
		}
	}
	
	public void write_staticB(int classid,int staticBKey){
		write(staticB, classid, staticBKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticB(classid, staticBKey);
		}
	}
	
	public void write_staticC(int classid,int staticCKey){
		write(staticC, classid, staticCKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticC(classid, staticCKey);
		}
	}
	
	public void write_staticS(int classid,int staticSKey){
		write(staticS, classid, staticSKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticS(classid, staticSKey);
		}
	}
	
	public void write_staticX(int classid,int staticXKey){
		write(staticX, classid, staticXKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_staticX(classid, staticXKey);
		}
	}
	
	/**
	 * read I field 
	 * @param sp_for_obj the stack position of the object
	 * @param fieldIKey the field key
	 */
	public void write_fieldI(int sp_for_obj,int fieldIKey){
		// Here the object position comes first and the key second, the reverse of the static
		// group's class-first order; the key stands in for a field name so the instruction stays
		// three words.
		write(fieldI, sp_for_obj, fieldIKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldI(sp_for_obj, fieldIKey);
		}
	}

	/**
	 * read J field 
	 * @param sp_for_obj the stack position of the object
	 * @param fieldLKey the field key
	 */
	public void write_fieldL(int sp_for_obj,int fieldLKey){
		write(fieldL, sp_for_obj, fieldLKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldL(sp_for_obj, fieldLKey);
		}
	}

	/**
	 * read F field 
	 * @param sp_for_obj the stack position of the object
	 * @param fieldFKey the field key
	 */
	public void write_fieldF(int sp_for_obj,int fieldFKey){
		write(fieldF, sp_for_obj, fieldFKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldF(sp_for_obj, fieldFKey);
		}
	}

	/**
	 * read D field 
	 * @param sp_for_obj the stack position of the object
	 * @param fieldDKey the field key
	 */
	public void write_fieldD(int sp_for_obj,int fieldDKey){
		write(fieldD, sp_for_obj, fieldDKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldD(sp_for_obj, fieldDKey);
		}
	}	
	
	
	/**
	 * read field as Object
	 * @param sp_for_obj the stack position of the object
	 * @param fieldOKey the field key
	 */
	public void write_fieldO(int sp_for_obj,int fieldOKey){
		// The field loads for O, T, B, C, S and X share this object-then-key layout and differ
		// only in the opcode word.
		write(fieldO, sp_for_obj, fieldOKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldO(sp_for_obj, fieldOKey);
		}
	}

	
	/**
	 * read T field
	 * @param sp_for_obj the stack position of the object
	 * @param fieldTKey the field key
	 */
	public void write_fieldT(int sp_for_obj,int fieldTKey){
		write(fieldT, sp_for_obj, fieldTKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldT(sp_for_obj, fieldTKey);
		}
	}

	
	/**
	 * read B field
	 * @param sp_for_obj the stack position of the object
	 * @param fieldBKey the field key
	 */
	public void write_fieldB(int sp_for_obj,int fieldBKey){
		write(fieldB, sp_for_obj, fieldBKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldB(sp_for_obj, fieldBKey);
		}
	}

	
	
	/**
	 * read C field
	 * @param sp_for_obj the stack position of the object
	 * @param fieldCKey the field key
	 */
	public void write_fieldC(int sp_for_obj,int fieldCKey){
		write(fieldC, sp_for_obj, fieldCKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldC(sp_for_obj, fieldCKey);
		}
	}
	
	
	/**
	 * read S field
	 * @param sp_for_obj the stack position of the object
	 * @param fieldSKey the field key
	 */
	public void write_fieldS(int sp_for_obj,int fieldSKey){
		write(fieldS, sp_for_obj, fieldSKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldS(sp_for_obj, fieldSKey);
		}
	}
	
	
	/**
	 * read X field
	 * @param sp_for_obj the stack position of the object
	 * @param fieldXKey the field key
	 */
	public void write_fieldX(int sp_for_obj,int fieldXKey){
		write(fieldX, sp_for_obj, fieldXKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_fieldX(sp_for_obj, fieldXKey);
		}
	}
	
	
	
	public void write_newO(int classid){
		// Only the class id is encoded, so creating an object is a two-word instruction with no
		// constructor arguments among its words.
		write(newO, classid);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newO(classid);
		}
	}

	/**
	 * new I[]
	 * @param sp_for_size the reg where store the size of I[]
	 */
	public void write_newIArray(int sp_for_size){
		// The operand is the stack position holding the size, not the size itself, so the array
		// length is decided at run time from that position.
		write(newIArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newIArray(sp_for_size);
		}
	}
	

	/**
	 * new J[]
	 * @param sp_for_size the reg where store the size of J[]
	 */
	public void write_newLArray(int sp_for_size){
		write(newLArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newLArray(sp_for_size);
		}
	}


	/**
	 * new F[]
	 * @param sp_for_size the reg where store the size of F[]
	 */
	public void write_newFArray(int sp_for_size){
		write(newFArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newFArray(sp_for_size);
		}
	}
	

	/**
	 * new D[]
	 * @param sp_for_size the reg where store the size of D[]
	 */
	public void write_newDArray(int sp_for_size){
		write(newDArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newDArray(sp_for_size);
		}
	}

	
	/**
	 * The object-array creator carries no class id, unlike write_newXArray, so it is still two
	 * words.
	 */
	public void write_newOArray(int sp_for_size){
		write(newOArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newOArray(sp_for_size);
		}
	}


	public void write_newTArray(int sp_for_size){
		write(newTArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newTArray(sp_for_size);
		}
	}

	public void write_newBArray(int sp_for_size){
		write(newBArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newBArray(sp_for_size);
		}
	}

	public void write_newCArray(int sp_for_size){
		write(newCArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newCArray(sp_for_size);
		}
	}

	public void write_newSArray(int sp_for_size){
		write(newSArray, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newSArray(sp_for_size);
		}
	}
	
	public void write_newXArray(int classid,int sp_for_size){
		// Three words: class id first, then the size position, the same class-first order as newO
		// and the static group.
		write(newXArray, classid, sp_for_size);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newXArray(classid, sp_for_size);
		}
	}
	
	public void write_newMArray(int valueid,int dimension_count,int[] dimension_sizes){
		// Two fixed operands plus one word per entry of dimension_sizes; for example valueid 7,
		// dimension_count 2 and sizes {3, 4} give ops {7, 2, 3, 4}, so five words including the
		// opcode.
		int[] ops = new int[2+dimension_sizes.length];
		ops[0]=valueid;
		// dimension_count is written as given; the number of size words encoded comes from
		// dimension_sizes.length, not from this count.
		ops[1]=dimension_count;
		
		// The sizes are copied after the two fixed operands, so ops[2] onward matches
		// dimension_sizes index for index.
		System.arraycopy(dimension_sizes, 0, ops, 2, dimension_sizes.length);
		write(newMArray, ops);
		
		if(m_MethodReaders != null) {
			// Readers receive the caller's dimension_sizes array itself, not the packed ops copy,
			// so a reader that keeps it sees any later change the caller makes to it.
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_newMArray(valueid, dimension_count, dimension_sizes);
		}
	}
	

	public void write_arrayLen(int sp_for_array){
		// One stack position holding the array; the length is not an operand, so this is a
		// two-word instruction.
		write(arrayLen, sp_for_array);
		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_arrayLen(sp_for_array);
		}
	}
	
	public void write_instanceOf(int classid,int sp_for_obj){
		// Class id comes before the object position, matching write_checkCast but reversed from
		// the field group's object-first order.
		write(instanceOf, classid, sp_for_obj);
		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_instanceOf(classid, sp_for_obj);
		}
	}

	/**
	 * long compare
	 * @param sp_val1 stack position of value1  
	 * @param sp_val2 stach position of value2
	 */
	public void write_cmpL(int sp_val1,int sp_val2){
		// Two ordered positions in three words; the comparison operands keep the order given, so
		// swapping them changes the encoding.
		write(cmpL, sp_val1, sp_val2);
		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_cmpL(sp_val1, sp_val2);
		}

	}
	
	/**
	 * float compare
	 * @param sp_val1 stack position of value1  
	 * @param sp_val2 stach position of value2
	 */
	public void write_cmpF(int sp_val1,int sp_val2){
		write(cmpF, sp_val1, sp_val2);
		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_cmpF(sp_val1, sp_val2);
		}

	}
	
	/**
	 * float compare
	 * @param sp_val1 stack position of value1  
	 * @param sp_val2 stach position of value2
	 */
	public void write_cmpgF(int sp_val1,int sp_val2){
		// Has the same operand layout as write_cmpF; only the opcode word distinguishes the two
		// float comparisons.
		write(cmpgF, sp_val1, sp_val2);
		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_cmpgF(sp_val1, sp_val2);
		}

	}
	
	/**
	 * double compare
	 * @param sp_val1 stack position of value1  
	 * @param sp_val2 stach position of value2
	 */
	public void write_cmpD(int sp_val1,int sp_val2){
		write(cmpD, sp_val1, sp_val2);
		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_cmpD(sp_val1, sp_val2);
		}

	}
	
	/**
	 * double compare
	 * @param sp_val1 stack position of value1  
	 * @param sp_val2 stach position of value2
	 */
	public void write_cmpgD(int sp_val1,int sp_val2){
		// Pairs with write_cmpD the same way cmpgF pairs with cmpF: identical operands, different
		// opcode word.
		write(cmpgD, sp_val1, sp_val2);
		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_cmpgD(sp_val1, sp_val2);
		}
	}
	
	
	
	public void write_setI(int sp){
		// Takes one stack position; no field key or index is encoded, so whatever the store
		// targets is not named by these two words.
		write(setI,sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setI(sp);
		}		
	}

	public void write_setL(int sp){
		write(setL,sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setL(sp);
		}		
	}
	
	public void write_setF(int sp){
		write(setF,sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setF(sp);
		}		
	}
	
	public void write_setD(int sp){
		write(setD,sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setD(sp);
		}		
	}
	
	public void write_setO(int sp){
		write(setO,sp);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setO(sp);
		}		
	}
	
	
	
	public void write_setVarI(int idx){
		// The operand is a variable index, the same numbering that write_varI reads from, so a
		// load and store on one variable pass the same idx.
		write(setVarI,idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setVarI(idx);
		}		

	}

	public void write_setVarL(int idx){
		write(setVarL,idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setVarL(idx);
		}		
	}
	
	public void write_setVarF(int idx){
		write(setVarF,idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setVarF(idx);
		}		
	}
	
	public void write_setVarD(int idx){
		write(setVarD,idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setVarD(idx);
		}		
	}
	
	
	public void write_setVarO(int idx){
		write(setVarO,idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setVarO(idx);
		}		
	}
	
	
	

	public void write_setElemI(int sp_for_array,int sp_for_idx){
		// Only the array and index positions are encoded; the value to store is not among the
		// words of this instruction.
		write(setElemI,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemI(sp_for_array, sp_for_idx);
		}		
	}
	
	
	public void write_setElemL(int sp_for_array,int sp_for_idx){
		write(setElemL,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemL(sp_for_array, sp_for_idx);
		}		
	}
	
	public void write_setElemF(int sp_for_array,int sp_for_idx){
		write(setElemF,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemF(sp_for_array, sp_for_idx);
		}		
	}
	
	public void write_setElemD(int sp_for_array,int sp_for_idx){
		write(setElemD,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemD(sp_for_array, sp_for_idx);
		}		
	}
	
	
	
	public void write_setElemO(int sp_for_array,int sp_for_idx){
		write(setElemO,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemO(sp_for_array, sp_for_idx);
		}		
	}
	
	/**
	 * The element stores for T, B, C, S and X keep the array-then-index order of setElemI and
	 * change only the opcode word.
	 */
	public void write_setElemT(int sp_for_array,int sp_for_idx){
		write(setElemT,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemT(sp_for_array, sp_for_idx);
		}		
	}
	
	public void write_setElemB(int sp_for_array,int sp_for_idx){
		write(setElemB,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemB(sp_for_array, sp_for_idx);
		}		
	}
	
	public void write_setElemC(int sp_for_array,int sp_for_idx){
		write(setElemC,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemC(sp_for_array, sp_for_idx);
		}		
	}
	
	public void write_setElemS(int sp_for_array,int sp_for_idx){
		write(setElemS,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemS(sp_for_array, sp_for_idx);
		}		
	}	

	
	public void write_setElemX(int sp_for_array,int sp_for_idx){
		write(setElemX,sp_for_array, sp_for_idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setElemX(sp_for_array, sp_for_idx);
		}		
	}
	
	
	public void write_setStaticI(int classid,int staticIKey){
		// Class id then key, the same order as write_staticI, so a load and store of one static
		// field share their operand words and differ only in opcode.
		write(setStaticI, classid, staticIKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticI(classid, staticIKey);
		}
	}
	

	public void write_setStaticL(int classid,int staticLKey){
		write(setStaticL, classid, staticLKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticL(classid, staticLKey);
		}
	}
	

	public void write_setStaticF(int classid,int staticFKey){
		write(setStaticF, classid, staticFKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticF(classid, staticFKey);
		}
	}
	

	public void write_setStaticD(int classid,int staticDKey){
		write(setStaticD, classid, staticDKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticD(classid, staticDKey);
		}
	}
	

	public void write_setStaticO(int classid,int staticOKey){
		write(setStaticO, classid, staticOKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticO(classid, staticOKey);
		}
	}

	
	public void write_setStaticT(int classid,int staticTKey){
		write(setStaticT, classid, staticTKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticT(classid, staticTKey);
		}
	}
	
	public void write_setStaticB(int classid,int staticBKey){
		write(setStaticB, classid, staticBKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticB(classid, staticBKey);
		}
	}
	
	public void write_setStaticC(int classid,int staticCKey){
		write(setStaticC, classid, staticCKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticC(classid, staticCKey);
		}
	}
	
	public void write_setStaticS(int classid,int staticSKey){
		write(setStaticS, classid, staticSKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticS(classid, staticSKey);
		}
	}
	
	public void write_setStaticX(int classid,int staticSKey){
		// Encoded exactly like the other static stores; the key parameter's name does not affect
		// what is written.
		write(setStaticX, classid, staticSKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setStaticX(classid, staticSKey);
		}
	}
	
	
	
	public void write_setFieldI(int sp_for_obj,int fieldIKey){
		// Object position then key, mirroring write_fieldI, so reading and writing one field use
		// identical operand words.
		write(setFieldI, sp_for_obj, fieldIKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldI(sp_for_obj, fieldIKey);
		}
	}
	
	
	public void write_setFieldL(int sp_for_obj,int fieldLKey){
		write(setFieldL, sp_for_obj, fieldLKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldL(sp_for_obj, fieldLKey);
		}
	}

	public void write_setFieldF(int sp_for_obj,int fieldFKey){
		write(setFieldF, sp_for_obj, fieldFKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldF(sp_for_obj, fieldFKey);
		}
	}

	public void write_setFieldD(int sp_for_obj,int fieldDkey){
		write(setFieldD, sp_for_obj, fieldDkey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldD(sp_for_obj, fieldDkey);
		}
	}

	public void write_setFieldO(int sp_for_obj,int fieldOKey){
		write(setFieldO, sp_for_obj, fieldOKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldO(sp_for_obj, fieldOKey);
		}
	}

	public void write_setFieldT(int sp_for_obj,int fieldTKey){
		write(setFieldT, sp_for_obj, fieldTKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldT(sp_for_obj, fieldTKey);
		}
	}

	public void write_setFieldB(int sp_for_obj,int fieldBKey){
		write(setFieldB, sp_for_obj, fieldBKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldB(sp_for_obj, fieldBKey);
		}
	}

	
	public void write_setFieldC(int sp_for_obj,int fieldCKey){
		write(setFieldC, sp_for_obj, fieldCKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldC(sp_for_obj, fieldCKey);
		}
	}
	
	
	public void write_setFieldS(int sp_for_obj,int fieldSKey){
		write(setFieldS, sp_for_obj, fieldSKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldS(sp_for_obj, fieldSKey);
		}
	}
	
	
	public void write_setFieldX(int sp_for_obj,int fieldXKey){
		write(setFieldX, sp_for_obj, fieldXKey);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setFieldX(sp_for_obj, fieldXKey);
		}
	}
	
	
	
	/**
	 * if a==0, then goto pc.
	 * @param sp
	 * @param gotopc
	 */
	public void write_ifEq(int sp,int gotopc){
		// gotopc is written as a raw word; since getPC counts words, a value taken from getPC just
		// before writing the target instruction names that instruction's first word, e.g. 12 for a
		// target whose opcode sits at word 12.
		write(ifEq, sp, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifEq(sp, gotopc);
		}
	}

	/**
	 * if a!=0, then goto pc.
	 * @param sp
	 * @param gotopc
	 */
	public void write_ifNe(int sp,int gotopc){
		// Same layout as write_ifEq: the tested position then the target word, three words in all.
		write(ifNe,sp, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifNe(sp, gotopc);
		}
	}

	/**
	 * if a < 0, then goto pc.
	 * @param sp
	 * @param gotopc
	 */
	public void write_ifLt(int sp,int gotopc){
		write(ifLt, sp, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifLt(sp, gotopc);
		}
	}

	
	/**
	 * if a >= 0, then goto pc.
	 * @param sp
	 * @param gotopc
	 */
	public void write_ifGe(int sp,int gotopc){
		write(ifGe, sp, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifGe(sp, gotopc);
		}
	}

	
	/**
	 * if a > 0, then goto pc.
	 * @param sp
	 * @param gotopc
	 */
	public void write_ifGt(int sp,int gotopc){
		write(ifGt, sp, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifGt(sp, gotopc);
		}
	}

	
	/**
	 * if a<=0 then goto pc.
	 * @param sp
	 * @param gotopc
	 */
	public void write_ifLe(int sp,int gotopc){
		write(ifLe, sp, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifLe(sp, gotopc);
		}

	}



	/**
	 * if a==b then goto pc.
	 * @param sp_val1
	 * @param sp_val2
	 * @param gotopc
	 */
	public void write_ifEqI(int sp_val1,int sp_val2,int gotopc){
		// Four words: two ordered positions and the target; for example write_ifEqI(0, 1, 20)
		// appends ifEqI, 0, 1, 20.
		write(ifEqI, sp_val1, sp_val2, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifEqI(sp_val1, sp_val2, gotopc);
		}
	}

	
	/**
	 * if a!=b then goto pc.
	 * @param sp_val1
	 * @param sp_val2
	 * @param gotopc
	 */
	public void write_ifNeI(int sp_val1,int sp_val2,int gotopc){
		write(ifNeI, sp_val1, sp_val2, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifNeI(sp_val1, sp_val2, gotopc);
		}
	}


	/**
	 * if a<b then goto pc.
	 * @param sp_val1
	 * @param sp_val2
	 * @param gotopc
	 */
	public void write_ifLtI(int sp_val1,int sp_val2,int gotopc){
		// For the ordering tests the two positions are written in the order given, so a and b in
		// the javadoc are sp_val1 and sp_val2 respectively.
		write(ifLtI, sp_val1, sp_val2, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifLtI(sp_val1, sp_val2, gotopc);
		}
	}

	
	/**
	 * if a >=b then goto pc.
	 * @param sp_val1
	 * @param sp_val2
	 * @param gotopc
	 */
	public void write_ifGeI(int sp_val1,int sp_val2,int gotopc){
		write(ifGeI, sp_val1, sp_val2, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifGeI(sp_val1, sp_val2, gotopc);
		}
		
	}

	
	
	/**
	 * if a>b then jump to pc.
	 */
	public void write_ifGtI(int sp_val1,int sp_val2,int gotopc){
		write(ifGtI, sp_val1, sp_val2, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifGtI(sp_val1, sp_val2, gotopc);
		}
		
	}
	
	/**
	 * if a<=b then jump to pc.
	 * @param sp_val1
	 * @param sp_val2
	 * @param gotopc
	 */
	public void write_ifLeI(int sp_val1,int sp_val2,int gotopc){
		write(ifLeI, sp_val1, sp_val2, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifLeI(sp_val1, sp_val2, gotopc);
		}
		
	}


	/**
	 * check if (a equals b) then jump to pc.
	 * @param sp_val1
	 * @param sp_val2
	 * @param gotopc
	 */
	public void write_ifEqO(int sp_val1,int sp_val2,int gotopc){
		// The object comparisons use the same four-word layout as the int comparisons and differ
		// only in the opcode word.
		write(ifEqO, sp_val1, sp_val2, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifEqO(sp_val1, sp_val2, gotopc);
		}
	}

	
	
	
	/**
	 * check if (a not equals b) then jump to pc.
	 * @param sp_val1
	 * @param sp_val2
	 * @param gotopc
	 */
	public void write_ifNeO(int sp_val1,int sp_val2,int gotopc){
		write(ifNeO, sp_val1, sp_val2, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifNeO(sp_val1, sp_val2, gotopc);
		}
	}
	

	
	public void write_ifNull(int sp,int gotopc){
		// Same three-word layout as write_ifEq: the tested position then the target word.
		write(ifNull, sp, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifNull(sp, gotopc);
		}
	}

	
	public void write_ifNotNull(int sp,int gotopc){
		write(ifNotNull,sp, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ifNotNull(sp, gotopc);
		}
	}

	/**
	 * goto pc
	 * @param gotopc
	 */
	public void write_gotoP(int gotopc){
		// Only the target is encoded, so an unconditional jump is two words.
		write(gotoP, gotopc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_gotoP(gotopc);
		}
	}



	/**
	 * call a local method.
	 * @param sp a hole reg for a pc
	 * @param gotopc
	 * @param returnpc the returnpc
	 */
	public void write_jsr(int sp,int gotopc,int returnpc){
		// Four words in parameter order: the position that receives the return pc, the target,
		// then returnpc; returnpc is written as given and not computed from getPC.
		write(jsr, sp, gotopc, returnpc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_jsr(sp, gotopc, returnpc);
		}
	}

	
	/**
	 * return local method.
	 * @param v_idx_with_returnpc
	 */
	public void write_ret(int v_idx_with_returnpc){
		// The operand is a variable index, so the return pc is expected in a variable rather than
		// at a stack position.
		write(ret, v_idx_with_returnpc);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_ret(v_idx_with_returnpc);
		}
	}

	
	/**
	 * a case on this number.
	 * 
	 * @param lowerbound
	 * @param higherbound
	 * @param defaultpc
	 * @param sp_val
	 * @param casepc
	 */
	public void write_tableSwitch(int lowerbound,int higherbound,int defaultpc,int sp_val,int[] casepc){
		// Four fixed operands plus one word per case target; the number of targets is not written
		// separately, so it is implied by the bounds or by the reader's own knowledge.
		int[] args = new int[casepc.length+4];
		args[0]=lowerbound;
		args[1]=higherbound;
		args[2]=defaultpc;
		args[3]=sp_val;
		// Targets start at args[4], in the same order as casepc.
		System.arraycopy(casepc, 0, args, 4, casepc.length);
		
		// Example: lowerbound 0, higherbound 2 and three case targets give 4 + 3 = 7 operand
		// words, eight words with the opcode, so getPC advances by 8.
		write(tableSwitch, args);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_tableSwitch(lowerbound, higherbound, defaultpc, sp_val, casepc);
		}

	}


	/**
	 * 
	 * @param defaultpc
	 * @param sp_val
	 * @param casecount
	 * @param cases
	 * @param casepc
	 */
	public void write_lookupSwitch(int defaultpc,int sp_val,int casecount,int[] cases,int[] casepc){
		// Three fixed operands, then all case keys, then all targets; casecount is written as
		// given, while the number of words written comes from the two array lengths.
		int[] args = new int[3+cases.length+casepc.length];
		args[0]=defaultpc;
		args[1]=sp_val;
		args[2]=casecount;
		// Keys are packed first and targets after, not interleaved as key/target pairs, so a
		// decoder must read all casecount keys before any target.
		System.arraycopy(cases, 0, args, 3, cases.length);
		// Example: cases {10, 20} and casepc {40, 50} give args {defaultpc, sp_val, 2, 10, 20, 40,
		// 50}, eight words with the opcode.
		System.arraycopy(casepc, 0, args, 3+cases.length, casepc.length);
		
		write(lookupSwitch, args);
		if(m_MethodReaders != null) {
			// Readers receive the separate cases and casepc arrays from the caller, not the packed
			// args.
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_lookupSwitch(defaultpc, sp_val, casecount, cases, casepc);
		}
		
	}

	
	public void write_setArgI(int sp,int idx){
		// Stack position first, then argument index, three words; the argument setters for L, F,
		// D, O, T, B, C and S keep this order and change only the opcode word.
		write(setArgI,sp, idx);

		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgI(sp, idx);
		}		
	}

	public void write_setArgL(int sp,int idx){
		write(setArgL,sp, idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgL(sp, idx);
		}		
	}

	
	public void write_setArgF(int sp,int idx){
		write(setArgF,sp, idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgF(sp, idx);
		}
	}

	public void write_setArgD(int sp,int idx){
		write(setArgD,sp, idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgD(sp, idx);
		}
	}

	

	public void write_setArgO(int sp,int idx){
		write(setArgO,sp, idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgO(sp, idx);
		}
	}	
	
	public void write_setArgT(int sp,int idx){
		write(setArgT,sp, idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgT(sp, idx);
		}
	}
	
	public void write_setArgB(int sp,int idx){
		write(setArgB,sp, idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgB(sp, idx);
		}
	}
	
	public void write_setArgC(int sp,int idx){
		write(setArgC,sp, idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgC(sp, idx);
		}
	}
	
	public void write_setArgS(int sp,int idx){
		write(setArgS,sp, idx);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_setArgS(sp, idx);
		}
	}	

	
	public void write_callVirtual(int sp_for_obj,int classid,int methodkey,int returnsp){
		// Five words in parameter order: object position, class id, method key, then the position
		// for the return value.
		write(callVirtual, sp_for_obj, classid, methodkey, returnsp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callVirtual(sp_for_obj, classid, methodkey, returnsp);
		}
	}
	
	
	public void write_callNonVirtual(int sp_for_obj,int classid,int methodkey,int returnsp){
		write(callNonVirtual, sp_for_obj, classid, methodkey, returnsp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callNonVirtual(sp_for_obj, classid, methodkey, returnsp);
		}
	}


	public void write_callInterface(int sp_for_obj,int interfaceid,int interfacekey,int methodkey,int returnsp){
		// Interface calls carry both an interface id and an interface key in addition to the
		// method key, so they are the only six-word instructions here.
		write(callInterface, sp_for_obj, interfaceid, interfacekey, methodkey, returnsp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callInterface(sp_for_obj, interfaceid, interfacekey, methodkey, returnsp);
		}	
	}


	public void write_callStatic(int classid,int methodkey,int returnsp){
		// No object position is encoded for a static call, so it is four words: class id, method
		// key and return position.
		write(callStatic, classid, methodkey, returnsp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callStatic(classid, methodkey, returnsp);
		}	
	}


	public void write_callDynamic(int sp_for_obj,int sp_for_classname,int sp_for_method,int returnsp){
		// Here the class name and method are given as stack positions instead of ids and keys, so
		// the target is chosen at run time from those values.
		write(callDynamic, sp_for_obj, sp_for_classname, sp_for_method, returnsp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callDynamic(sp_for_obj, sp_for_classname, sp_for_method, returnsp);
		}	
	}	
	
	
	public void write_callVirtualX(int sp_for_obj,int classid,int methodkey,int returnsp){
		// The X call variants use the same operand layouts as their plain counterparts and differ
		// only in the opcode word.
		write(callVirtualX, sp_for_obj, classid, methodkey, returnsp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callVirtualX(sp_for_obj, classid, methodkey, returnsp);
		}		
	}

	
	public void write_callNonVirtualX(int sp_for_obj,int classid,int methodkey,int returnsp){
		write(callNonVirtualX, sp_for_obj, classid, methodkey, returnsp);		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callNonVirtualX(sp_for_obj, classid, methodkey, returnsp);
		}
	}

	
	
	public void write_callInterfaceX(int sp_for_obj,int interfaceid,int interfacekey,int methodkey,int returnsp){
		write(callInterfaceX, sp_for_obj, interfaceid, interfacekey, methodkey, returnsp);			
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callInterfaceX(sp_for_obj, interfaceid, interfacekey, methodkey, returnsp);
		}
	}
		
	public void write_callStaticX(int classid,int methodkey,int returnsp){
		write(callStaticX, classid, methodkey, returnsp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callStaticX(classid, methodkey, returnsp);
		}
	}
		
	public void write_callDynamicX(int sp_for_obj,int sp_for_classname,int sp_for_method,int returnsp){
		write(callDynamicX, sp_for_obj, sp_for_classname, sp_for_method, returnsp);		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_callDynamicX(sp_for_obj, sp_for_classname, sp_for_method, returnsp);
		}
	}
		

	public void write_returnI(int sp){
		// Two words, the opcode and the position holding the value to return; the typed returns
		// differ only in the opcode.
		write(returnI, sp);	
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_returnI(sp);
		}


	}

	public void write_returnL(int sp){
		write(returnL, sp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_returnL(sp);
		}
	}


	public void write_returnF(int sp){
		write(returnF, sp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_returnF(sp);
		}
	}
	
	public void write_returnD(int sp){
		write(returnD, sp);		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_returnD(sp);
		}
	}

	
	public void write_returnO(int sp){
		write(returnO, sp);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_returnO(sp);
		}
	}	

	public void write_returnV(){
		// No value is returned, so this is a single word and on_returnV receives no arguments.
		write(returnV);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_returnV();
		}
	}	
	
	
	/**
	 * throw a exception
	 */
	public void write_throwException(int sp_for_throwable){
		// The throwable is taken from a stack position, so the instruction is two words.
		write(throwException, sp_for_throwable);		
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_throwException(sp_for_throwable);
		}
	}	


	
	/**
	 * check if the instance on "sp_for_obj" can be cast into "class"
	 * @param classid the class to cast into
	 * @param sp_for_obj a register keep the instance
	 */
	public void write_checkCast(int classid,int sp_for_obj){
		// Class id then object position, the same order as write_instanceOf, so both encode to
		// three words with matching operand layouts.
		write(checkCast, classid, sp_for_obj);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_checkCast(classid, sp_for_obj);
		}
	}


	public void write_enterMonitor(int sp_for_monitor){
		// Entering and exiting a monitor each encode the single monitor position in two words;
		// nothing here checks that they are paired.
		write(enterMonitor, sp_for_monitor);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_enterMonitor(sp_for_monitor);
		}
	}

	
	public void write_exitMonitor(int sp_for_monitor){
		write(exitMonitor, sp_for_monitor);
		if(m_MethodReaders != null) {
			for(int i=0;i<m_MethodReaders.length;i++)
				m_MethodReaders[i].on_exitMonitor(sp_for_monitor);
		}
	}	
	

}
