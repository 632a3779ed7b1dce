/*
 * Compares BigInteger values and converts parsed numbers to BigInteger; wrap stores the value in
 * an atom without conversion.
 */
package com.welrovex.datatype;

import java.math.BigInteger;

public class OBigIntegerType extends ODataType
{
	public OBigIntegerType(String typename)
	{
		super(typename);
	}

	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		BigInteger left = (BigInteger)left_operand;
		BigInteger right = (BigInteger)right_operand;
		// Operators other than these six, such as INCLUDES, give false.
		switch (operator) {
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
		if (n instanceof BigInteger) {
			return n;
		} else {
			// Converts through the decimal text, so Long 42 becomes 42; a Number whose text has a
			// fraction part, such as Double 42.0, makes the BigInteger constructor throw
			// NumberFormatException.
			return new BigInteger(n.toString());
		}
	}

	public ODataParts wrap(Object instance) throws Exception
	{
		OAtomDataParts atom = new OAtomDataParts();
		atom.m_Data = instance;
		return atom;
	}
}
