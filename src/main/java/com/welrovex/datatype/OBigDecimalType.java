/*
 * Compares BigDecimal values and converts parsed numbers to BigDecimal; wrap stores the value in
 * an atom without conversion.
 */
package com.welrovex.datatype;

import java.math.BigDecimal;

public class OBigDecimalType extends ODataType
{
	public OBigDecimalType(String typename)
	{
		super(typename);
	}

	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		BigDecimal left = (BigDecimal)left_operand;
		BigDecimal right = (BigDecimal)right_operand;
		switch (operator) {
			// equals also compares scale, so 1.0 and 1.00 fail EQ while both LTEQ and GTEQ hold
			// for them.
			case EQ  : return left.equals(right);
			case NEQ : return !left.equals(right);
			case LT  : return left.compareTo(right) < 0;
			case GT  : return left.compareTo(right) > 0;
			case LTEQ: return left.compareTo(right) <= 0;
			case GTEQ: return left.compareTo(right) >= 0;
			default  : return false;
		}
	}

	public Object unwrap(ODataParts parts) throws Exception
	{
		Number n = (Number)parts.getPart(ODataParts.PART_NUMBER);
		if (n instanceof BigDecimal) {
			return n;
		} else {
			// Other Number kinds go through their double value, e.g. Integer 5 becomes 5.
			return new BigDecimal(n.doubleValue());
		}
	}

	public ODataParts wrap(Object instance) throws Exception
	{
		OAtomDataParts atom = new OAtomDataParts();
		atom.m_Data = instance;
		return atom;
	}
}
