/*
 * Serializes an MApplicationDefinition into the layout MApplicationReader parses. That layout is
 * the constants, the resource declarations, the class declarations, then the resource bytes and
 * the class bodies, each in declaration order. Class bodies are rendered first into temporary
 * streams by swapping m_Output, so that each declaration can carry its body size; that size is
 * written back into the caller's declarations. m_SystemDefinition, m_ApplicationDefinition and
 * m_ClassDefinition turn constants into pool references. Call writeApplication, then toBytes.
 */
package com.evrevia.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MApplicationWriter {
	ByteArrayOutputStream m_Output;
	/**
	 * Eight-byte scratch buffer shared by the numeric writers, enough for a long or a double.
	 */
	byte[] m_Buf;
	
	MSystemDefinition m_SystemDefinition = new MSystemDefinition();
	MApplicationDefinition m_ApplicationDefinition;
	MClassDefinition m_ClassDefinition;
	
	public MApplicationWriter(){
		m_Buf = new byte[8];
		m_Output = new ByteArrayOutputStream(); 
	}

	/**
	 * Returns the bytes written so far to the current m_Output; while classes are being rendered,
	 * that is only the temporary stream.
	 */
	public byte[] toBytes(){
		try {
			m_Output.flush();
			return m_Output.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public void writeApplication(MApplicationDefinition appdef){
		
		m_ApplicationDefinition = appdef;
		
		int application_constant_count = appdef.m_ConstantDefinitions.length;
		
		writeInt(application_constant_count);
		for (int i = 0 ; i < application_constant_count ; i++){
			writeConstantDefinition(appdef.m_ConstantDefinitions[i]);
		}

		int resource_count = appdef.m_ResourceDeclarations.length;
		writeInt(resource_count);
		// m_ResourceSize is written as given. The reader finds later bodies by adding up these
		// sizes, so each size must equal the length of its binary.
		for (int i = 0 ; i < resource_count ; i++){
			writeResourceDeclaration(appdef.m_ResourceDeclarations[i]);
		}

		int class_count = appdef.m_ClassDeclarations.length;
		writeInt(class_count);
		
		// Class bodies are written aside first, so each declaration carries its body size.
		byte[][] class_bodies = new byte[class_count][];
		// The main stream is kept aside and restored after the loop, so the declarations and
		// bodies written later land in it.
		ByteArrayOutputStream output = m_Output;
		for (int i = 0 ; i < class_count ; i++){
			m_Output = new ByteArrayOutputStream();
			writeClassDefinition(appdef.m_ClassDefinitions[i]);
			class_bodies[i] = toBytes();
			appdef.m_ClassDeclarations[i].m_ClassDefinitionSize = class_bodies[i].length;
		}
		m_Output = output;
		
		for (int i = 0 ; i < class_count ; i++){
			writeClassDeclaration(appdef.m_ClassDeclarations[i]);
		}

		for (int i = 0 ; i < resource_count ; i++){
			writeResourceBinary(appdef.m_ResourceBinaries[i]);
		}
		
		for (int i = 0 ; i < class_count ; i++){
			writeBinary(class_bodies[i]);
		}
	}
	
	public void writeConstantDefinitionRef(MConstantDefinition constant_definition){
		int ref = getConstantDefinitionRef(constant_definition);
		writeInt(ref);
	}
	
	// The high byte of a reference selects the constant pool: 3 system, 2 application, 1 class.
	public int getConstantDefinitionRef(MConstantDefinition constant_definition){
		// Searches the system pool, then the application pool, then the class pool, and takes the
		// first equals match. For example, the second application constant gives 0x02000001. A
		// constant found in no pool gives 0.
		int system_constant_count = m_SystemDefinition.m_ConstantDefinitions.length;
		for (int i = 0 ; i < system_constant_count ; i++){
			if (constant_definition.equals(m_SystemDefinition.m_ConstantDefinitions[i])){
				return (0x03000000 + i);
			}
		}

		int application_constant_count = m_ApplicationDefinition.m_ConstantDefinitions.length;
		for (int i = 0 ; i < application_constant_count ; i++){
			if (constant_definition.equals(m_ApplicationDefinition.m_ConstantDefinitions[i])){
				return (0x02000000 + i);
			}
		}
		
		int class_constant_count = m_ClassDefinition.m_ConstantDefinitions.length;
		for (int i = 0 ; i < class_constant_count ; i++){
			if (constant_definition.equals(m_ClassDefinition.m_ConstantDefinitions[i])){
				return (0x01000000 + i);
			}
		}
		
		return 0;
	}
	
	/**
	 * m_TypeAndSize is written unchanged. For strings it must be the byte length from getUTF8Size
	 * plus 16, so a 3-byte string needs 19. A value that is not an Integer, Long, Float or Double is
	 * cast to String.
	 */
	public void writeConstantDefinition(MConstantDefinition constant_definition){
		writeInt(constant_definition.m_TypeAndSize);
		if (constant_definition.m_Value instanceof Integer){
			writeInt(((Integer)constant_definition.m_Value).intValue());
		} else if (constant_definition.m_Value instanceof Long){
			writeLong(((Long)constant_definition.m_Value).longValue());
		} else if (constant_definition.m_Value instanceof Float){
			writeFloat(((Float)constant_definition.m_Value).floatValue()); 
		} else if (constant_definition.m_Value instanceof Double){
			writeDouble(((Double)constant_definition.m_Value).doubleValue());
		} else {
			writeUTF8((String)constant_definition.m_Value);
		}		
	}
	
	public void writeResourceDeclaration(MResourceDeclaration resource_declaration){
		writeConstantDefinitionRef(resource_declaration.m_ResourcePath);
		writeInt(resource_declaration.m_ResourceSize);	
	}

	public void writeClassDeclaration(MClassDeclaration class_declaration){
		writeConstantDefinitionRef(class_declaration.m_FullClassName);
		writeInt(class_declaration.m_ClassID);
		writeInt(class_declaration.m_ClassAttributes);
		writeInt(class_declaration.m_ClassDefinitionSize);		
	}
	
	public void writeResourceBinary(MResourceBinary resource_binary){
		writeBinary(resource_binary.m_Bytes);
	}
	
	/**
	 * m_ClassDefinition must be set before the MClassWriter is built, so class-scoped constants
	 * resolve against this class.
	 */
	public void writeClassDefinition(MClassDefinition class_definition){
		
		m_ClassDefinition = class_definition;
		MClassWriter writer = new MClassWriter(this);		
		writer.writeClassDefinition();		
		
	}
		
		
	/**
	 * OTypeCoder encodes the number into m_Buf, and the first 4 or 8 bytes are written out.
	 */
	public void writeInt(int i){
		OTypeCoder.toBytes(i, m_Buf, 0);
		m_Output.write(m_Buf, 0, 4);
	}

	public void writeLong(long l){
		OTypeCoder.toBytes(l, m_Buf, 0);
		m_Output.write(m_Buf, 0, 8);
	}

	public void writeFloat(float f){
		OTypeCoder.toBytes(f, m_Buf, 0);
		m_Output.write(m_Buf, 0, 4);
	}

	public void writeDouble(double d){
		OTypeCoder.toBytes(d, m_Buf, 0);
		m_Output.write(m_Buf, 0, 8);
	}
	
	public int getUTF8Size(String s){
		byte[] bytes = OTypeCoder.toBytes(s);
		return bytes.length;
	}
	
	/**
	 * No length prefix is written; the reader takes the length from the constant's tag.
	 * write(byte[]) comes from OutputStream and declares IOException, which is why it is wrapped
	 * in a RuntimeException.
	 */
	public void writeUTF8(String s){
		byte[] bytes = OTypeCoder.toBytes(s);
		try {
			m_Output.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
	}
	
	public void writeBinary(byte[] binary){
		try {
			m_Output.write(binary);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * No count is written. MClassReader reads the instruction count as an int just before the
	 * instructions, so the caller must write that count first.
	 */
	public void writeInstructions(int[] instructions){
		for (int i = 0 ; i < instructions.length ; i++){
			OTypeCoder.toBytes(instructions[i], m_Buf, 0);
			m_Output.write(m_Buf, 0, 4);
		}
	}
}
