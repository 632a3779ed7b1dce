/*
 * Holds a resource's path as a constant reference, plus an int size and an int read position.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  リソース宣言クラス
//--------------------------------------------------------------
public class MResourceDeclaration
{
	public MConstantDefinition m_ResourcePath;
	public int m_ResourceSize;
	public int m_ResourceReadPos;
}
