package com.welrovex.datatype;

import com.welrovex.system.Duration;

public class ODurationType extends ODataType
{
	public ODurationType(String typename)
	{
		super(typename);
	}

	// These methods must be implemented for comparison 
	
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		// Returns false for every operator, so two durations never test equal, even to each other.
		return false;
	}

	// These methods must be implemented for data unwrapping

	public Object unwrap(ODataParts parts) throws Exception
	{
		// Expects parts that answer "Duration", as ODurationDataParts does.
		Duration dur = (Duration)parts.getPart("Duration");
		return dur;
	}

	// These methods must be implemented for data wrapping

	public ODataParts wrap(Object instance) throws Exception
	{
		ODurationDataParts durationparts = new ODurationDataParts();

		durationparts.m_Duration = (Duration)instance;		
		return durationparts;
	}
}
