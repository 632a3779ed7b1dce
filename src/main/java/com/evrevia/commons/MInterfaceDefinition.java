/*
 * Holds a definition's constants, name, class id, superclass id lists, fields and method
 * declarations. MInterfaceWriter writes them, and MInterfaceReader fills them, in that order.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  インターフェース定義クラス
//--------------------------------------------------------------
public class MInterfaceDefinition
{
	public MConstantDefinition[] m_ConstantDefinitions; //定数定義配列
	public MConstantDefinition   m_FullClassName;       //フルクラス名定数
	public int                   m_ClassID;             //クラスID
	public int[]                 m_SuperClassIDs;       //直接継承元クラス ID 配列
	public int[]                 m_AllSuperClassIDs;    //全継承元クラス ID 配列
	public MFieldDefinition[]    m_FieldDefinitions;    //フィールド定義配列
	public MMethodDeclaration[]  m_AllMethodDeclarations; //全メソッド宣言配列
}
