/*
 * Serializes a class definition to the application writer as a flat stream of ints. The inherited
 * writeInterfaceDefinition writes the interface part first, then this class adds the method
 * implementations, the interface implementations and last the method bodies. Each list is written
 * after its element count, so a reader must take the fields in exactly this order. The definition
 * written is the one the application writer held when this writer was constructed.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  クラス定義書き込みクラス
//--------------------------------------------------------------
public class MClassWriter extends MInterfaceWriter
{
	/**
	 * Holds the same object the superclass stores as m_InterfaceDefinition. It is typed here as
	 * MClassDefinition so the class-only arrays can be reached.
	 */
	MClassDefinition m_ClassDefinition;

	//クラス定義を設定する
	public MClassWriter(MApplicationWriter app_writer)
	{
		super(app_writer);
		// The definition is captured once; if app_writer.m_ClassDefinition is replaced later, this
		// writer does not follow it.
		m_ClassDefinition = app_writer.m_ClassDefinition;
	}

	//クラス定義を書き込む
	public void writeClassDefinition()
	{
		// The interface part comes first, in the layout MInterfaceReader reads, and the class-only
		// sections follow it.
		writeInterfaceDefinition();

		// Every array on the definition must be non-null, because its length is read directly. An
		// empty array writes a count of 0 and no entries.
		int all_method_implemenation_count = m_ClassDefinition.m_AllMethodImplementations.length;
		m_ApplicationWriter.writeInt(all_method_implemenation_count);
		for(int i = 0; i < all_method_implemenation_count; i++){
			writeMethodImplementation(m_ClassDefinition.m_AllMethodImplementations[i]);
		}

		// Entries here must be non-null, unlike method implementations, because
		// writeInterfaceImplementation reads their fields without a check.
		int all_interface_implemenation_count = m_ClassDefinition.m_AllInterfaceImplmentations.length;
		m_ApplicationWriter.writeInt(all_interface_implemenation_count);
		for(int i = 0; i < all_interface_implemenation_count; i++){
			writeInterfaceImplementation(m_ClassDefinition.m_AllInterfaceImplmentations[i]);
		}

		// Each body is variable length, so a reader can reach a given method only by walking the
		// bodies before it.
		int method_count = m_ClassDefinition.m_MethodDefinitions.length;
		m_ApplicationWriter.writeInt(method_count);

		for(int i = 0; i < method_count; i++){
			writeMethodDefinition(m_ClassDefinition.m_MethodDefinitions[i]);
		}
	}

	//メソッド実装を書き込む
	public void writeMethodImplementation(MMethodImplementation method_implementation)
	{
		// Always exactly two ints with no count. The same layout serves class-level and
		// per-interface implementation lists. A method with no implementation (null) is -1, -1.
		if(method_implementation == null){
			m_ApplicationWriter.writeInt(-1);
			m_ApplicationWriter.writeInt(-1);
			return;
		}
		m_ApplicationWriter.writeInt(method_implementation.m_DefiningClassID);
		m_ApplicationWriter.writeInt(method_implementation.m_MethodDefinitionSlot);
	}

	//インターフェース実装を書き込む
	public void writeInterfaceImplementation(MInterfaceImplementation interface_implementation)
	{
		// Writes the id and key, then a counted list of two-int implementations. For example, a
		// list whose first entry is set and whose second is null writes id, key, 2, classId, slot,
		// -1, -1.
		m_ApplicationWriter.writeInt(interface_implementation.m_InterfaceID);
		m_ApplicationWriter.writeInt(interface_implementation.m_InterfaceKey);
		int method_implementation_count = interface_implementation.m_MethodImplementations.length;
		m_ApplicationWriter.writeInt(method_implementation_count);
		for(int i = 0; i < method_implementation_count; i++){
			writeMethodImplementation(interface_implementation.m_MethodImplementations[i]);
		}
	}

	//メソッド定義を書き込む
	public void writeMethodDefinition(MMethodDefinition method_definition)
	{
		// Four header ints come before the code: key, max stack, local count and max args.
		m_ApplicationWriter.writeInt(method_definition.m_MethodKey);
		m_ApplicationWriter.writeInt(method_definition.m_MaxStackSize);
		m_ApplicationWriter.writeInt(method_definition.m_LocalVarCount);
		m_ApplicationWriter.writeInt(method_definition.m_MaxArgCount);
		int instruction_size = method_definition.m_Instructions.length;
		// The count is the number of ints in m_Instructions, not bytes. Three instruction ints
		// write 3, followed by whatever writeInstructions emits for the array.
		m_ApplicationWriter.writeInt(instruction_size);
		m_ApplicationWriter.writeInstructions(method_definition.m_Instructions);
		// Exception records follow the code; when there are none, only a single 0 is written.
		int exception_record_count = method_definition.m_ExceptionRecords.length;
		m_ApplicationWriter.writeInt(exception_record_count);
		for(int i = 0; i < exception_record_count; i++){
			writeExceptionRecord(method_definition.m_ExceptionRecords[i]);
		}
	}

	//例外事項記録を書き込む
	public void writeExceptionRecord(MExceptionRecord exception_record)
	{
		// The type takes two ints through writeType, ahead of the start, end and handler PC.
		writeType(exception_record.m_ExceptionType);
		m_ApplicationWriter.writeInt(exception_record.m_StartPC);
		m_ApplicationWriter.writeInt(exception_record.m_EndPC);
		m_ApplicationWriter.writeInt(exception_record.m_HandlerPC);
	}
	
}
