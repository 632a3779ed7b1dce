/*
 * Compares boxed long values under an operator code and turns number parts into Long objects.
 * unwrap reads the "Number" part and converts any other Number with longValue, so Integer 5
 * becomes Long 5 and Double 2.9 becomes 2. wrap stores the instance unchanged in an atom part
 * holder.
 */
package com.welrovex.datatype;

public class OLongType extends ODataType {

	public OLongType(String typename) {
		super(typename);
	}

	@Override
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand) {
		// Both operands must be Long; an Integer operand fails the cast instead of being widened.
		// Operator codes without a case return false.
		long left = (Long) left_operand;
		long right = (Long) right_operand;
		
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
		if (number instanceof Long)
			return number;
		else
			return new Long(number.longValue());
	}

	@Override
	public ODataParts wrap(Object instance) throws Exception {

		OAtomDataParts dataParts = new OAtomDataParts();
		dataParts.m_Data = instance;
	
		return dataParts;
	}

}
