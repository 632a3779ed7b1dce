/*
 * Compares ByteBuffer values for byte-for-byte equality and passes them through wrap and unwrap
 * unchanged, as an atom.
 */
package com.welrovex.datatype;

import com.welrovex.system.ByteBuffer;

public class OBinaryType extends ODataType
{
	public OBinaryType(String typename)
	{
		super(typename);
	}

	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		ByteBuffer left = (ByteBuffer)left_operand;
		ByteBuffer right = (ByteBuffer)right_operand;
		boolean exact_match = true;

		// Buffers of different size never match; buffers of equal size are copied out into arrays
		// of n bytes and compared up to the first differing byte.
		if (left.getSize() == right.getSize()) {
			int n = left.getSize();
			byte[] leftbuf = new byte[n];
			byte[] rightbuf = new byte[n];
			left.copy(0, leftbuf, 0, n);
			right.copy(0, rightbuf, 0, n);
			for (int i=0; i<n; i++) {
				if (leftbuf[i] != rightbuf[i]) {
					exact_match = false;
					break;
				}
			}
		} else {
			exact_match = false;
		}

		// Only EQ and NEQ can return true; ordering operators give false.
		if (operator == EQ && exact_match) {
			return true;
		} else if (operator == NEQ && !exact_match) {
			return true;
		} else {
			return false;
		}
	}

	public Object unwrap(ODataParts parts) throws Exception
	{
		ByteBuffer buffer = (ByteBuffer)parts.getPart(ODataParts.PART_BYTEBUFFER);
		return buffer;
	}

	public ODataParts wrap(Object instance) throws Exception
	{
		OAtomDataParts atom = new OAtomDataParts();
		atom.m_Data = instance;
		return atom;
	}
}
