package com.evrevia.commons;

//--------------------------------------------------------------
//  型クラス
//--------------------------------------------------------------
public class MType
{
	/**
	 * 0 void, 1 boolean, 2 char, 3 byte, 4 short, 5 int, 6 float, 7 long, 8 double, 1024 and up a
	 * class ID. An array carries the ID of its element type.
	 */
	public int m_ID;
	public int m_ArrayDimension;
}
