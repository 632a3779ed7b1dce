package com.evrevia.commons;

//--------------------------------------------------------------
//  フィールド定義クラス
//--------------------------------------------------------------
public class MFieldDefinition
{
	public MConstantDefinition m_FieldName;       //フィールド名定数
	public int                 m_FieldKey;        //フィールドキー
	public MType               m_FieldType;       //フィールド型
	public int                 m_FieldAttributes; //フィールド属性
	public int                 m_Slot;            //スロット
	public MConstantDefinition m_StaticValue;     //static final の値 (書き出さない)
}
