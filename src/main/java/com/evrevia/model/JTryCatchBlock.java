/*
 * Holds the start, end and handler labels and the caught type name of one try-catch region.
 */
package com.evrevia.model;

import org.objectweb.asm.Label;

public class JTryCatchBlock {

	Label	m_Start;
	Label	m_End;
	Label	m_Handler;
	String	m_Type;

	public JTryCatchBlock(Label start, Label end, Label handler, String type) {
		m_Start = start;
		m_End = end;
		m_Handler = handler;
		m_Type = type;
	}

}
