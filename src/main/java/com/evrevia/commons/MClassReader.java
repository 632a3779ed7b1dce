/*
 * Fills the MClassDefinition that the application reader holds in m_ClassDefinition, reading at
 * that reader's cursor. readClassDefinition reads, in a fixed order, the inherited interface
 * definition, the method implementation table, the interface implementation tables, and the method
 * definitions with their instructions and exception records. Every count goes through readCount,
 * which rejects counts that the remaining bytes could not hold.
 */
package com.evrevia.commons;

public class MClassReader extends MInterfaceReader {
	MClassDefinition m_ClassDefinition;
	
	/**
	 * The definition is captured here, so the application reader must set m_ClassDefinition before
	 * this reader is built.
	 */
	public MClassReader(MApplicationReader app_reader){
		super(app_reader);
		m_ApplicationReader = app_reader;
		m_ClassDefinition = m_ApplicationReader.m_ClassDefinition;
	}
	
	public void readClassDefinition(){
		readInterfaceDefinition();
		
		int all_method_implemenation_count = readCount();
		
		m_ClassDefinition.m_AllMethodImplementations = new MMethodImplementation[all_method_implemenation_count];
		for (int i = 0 ; i < all_method_implemenation_count ; i++){
			m_ClassDefinition.m_AllMethodImplementations[i] = readMethodImplementation();
		}
		
		int all_interface_implemenation_count = readCount();
		
		m_ClassDefinition.m_AllInterfaceImplmentations = new MInterfaceImplementation[all_interface_implemenation_count];
		for (int i = 0 ; i < all_interface_implemenation_count ; i++){
			m_ClassDefinition.m_AllInterfaceImplmentations[i] = readInterfaceImplementation();
		}
		
		int method_count = readCount();
		m_ClassDefinition.m_MethodDefinitions = new MMethodDefinition[method_count];
		for (int i = 0 ; i < method_count ; i++){
			m_ClassDefinition.m_MethodDefinitions[i] = readMethodDefinition();
		}
	}
	
	/**
	 * Two ints: the defining class id, then the slot of the method definition in that class. A
	 * class id of -1 stands for no implementation, and gives null.
	 */
	public MMethodImplementation readMethodImplementation(){
		MMethodImplementation method_implementation = new MMethodImplementation();
		
		method_implementation.m_DefiningClassID = m_ApplicationReader.readInt();
		method_implementation.m_MethodDefinitionSlot = m_ApplicationReader.readInt();
		// Both ints are read before this check, so an empty entry still takes 8 bytes and leaves a
		// null in the caller's array.
		if(method_implementation.m_DefiningClassID == -1){
			return null;
		}
		
		return method_implementation;
	}
	
	/**
	 * Layout: interface id, interface key, a count, then that many method implementation entries.
	 */
	public MInterfaceImplementation readInterfaceImplementation(){
		MInterfaceImplementation interface_implementation = new MInterfaceImplementation();
		
		interface_implementation.m_InterfaceID = m_ApplicationReader.readInt();
		interface_implementation.m_InterfaceKey = m_ApplicationReader.readInt();
		
		int method_implementation_count = readCount();
		interface_implementation.m_MethodImplementations = new MMethodImplementation[method_implementation_count];
		
		for (int i = 0 ; i < method_implementation_count ; i++){
			interface_implementation.m_MethodImplementations[i] = readMethodImplementation();
		}
		
		return interface_implementation;
	}
	
	public MMethodDefinition readMethodDefinition(){
		MMethodDefinition method_definition = new MMethodDefinition();
		
		method_definition.m_MethodKey = m_ApplicationReader.readInt();
		method_definition.m_MaxStackSize = m_ApplicationReader.readInt();
		method_definition.m_LocalVarCount = m_ApplicationReader.readInt();
		method_definition.m_MaxArgCount = m_ApplicationReader.readInt();
		
		// The instruction count is read as a plain int; readInstructions bounds it at 4 bytes per
		// instruction.
		int instruction_size = m_ApplicationReader.readInt();
		method_definition.m_Instructions = m_ApplicationReader.readInstructions(instruction_size);

		int exception_record_count = readCount();
		
		method_definition.m_ExceptionRecords = new MExceptionRecord[exception_record_count];
		for (int i = 0 ; i < exception_record_count ; i++){
			// Each record is allocated first, and readExceptionRecord then fills it in place.
			method_definition.m_ExceptionRecords[i] = new MExceptionRecord();
			readExceptionRecord(method_definition.m_ExceptionRecords[i]);
		}
		
		return method_definition;
	}
	
	/**
	 * The exception type reference comes before the start, end and handler PCs.
	 */
	public void readExceptionRecord(MExceptionRecord exception_record){
		exception_record.m_ExceptionType = readType();
		exception_record.m_StartPC = m_ApplicationReader.readInt();
		exception_record.m_EndPC = m_ApplicationReader.readInt();
		exception_record.m_HandlerPC = m_ApplicationReader.readInt();
	}
	
	/**
	 * remaining is measured after the count itself has been read. Each counted item needs at least
	 * 4 bytes, so with 40 bytes left the most accepted is 10, and a negative count always throws.
	 */
	private int readCount(){
		int count = m_ApplicationReader.readInt();
		int remaining = Math.max(0, m_ApplicationReader.m_AppBinary.length - m_ApplicationReader.getReadPos());
		if (count < 0 || count > remaining / 4){
			throw new IndexOutOfBoundsException("Count " + count + " exceeds remaining data at " + m_ApplicationReader.getReadPos());
		}
		return count;
	}
}
