/*
 * Writes the interface part of a definition through the application writer as ints and constant
 * references. writeInterfaceDefinition writes the constants, the name, the id, the two superclass
 * id lists, the fields and the method declarations in that order, each list after its length. It
 * hands fields, declarations and types to the helper methods below. MInterfaceReader reads the
 * same sequence back, so the two must change together, and MClassWriter appends its class-only
 * sections after this part.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  インターフェース定義書き込みクラス
//--------------------------------------------------------------
public class MInterfaceWriter
{
	MApplicationWriter  m_ApplicationWriter;
	/**
	 * Taken from the application writer's m_ClassDefinition at construction; later changes to that
	 * field are not followed.
	 */
	MInterfaceDefinition  m_InterfaceDefinition;
	
	public MInterfaceWriter(MApplicationWriter appwriter)
	{
		m_ApplicationWriter = appwriter;
		m_InterfaceDefinition = appwriter.m_ClassDefinition;
	}

	//インターフェース定義を書き込む
	public void writeInterfaceDefinition()
	{
		// Every array here must be non-null. An empty array writes only its count, 0.
		int constant_count = m_InterfaceDefinition.m_ConstantDefinitions.length;
		m_ApplicationWriter.writeInt(constant_count);
		for(int i = 0; i < constant_count; i++){
			m_ApplicationWriter.writeConstantDefinition(m_InterfaceDefinition.m_ConstantDefinitions[i]);
		}

		m_ApplicationWriter.writeConstantDefinitionRef(m_InterfaceDefinition.m_FullClassName);
		m_ApplicationWriter.writeInt(m_InterfaceDefinition.m_ClassID);

		// The direct superclass ids and the full set are written as two separate counted lists, so
		// an id present in both lists appears twice in the output.
		int superclass_count = m_InterfaceDefinition.m_SuperClassIDs.length;
		m_ApplicationWriter.writeInt(superclass_count);
		for(int i = 0; i < superclass_count; i++){
			m_ApplicationWriter.writeInt(m_InterfaceDefinition.m_SuperClassIDs[i]);
		}

		int all_superclass_count = m_InterfaceDefinition.m_AllSuperClassIDs.length;
		m_ApplicationWriter.writeInt(all_superclass_count);
		for(int i = 0; i < all_superclass_count; i++){
			m_ApplicationWriter.writeInt(m_InterfaceDefinition.m_AllSuperClassIDs[i]);
		}

		int field_count = m_InterfaceDefinition.m_FieldDefinitions.length;
		m_ApplicationWriter.writeInt(field_count);
		for(int i = 0; i < field_count; i++){
			writeFieldDefinition(m_InterfaceDefinition.m_FieldDefinitions[i]);
		}

		int method_declaration_count = m_InterfaceDefinition.m_AllMethodDeclarations.length;
		m_ApplicationWriter.writeInt(method_declaration_count);
		for(int i = 0; i < method_declaration_count; i++){
			writeMethodDeclaration(m_InterfaceDefinition.m_AllMethodDeclarations[i]);
		}

	}

	//フィールド定義を書き込む
	public void writeFieldDefinition(MFieldDefinition field_definition)
	{
		m_ApplicationWriter.writeConstantDefinitionRef(field_definition.m_FieldName);
		m_ApplicationWriter.writeInt(field_definition.m_FieldKey);
		writeType(field_definition.m_FieldType);
		m_ApplicationWriter.writeInt(field_definition.m_FieldAttributes);
		m_ApplicationWriter.writeInt(field_definition.m_Slot);
	}

	//メソッド宣言を書き込む
	public void writeMethodDeclaration(MMethodDeclaration method_declaration)
	{
		m_ApplicationWriter.writeConstantDefinitionRef(method_declaration.m_MethodName);
		m_ApplicationWriter.writeInt(method_declaration.m_MethodKey);
		// Parameter types are counted but the return type is not. Parameters a and b with no
		// exceptions write name, key, 2, a.id, a.dim, b.id, b.dim, ret.id, ret.dim, 0.
		int parameter_count = method_declaration.m_ParameterTypes.length;
		m_ApplicationWriter.writeInt(parameter_count);
		for(int i = 0; i < parameter_count; i++){
			writeType(method_declaration.m_ParameterTypes[i]);
		}
		writeType(method_declaration.m_ReturnType);
		int exception_count = method_declaration.m_ExceptionTypes.length;
		m_ApplicationWriter.writeInt(exception_count);
		for(int i = 0; i < exception_count; i++){
			writeType(method_declaration.m_ExceptionTypes[i]);
		}
	}

	//型定義を書き込む
	public void writeType(MType type)
	{
		// A type is two ints with no tag: id 7 with dimension 1 writes 7, 1. A null type throws
		// NullPointerException here.
		m_ApplicationWriter.writeInt(type.m_ID);
		m_ApplicationWriter.writeInt(type.m_ArrayDimension);	
	}
	
}
