/*
 * Compares, wraps and unwraps list values, where a list is an ArrayList carried in
 * OArrayListDataParts.
 */
package com.welrovex.datatype;

import java.util.ArrayList;
import java.util.HashSet;

public class OArrayListType extends ODataType
{
	public OArrayListType(String typename)
	{
		super(typename);
	}

	/**
	 * Items are compared by toString(), so Integer 1 and String "1" count as equal. Two nulls are
	 * equal; a single null is not equal to a list, and leaves includes and overlaps false.
	 */
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		ArrayList alLeft = (ArrayList)left_operand;
		ArrayList alRight = (ArrayList)right_operand;
		HashSet setLeft = new HashSet();
		// Starts true only when both sides are null or both are non-null; the size and item checks
		// below can clear it.
		boolean exact_match = (alLeft == null) == (alRight == null);
		boolean includes = false;
		boolean overlaps = false;

		if (alLeft != null && alRight != null) {
			int lsize = alLeft.size();
			int rsize = alRight.size();
			if (lsize != rsize) {
				exact_match = false;
			}

			for (int i=0; i<lsize; i++) {
				String strLeft = alLeft.get(i).toString();
				// Once the sizes differ exact_match is already false, so alRight is only indexed
				// here when it has lsize items.
				if (exact_match && !alRight.get(i).toString().equals(strLeft)) {
					exact_match = false;
				}
				setLeft.add(strLeft);
			}

			// An empty right list leaves includes false, so INCLUDES fails and EXCLUDES holds for
			// it.
			if (rsize > 0) {
				includes = true;
			}

			// includes stays true only if the text of every right item is in the left set, and
			// overlaps becomes true if any is. Example: left [a,b,c] and right [a,d] give overlaps
			// true and includes false, so OVERLAPS holds and EXCLUDES fails.
			for (int i=0; i < rsize; i++) {
				String strRight = alRight.get(i).toString();
				if (setLeft.contains(strRight)) {
					overlaps = true;
				} else {
					includes = false;
				}
			}
		}

		if (operator == EQ && exact_match) {
			return true;
		} else if (operator == NEQ && !exact_match) {
			return true;
		} else if (operator == INCLUDES && includes) {
			return true;
		} else if (operator == EXCLUDES && !includes && !overlaps) {
			return true;
		} else if (operator == OVERLAPS && overlaps) {
			return true;
		} else {
			return false;
		}
	}

	public Object unwrap(ODataParts parts) throws Exception
	{
		ArrayList list = null;
		// A single atom value becomes a one-item list.
		if (parts instanceof OAtomDataParts) {
			list = new ArrayList();
			list.add(parts.getPart(null));
		} else {
			list = (ArrayList)parts.getPart(ODataParts.PART_ARRAYLIST);
		}
		return list;
	}

	public ODataParts wrap(Object instance) throws Exception
	{
		OArrayListDataParts array_parts = new OArrayListDataParts();
		array_parts.m_ArrayList = (ArrayList)instance;
		return array_parts;
	}
}
