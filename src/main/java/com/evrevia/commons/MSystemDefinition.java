package com.evrevia.commons;

//--------------------------------------------------------------
//  システム定義クラス
//--------------------------------------------------------------
public class MSystemDefinition extends MApplicationDefinition
{
	// No system constants or classes are defined; class ids below 1024 stay reserved for them.
	public MSystemDefinition()
	{
		m_ConstantDefinitions = new MConstantDefinition[0];
	}
}
