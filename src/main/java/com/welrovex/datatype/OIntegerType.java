/*
 * Compares boxed int values under an operator code and turns number parts into Integer objects.
 * unwrap reads the "Number" part and narrows any other Number with intValue, so a Long 4294967297
 * becomes 1. wrap stores the instance unchanged in an atom part holder.
 */
package com.welrovex.datatype;

public class OIntegerType extends ODataType {

	public OIntegerType(String typename) {
		super(typename);
	}
	
	@Override
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand) {
		// Both operands must be Integer objects. Operator codes without a case, such as INCLUDES,
		// fall through to false.
		int left = (Integer) left_operand;
		int right = (Integer) right_operand;
		
		switch (operator)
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

	@Override
	public Object unwrap(ODataParts parts) throws Exception {
		
		final String NumberPartName = "Number";
		
		Number number = (Number) parts.getPart(NumberPartName);
		if (number instanceof Integer)
			return number;
		else
			return new Integer(number.intValue());
	}

	@Override
	public ODataParts wrap(Object instance) throws Exception {

		OAtomDataParts atom = new OAtomDataParts();
		atom.m_Data = instance;
		return atom;
	}

}
