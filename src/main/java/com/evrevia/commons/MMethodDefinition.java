/*
 * Holds one method body as MClassWriter writes it: four header ints, the instruction ints after
 * their count, then the exception records.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  メソッド定義クラス
//--------------------------------------------------------------
public class MMethodDefinition
{
	public int  m_MethodKey;                    //メソッドキー
	public int  m_MaxStackSize;                 //最大スタックサイズ
	public int  m_LocalVarCount;                //ローカル変数の数
	public int  m_MaxArgCount;                  //最大引数サイズ
	public int[]  m_Instructions;               //命令配列
	public MExceptionRecord[]  m_ExceptionRecords;    //例外記録配列
}
