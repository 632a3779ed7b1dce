/*
 * Compares two strings under an operator code and moves strings into and out of atom parts. unwrap
 * reads the "String" part, and wrap stores the instance as is.
 */
package com.welrovex.datatype;

public class OStringType extends ODataType
{
	public OStringType(String typename) {
		super(typename);
	}
	
	@Override
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand) {
		
		String left = (String) left_operand;
		String right = (String) right_operand;
		
		switch (operator)
		{
		case EQ:
			// Ordering uses compareTo by UTF-16 code unit, so "B" sorts before "a". Both operands
			// must be non-null.
			return (left.compareTo(right) == 0);
			
		case NEQ:
			return (left.compareTo(right) != 0);
			
		case LT:
			return (left.compareTo(right) < 0);
			
		case GT:
			return (left.compareTo(right) > 0);
			
		case LTEQ:
			return (left.compareTo(right) <= 0);
			
		case GTEQ:
			return (left.compareTo(right) >= 0);
			
		case INCLUDES:
			// INCLUDES and EXCLUDES test whether right occurs as a substring of left; for example,
			// "deploy" includes "plo". An empty right string is always included.
			return (left.indexOf(right) >= 0);
			
		case EXCLUDES:
			return (left.indexOf(right) < 0);
			
		case OVERLAPS: // overlaps: any character of right occurs in left
			// An empty right string has no characters, so OVERLAPS returns false for it.
			for (int i=0;i<right.length();i++)
			{
				if (left.indexOf(right.charAt(i)) >= 0)
				{
					return true;
				}
			}
			return false;
		}
		
		return false;
	}

	@Override
	public Object unwrap(ODataParts dataParts) throws Exception {
		
		final String StringPartName = "String";
		
		String string = (String) dataParts.getPart(StringPartName);
		return string;
	}

	@Override
	public ODataParts wrap(Object instance) throws Exception {

		OAtomDataParts dataParts = new OAtomDataParts();
		dataParts.m_Data = instance;
	
		return dataParts;
	}

}
