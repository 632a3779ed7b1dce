/*
 * Holds one implemented interface: its id, its key, and the per-method implementations
 * MClassWriter writes for it; those entries may be null.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  インターフェース実装クラス
//--------------------------------------------------------------
public class MInterfaceImplementation
{
	public int  m_InterfaceID;   //インターフェース ID
	public int  m_InterfaceKey;  //インターフェースキー
	public MMethodImplementation[] m_MethodImplementations;   //メソッド実装配列
}
