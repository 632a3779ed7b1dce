package com.welrovex.datatype;

import com.welrovex.system.Sequence;

import java.util.HashSet;

/**
 * Compares two Sequence values under EQ, NEQ, INCLUDES, EXCLUDES and OVERLAPS. It computes three
 * flags in one pass over both sequences, then tests only the flag the requested operator needs.
 * wrap and unwrap move a Sequence into and out of OSequenceDataParts under the "Sequence" key.
 */
public class OSequenceType extends ODataType {

	public OSequenceType(String typename) {
		super(typename);
	}
	
	@Override
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand) {
		
		Sequence seqLeft = (Sequence) left_operand;
		Sequence seqRight = (Sequence) right_operand;
		
		HashSet setLeft = new HashSet();
		
		boolean exact_match = false;
		boolean includes = false;
		boolean overlaps = false;

		// Two nulls count as an exact match. One null and one non-null leave all three flags
		// false, so only NEQ and EXCLUDES return true.
		if (seqLeft == null && seqRight == null)
		{
			exact_match = true;
		}
		else
		if (seqLeft != null && seqRight != null)
		{
			int lsize = seqLeft.getCount();
			int rsize = seqRight.getCount();
			
			exact_match = (lsize == rsize);
			
			// left operand is exact match to the right one
			// or it includes all elements of the right one
			
			for (int i=0;i<lsize;i++)
			{
				Object oLeft = seqLeft.getValueAt(i);
				// The exact match survives only if each left element equals the right element at
				// the same index, so order matters: [a,b] and [b,a] are not EQ.
				if (exact_match && (!((i<rsize) && (seqRight.getValueAt(i).equals(oLeft)))))
				{
					exact_match = false;
				}
				setLeft.add(oLeft);
			}

			// An empty right sequence leaves includes and overlaps false, so EXCLUDES holds for it
			// against any left sequence.
			if (seqRight.getCount() > 0)
				includes = true;

			for (int i=0;i<rsize;i++)
			{
				Object oRight = seqRight.getValueAt(i);
				// Membership goes through the HashSet, so it relies on equals and hashCode and
				// ignores duplicates: left [a] includes right [a,a].
				if (setLeft.contains(oRight))
				{
					overlaps = true;
				}
				else
				{
					includes = false;
				}
			}
		}
		
		// equal
		if (operator == EQ &&
			exact_match)
				return true;

		// not equal
		if (operator == NEQ &&
				!exact_match)
					return true;

		// includes
		if (operator == INCLUDES &&
				includes)
					return true;

		// excludes
		if (operator == EXCLUDES &&
				!includes && !overlaps)
					return true;

		// overlaps
		if (operator == OVERLAPS &&
			overlaps)
				return true;
		
		return false;
	}

	@Override
	public Object unwrap(ODataParts dataParts) throws Exception {
		Sequence sequence = (Sequence) dataParts.getPart("Sequence");
		return sequence;
	}

	@Override
	public ODataParts wrap(Object instance) throws Exception {

		OSequenceDataParts seq_parts = new OSequenceDataParts();
		seq_parts.m_Sequence = (Sequence) instance;
	
		return seq_parts;
	}

}
