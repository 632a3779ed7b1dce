/*
 * Compares boxed short values under an operator code and turns number parts into Short objects.
 * unwrap reads the "Number" part and narrows any other Number with shortValue, so Integer 70000
 * becomes 4464. wrap stores the instance unchanged in an atom part holder.
 */
package com.welrovex.datatype;

public class OShortType extends ODataType {

	public OShortType(String typename) {
		super(typename);
	}
	
	@Override
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand) {
		// Both operands must be Short objects, and they are compared after promotion to int.
		// Operator codes without a case return false.
		short left = (Short) left_operand;
		short right = (Short) right_operand;
		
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
		if (number instanceof Short)
			return number;
		else
			return new Short(number.shortValue());			
	}

	@Override
	public ODataParts wrap(Object instance) throws Exception {

		OAtomDataParts dataParts = new OAtomDataParts();
		dataParts.m_Data = instance;
	
		return dataParts;
	}

}
