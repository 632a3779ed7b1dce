/*
 * Field access path held either as a compact string or as parallel arrays of step names, axes and
 * representation types, one entry per step.
 */
package com.lantero.nimble;

public class OFieldExp {

	public static final int STEP_FIELD = 1;
	public static final int STEP_INDEX = 2;
	
	public String m_CompactForm;
	
	public String[] 	m_StepNames;
	public ERepType[]	m_StepRepTypes;
	public EAxis[]		m_StepAxes;
	
	public OFieldExp(String compact_form)
	{
		m_CompactForm = compact_form;
	}
	
	public OFieldExp(String[] stepnames, EAxis[] stepaxes, ERepType[] stepreptypes)
	{
		m_StepNames = stepnames;
		m_StepAxes = stepaxes;
		m_StepRepTypes = stepreptypes;
	}
	
	/**
	 * Objects built from the step arrays return null here unless m_CompactForm is set later.
	 */
	public String toString()
	{
		return m_CompactForm;
	}
	
	public OFieldExp cloneFieldExp()
	{
		// The copy shares the three step arrays, so changing an element in one shows in the other.
		OFieldExp fieldexp = new OFieldExp(m_StepNames, m_StepAxes, m_StepRepTypes);
		fieldexp.m_CompactForm = m_CompactForm;
		return fieldexp;
	}
	
}
