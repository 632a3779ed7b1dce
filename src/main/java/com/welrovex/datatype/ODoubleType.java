package com.welrovex.datatype;

public class ODoubleType extends ODataType
{
	public ODoubleType(String typename)
	{
		super(typename);
	}

	// These methods must be implemented for comparison 
	
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		// Operands must be Double. With ==, NaN is unequal even to itself, and -0.0 equals 0.0.
		double left = ((Double)left_operand).doubleValue();
		double right = ((Double)right_operand).doubleValue();
		
		// Operator codes: 1001 equal, 1002 not equal, 1003 less, 1004 greater,
		// 1005 less or equal, 1006 greater or equal
		switch(operator)
		{
			case EQ:
				return (left == right);
			case NEQ:
				return (left != right);
			case LT:
				return (left < right);
			case GT:
				return (left > right);
			case LTEQ:
				return (left <= right);
			case GTEQ:
				return (left >= right);
		}
		
		return false;
	}

	// These methods must be implemented for data unwrapping

	public Object unwrap(ODataParts parts) throws Exception
	{
		// Any Number is converted to Double; a null part throws NullPointerException.
		Number n = (Number)parts.getPart("Number");
		if(n instanceof Double)
			return n;
		else
			return new Double(n.doubleValue());
	}

	// These methods must be implemented for data wrapping

	public ODataParts wrap(Object instance) throws Exception
	{
		OAtomDataParts datapart = new OAtomDataParts();
		datapart.m_Data = instance;
		return datapart;
	}
}
