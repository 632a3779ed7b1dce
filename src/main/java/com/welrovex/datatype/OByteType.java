/*
 * Compares byte values and converts parsed numbers to Byte.
 */
package com.welrovex.datatype;

public class OByteType extends ODataType
{
	public OByteType(String typename)
	{
		super(typename);
	}

	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		byte left = ((Byte)left_operand).byteValue();
		byte right = ((Byte)right_operand).byteValue();
		switch (operator) {
			case EQ  : return left == right;
			case NEQ : return left != right;
			case LT  : return left < right;
			case GT  : return left > right;
			case LTEQ: return left <= right;
			case GTEQ: return left >= right;
			default  : return false;
		}
	}

	public Object unwrap(ODataParts parts) throws Exception
	{
		// Reads m_Data directly, so parts must be an OAtomDataParts, unlike the other number
		// types, which go through getPart.
		Number n = (Number)((OAtomDataParts)parts).m_Data;
		if (n instanceof Byte) {
			return n;
		} else {
			// byteValue keeps the low eight bits, so Integer 300 becomes 44.
			return new Byte(n.byteValue());
		}
	}

	public ODataParts wrap(Object instance) throws Exception
	{
		OAtomDataParts atom = new OAtomDataParts();
		atom.m_Data = instance;
		return atom;
	}
}
