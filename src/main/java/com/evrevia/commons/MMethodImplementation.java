/*
 * Links a method to its body by the defining class id and the definition slot.
 */
package com.evrevia.commons;

public class MMethodImplementation
{
	public int m_DefiningClassID;     //メソッドを定義するクラスＩＤ
    public int m_MethodDefinitionSlot;  //メソッド定義のスロット番号
}
