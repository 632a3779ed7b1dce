/*
 * Pairs an instruction label with the NIMBLE expression built for it.
 */
package com.lantero.cimple;

import com.lantero.nimble.OExp;

public class OILInstruction
{
	public int				m_Label;
	public OExp				m_Exp;
}
