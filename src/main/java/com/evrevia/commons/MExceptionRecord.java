package com.evrevia.commons;

//--------------------------------------------------------------
//  例外事項記録クラス
//--------------------------------------------------------------
public class MExceptionRecord
{
	public MType m_ExceptionType;  //例外事項の型
	public int   m_StartPC;        //記録開始PC値
	public int   m_EndPC;          //記録終了PC値

	/**
	 * MClassWriter writes the type, the start PC, the end PC and the handler PC, in that order.
	 */
	public int   m_HandlerPC;      //ハンドラのPC値
}
