/*
 * Reads the interface part of a definition from the application reader's int stream, in the order
 * MInterfaceWriter writes it. Results are stored on the application reader's m_ClassDefinition.
 * readInterfaceDefinition reads each list's count, allocates an array of that size and fills it.
 * It hands fields, method declarations and types to the helper methods, each of which builds a new
 * object on every call. A field read out of order shifts every value read after it.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  インターフェース定義読み込みクラス
//--------------------------------------------------------------
public class MInterfaceReader
{
	MApplicationReader  m_ApplicationReader;
	/**
	 * This is the object being filled. It is the one the application reader held in
	 * m_ClassDefinition at construction, so the results show up there.
	 */
	MInterfaceDefinition  m_InterfaceDefinition;
	
	public MInterfaceReader(MApplicationReader app_reader)
	{
		m_ApplicationReader = app_reader;
		m_InterfaceDefinition = app_reader.m_ClassDefinition;
	}
	
	//インターフェース定義を読み込む
	public void readInterfaceDefinition()
	{
		// Each count sizes a new array that replaces the previous one. A count of 0 gives an empty
		// array, and a negative count makes the allocation throw NegativeArraySizeException.
		int constant_count = m_ApplicationReader.readInt();
		m_InterfaceDefinition.m_ConstantDefinitions = new MConstantDefinition[constant_count];
		for(int i = 0; i < constant_count; i++){
			m_InterfaceDefinition.m_ConstantDefinitions[i] = m_ApplicationReader.readConstantDefinition();
		}
		// The name reference is read only after all constants, matching where the writer puts it.
		m_InterfaceDefinition.m_FullClassName = m_ApplicationReader.readConstantDefinitionRef();
		m_InterfaceDefinition.m_ClassID = m_ApplicationReader.readInt();

		int superclass_count = m_ApplicationReader.readInt();
		m_InterfaceDefinition.m_SuperClassIDs = new int[superclass_count];
		for(int i = 0; i < superclass_count; i++){
			m_InterfaceDefinition.m_SuperClassIDs[i] = m_ApplicationReader.readInt();
		}

		// The full superclass list is separate from the direct list above and has its own count.
		int all_superclass_count = m_ApplicationReader.readInt();
		m_InterfaceDefinition.m_AllSuperClassIDs= new int[all_superclass_count];
		for(int i = 0; i < all_superclass_count; i++){
			m_InterfaceDefinition.m_AllSuperClassIDs[i] = m_ApplicationReader.readInt();
		}

		int field_count = m_ApplicationReader.readInt();
		m_InterfaceDefinition.m_FieldDefinitions = new MFieldDefinition[field_count];
		for(int i = 0; i < field_count; i++){
			m_InterfaceDefinition.m_FieldDefinitions[i] = readFieldDefinition();
		}

		int method_declaration_count = m_ApplicationReader.readInt();
		m_InterfaceDefinition.m_AllMethodDeclarations = new MMethodDeclaration[method_declaration_count];
		for(int i = 0; i < method_declaration_count; i++){
			m_InterfaceDefinition.m_AllMethodDeclarations[i] = readMethodDeclaration();
		}
	}

	//フィールド定義を読み込む
	public MFieldDefinition readFieldDefinition()
	{
		MFieldDefinition field_definition = new MFieldDefinition();
		field_definition.m_FieldName = m_ApplicationReader.readConstantDefinitionRef();
		field_definition.m_FieldKey  = m_ApplicationReader.readInt();
		// The type takes two ints, read between the key and the attributes to match
		// writeFieldDefinition.
		field_definition.m_FieldType  = readType();
		field_definition.m_FieldAttributes = m_ApplicationReader.readInt();
		field_definition.m_Slot = m_ApplicationReader.readInt();
		return field_definition;
	}
	
	//メソッド宣言を読み込む
	public MMethodDeclaration readMethodDeclaration()
	{
		MMethodDeclaration method_declaration = new MMethodDeclaration();
		method_declaration.m_MethodName = m_ApplicationReader.readConstantDefinitionRef();
		method_declaration.m_MethodKey = m_ApplicationReader.readInt();
		int parameter_count = m_ApplicationReader.readInt();
		method_declaration.m_ParameterTypes = new MType[parameter_count];
		for(int i = 0; i < parameter_count; i++){
			method_declaration.m_ParameterTypes[i] = readType();
		}
		// The return type has no count in front of it, so exactly one type is read right after the
		// parameters.
		method_declaration.m_ReturnType = readType();
		int exception_count = m_ApplicationReader.readInt();
		method_declaration.m_ExceptionTypes = new MType[exception_count];
		for(int i = 0; i < exception_count; i++){
			method_declaration.m_ExceptionTypes[i] = readType();
		}
		return method_declaration;
	}

	//型を読み込む
	public MType readType()
	{
		// Always reads two ints, id then array dimension. A new MType is returned on every call,
		// so equal types read twice are separate objects.
		MType type = new MType();
		type.m_ID = m_ApplicationReader.readInt();
		type.m_ArrayDimension = m_ApplicationReader.readInt();

		return type;
	}

	
}
