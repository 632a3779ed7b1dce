package com.evrevia.commons;

//--------------------------------------------------------------
//  システム定義クラス
//--------------------------------------------------------------
public class MSystemDefinition extends MApplicationDefinition
{
}
