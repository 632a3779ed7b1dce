/*
 * Describes a method signature: a name reference, a key, parameter types, a return type and
 * exception types. MInterfaceReader and MInterfaceWriter handle these in that order.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  メソッド宣言クラス
//--------------------------------------------------------------
public class MMethodDeclaration
{
	public MConstantDefinition m_MethodName;        //メソッド名
	public int  m_MethodKey;                        //メソッドキー
	public MType[]  m_ParameterTypes;               //パラメータ型配列
	public MType m_ReturnType;                      //リターン型
	public MType[] m_ExceptionTypes;                //例外事項型配列
}
