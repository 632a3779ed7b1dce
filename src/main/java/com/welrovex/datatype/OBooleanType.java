/*
 * Stores booleans as the numbers 1 and 0 in parts, the Integer values OChoiceFormat works with,
 * and compares them for EQ and NEQ only.
 */
package com.welrovex.datatype;

public class OBooleanType extends ODataType
{
	public OBooleanType(String typename)
	{
		super(typename);
	}

	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		boolean left = ((Boolean)left_operand).booleanValue();
		boolean right = ((Boolean)right_operand).booleanValue();
		switch (operator) {
			case EQ  : return left == right;
			case NEQ : return left != right;
			default  : return false;
		}
	}

	public Object unwrap(ODataParts parts) throws Exception
	{
		Number n = (Number)parts.getPart(ODataParts.PART_NUMBER);
		// Any nonzero number counts as true, so 2 unwraps to true.
		return new Boolean(n.intValue() != 0);
	}

	public ODataParts wrap(Object instance) throws Exception
	{
		Boolean b = (Boolean)instance;
		OAtomDataParts atom = new OAtomDataParts();
		// true wraps to Integer 1 and false to 0, so a format that writes Integers can unparse it.
		atom.m_Data = b.booleanValue() ? new Integer(1) : new Integer(0);
		return atom;
	}
}
