/*
 * Wraps a single byte array that holds a resource's raw content.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  リソースバイナリクラス
//--------------------------------------------------------------
public class MResourceBinary
{
	public byte[] m_Bytes;
}
