package com.welrovex.system;

/**
 * Holds the ints in a singly linked list of IntBlocks from m_First. Each block's m_Offset must
 * equal the summed sizes of the blocks before it, and m_Size the sum of all block sizes.
 */
public class IntBufferBaseImpl extends IntBuffer
{
	protected int m_Size;		//total size
	protected IntBlock m_First;

	// Helper Methods

	@Override
	public int getBlockSize(IntBlock block) { return block.m_Size; }
	@Override
	public int getBlockOffset(IntBlock block) { return block.m_Offset; }

	@Override
	public int[] lockBlockIntsForRead(IntBlock block) { return block.m_Ints; }

	@Override
	public IntBlock unlockBlockAndGetNext(IntBlock block) { return block.m_Next; }

	//block allocation
	public IntBlock newBlock() throws Exception { return new IntBlock();	}
	public void freeBlock(IntBlock block) throws Exception {}

	//Helper Routn
	protected void adjustBlockOffsets()
	{
		// Recomputes offsets front to back. For example, sizes 3, 5, 2 give offsets 0, 3, 8. Run
		// this after any change to block sizes or links, because findBlock relies on the offsets.
		int offset = 0;

		for (IntBlock block = m_First; block != null; block = block.m_Next)
		{
			block.m_Offset = offset;
			offset += block.m_Size;
		}
	}

	// Public Methods

	/** Returns the internal int array or null if the buffer is empty.
		If the internal array is being used as a buffer, do not use it
		while the buffer is still in use.  When the content spans several
		blocks, a copy with exactly the size of the buffer is returned.
	 */
	@Override
	public int[] getArray()
	{
		if (m_Size == 0) { return null; }

		// A single block's own array is returned without copying, so writes through it change the
		// buffer.
		if (m_First.m_Next == null) { return m_First.m_Ints; }

		int[] buf = new int[m_Size];

		copy(0, buf, 0, m_Size);

		return buf;
	}

	/** Appends ints from buf to the end of the buffer.
	 */
	@Override
	public void append(int[] buf, int begin, int len)
		throws Exception
	{
		insert(m_Size, buf, begin, len);
	}

	@Override
	public void append(IntBuffer buf, int begin, int len)
		throws Exception
	{
		insert(m_Size, buf, begin, len);
	}

	//copy the contents of this buffer into buf
	@Override
	public void copy(int pos, int[] buf, int begin, int len)
	{
		if (pos + len > m_Size)
		{
			throw new IndexOutOfBoundsException();
		}

		// Because findBlock treats a block's end as inside the block, a pos on a boundary can land
		// on the earlier block. That block then contributes zero ints and the loop moves on.
		IntBlock block = findBlock(pos);
		int copied_len = 0;

		while (copied_len < len)
		{
			if (block == null)
			{
				throw new IndexOutOfBoundsException();
			}

			int remain_to_copy = len - copied_len;
			// Only the first block starts mid-block. For example, pos 5 in a block at offset 3
			// with size 5 gives begin 2 and allow 3. Later blocks start at 0 because pos +
			// copied_len then equals their offset.
			int block_begin_copy = pos + copied_len - block.m_Offset;
			int block_allow_copy = block.m_Size - block_begin_copy;
			int block_actual_copy =
				remain_to_copy < block_allow_copy ? remain_to_copy : block_allow_copy;

			block.copy(block_begin_copy, buf, begin + copied_len, block_actual_copy);

			copied_len += block_actual_copy;
			block = block.m_Next;
		}
	}

	@Override
	public void paste(int pos, int[] buf, int begin, int len)
	{
		if (pos + len > m_Size)
		{
			throw new IndexOutOfBoundsException();
		}

		IntBlock block = findBlock(pos);
		int copied_len = 0;

		while (copied_len < len)
		{
			if (block == null)
			{
				throw new IndexOutOfBoundsException();
			}

			int remain_to_copy = len - copied_len;
			int block_begin_copy = pos + copied_len - block.m_Offset;
			int block_allow_copy = block.m_Size - block_begin_copy;
			int block_actual_copy =
				remain_to_copy < block_allow_copy ? remain_to_copy : block_allow_copy;

			block.paste(block_begin_copy, buf, begin + copied_len, block_actual_copy);

			copied_len += block_actual_copy;
			block = block.m_Next;
		}
	}

	/** Copies len ints from buf starting at begin to the buffer, starting
		at pos.  The copied section must be a part of the buffer, ie len
		may not be greater than getSize().
	 */
	@Override
	public void paste(int pos, IntBuffer buf, int begin, int len)
	{
		// Walks the source block by block through lock and unlock. Only the first source block
		// starts at block_begin_pos, and the range check happens in the array paste.
		int pasted_len = 0;

		IntBlock buf_block = buf.findBlock(begin);
		int block_begin_pos = begin - buf.getBlockOffset(buf_block);

		//paste from each block in the buffer
		while (pasted_len < len)
		{
			int block_allow_paste = buf.getBlockSize(buf_block) - block_begin_pos;
			int remain_to_paste = len - pasted_len;
			int block_paste_len =
				block_allow_paste < remain_to_paste ? block_allow_paste : remain_to_paste;

			paste(pos + pasted_len, buf.lockBlockIntsForRead(buf_block),
				block_begin_pos, block_paste_len);

			pasted_len += block_paste_len;

			buf_block = buf.unlockBlockAndGetNext(buf_block);
			block_begin_pos = 0;
		}
	}

	/** Returns the number of '\n' in the section of the buffer.
	 */
	@Override
	public int countLineFeeds(int begin_pos, int len)
	{
		IntBlock block = findBlock(begin_pos);
		if (block == null) { return 0; }
		int block_pos = begin_pos - block.m_Offset;
		int end_pos = begin_pos + len;

		int count = 0;

		// A line feed position returned equal to end_pos is still counted. The first one past
		// end_pos stops the count.
		while (block.m_Offset + block_pos < end_pos)
		{
			int next_block_pos = block.findNextLine(block_pos);

			if (next_block_pos == -1)
			{
				block_pos = 0;
				block = block.m_Next;

				if (block != null) { continue; }
				else { break; }
			}

			block_pos = next_block_pos;
			if (block.m_Offset + block_pos > end_pos) { break; }

			count ++;
		}

		return count;
	}

	/** Deletes len ints starting at pos.  Throws IndexOutOfBoundsException
		if len is greater than (getSize()-pos).
	 */
	@Override
	public void delete(int pos, int len)
		throws Exception
	{
		if(pos+len> m_Size)
		{
			throw new IndexOutOfBoundsException();
		}

		// Offsets must stay as they were until the loop ends. After the first block shrinks, pos +
		// deleted_len minus the next block's old offset is exactly 0.
		IntBlock block = findBlock(pos);
		int deleted_len = 0;

		while (deleted_len < len)
		{
			if (block == null)
			{
				throw new IndexOutOfBoundsException();
			}

			int remain_to_delete = len - deleted_len;
			int block_begin_delete = pos + deleted_len - block.m_Offset;
			int block_allow_delete = block.m_Size - block_begin_delete;
			int block_actual_delete =
				remain_to_delete < block_allow_delete ? remain_to_delete : block_allow_delete;

			block.delete(block_begin_delete, block_actual_delete);

			deleted_len += block_actual_delete;
			block = block.m_Next;
		}

		m_Size -= len;

		//clean up
		removeEmptyBlocks();
		adjustBlockOffsets();
	}

	/** Finds the buffer offset of line newline.  The search starts from
		oldline_buffer_pos when newline >= oldline, otherwise from the
		beginning of the buffer.
	 */
	@Override
	public int findLine(int newline, int oldline, int oldline_buffer_pos)
	{
		//Optimize? oldline_buffer_pos vs findBlock()

		int line, pos;

		// Lines can only be found by scanning forward. Going back therefore restarts at position
		// 0, and running out of blocks throws IndexOutOfBoundsException.
		if (newline >= oldline) //resume from the known line
		{
			line = oldline;
			pos = oldline_buffer_pos;
		}
		else { line = pos = 0; }

		//find the line starting in the buffer
		IntBlock block = findBlock(pos);
		int block_pos = pos - block.m_Offset;

		while (line < newline)
		{
			int next_block_pos = block.findNextLine(block_pos);

			if (next_block_pos == -1)
			{
				block_pos = 0;
				block = block.m_Next;

				if (block == null) { throw new IndexOutOfBoundsException(); }

				continue;
			}

			block_pos = next_block_pos;
			line++;
		}

		return block.m_Offset + block_pos;
	}

	/** Returns the number of lines in the buffer: the number of line
		feeds plus one.  Mixing '\r', '\r\n' and '\n' is not considered.
	 */
	@Override
	public int getLineCount()
	{
		// For example, a buffer with two line feeds has 3 lines.
		return countLineFeeds(0, m_Size) + 1;
	}

	/** Returns the buffer size in ints.
	 */
	@Override
	public int getSize() { return m_Size; }

	/** Inserts len ints starting at begin from buf to pos in the buffer.
		If pos is equal to the buffer size, the data is appended to the
		end.  Throws IndexOutOfBoundsException if pos is greater than
		the buffer size.
	 */
	@Override
	public void insert(int pos, int[] buf, int begin, int len)
		throws Exception
	{
		if (pos > m_Size) { throw new IndexOutOfBoundsException(); }

		// With findBlock's inclusive end, pos == m_Size matches the last block. Null here means no
		// block covers pos, so the chain is built from m_First.
		IntBlock block = findBlock(pos);

		//appending only
		if (block == null)
		{
			int inserted_len = 0;

			while (inserted_len < len)
			{
				IntBlock new_block = newBlock();

				if (block == null) { m_First = new_block; block = m_First; }
				else { block.m_Next = new_block; block = block.m_Next; }

				int remain_to_insert = len - inserted_len;
				int block_allow_insert = block.getSpace();
				int block_actual_insert =
					remain_to_insert < block_allow_insert ? remain_to_insert : block_allow_insert;

				block.insert(0, buf, begin + inserted_len, block_actual_insert);

				inserted_len += block_actual_insert;
			}
		}
		//else, inserting and appending
		else
		{
			//if the inserted data should be written to a new block
			if (len >= block.getSpace())
			{
				//splitting
				int block_begin_insert = pos - block.m_Offset;
				// For example, a block at offset 10 with size 8 and pos 13 gives begin 3 and a
				// tail of 5.
				int tail_size = block.m_Size - block_begin_insert;

				IntBlock tail_block;

				// The next block is reused only when its free space holds all tail_size ints.
				if (block.m_Next != null && block.m_Next.getSpace() >= tail_size)
				{
					tail_block = block.m_Next;
				}
				else
				{
					tail_block = newBlock();

					tail_block.m_Next = block.m_Next;
					block.m_Next = tail_block;
				}

				block.split(block_begin_insert, tail_block);

				//append to the first block
				int inserted_len = 0;
				int block_allow_insert = block.getSpace();
				int remain_to_insert = len - inserted_len;
				int block_actual_insert =
					remain_to_insert < block_allow_insert ? remain_to_insert : block_allow_insert;

				block.insert(block.m_Size, buf, begin, block_actual_insert);

				inserted_len += block_actual_insert;

				//append to new blocks
				int tail_block_allow_insert = tail_block.getSpace();

				while (inserted_len < len)
				{
					remain_to_insert = len - inserted_len;

					//if < a block, insert the remaining at the beginning of the tail block
					if (remain_to_insert < tail_block_allow_insert)
					{
						tail_block.insert(0, buf, begin + inserted_len, remain_to_insert);

						//done
						m_Size += len;

						consolidateBlocks();
						adjustBlockOffsets();
						return;
					}

					// add blocks
					block.m_Next= newBlock();
					block = block.m_Next;
					block.m_Next = tail_block;

					block_allow_insert = block.getSpace();
					block_actual_insert =
						remain_to_insert < block_allow_insert ? remain_to_insert : block_allow_insert;

					block.insert(0, buf, begin + inserted_len, block_actual_insert);

					inserted_len += block_actual_insert;
				}
			}
			else
			{
				block.insert(pos - block.m_Offset, buf, begin, len);
			}
		}

		m_Size += len;

		// Consolidation moves data between blocks, so offsets are recomputed after it.
		consolidateBlocks();
		adjustBlockOffsets();
	}

	/** Inserts len ints at begin from the second buffer into this one at
		pos.  The section must be in the buffer:  be less than the
		size of buf.

		<p>If the second buffer is of the same type and is backed by
		this one (they share the same IntBlock collection), then this section
		of buf becomes invalidated after calling this method.
	 */
	@Override
	public void insert(int pos, IntBuffer buffer, int begin, int len)
		throws Exception
	{
		// The source must be an IntBufferBaseImpl, or a ClassCastException is thrown.
		IntBufferBaseImpl buf = (IntBufferBaseImpl) buffer;
		int inserted_len = 0;

		IntBlock buf_block = buf.findBlock(begin);
		int block_begin_pos = begin - buf_block.m_Offset;

		//paste from each block in the buffer
		while (inserted_len < len)
		{
			//take the minimum of (available ints in block), (remaining needed ints)
			int block_allow_insert = buf_block.m_Size - block_begin_pos;
			int remain_to_insert = len - inserted_len;
			int block_insert_len =
				block_allow_insert < remain_to_insert ? block_allow_insert : remain_to_insert;

			insert(pos + inserted_len, buf.lockBlockIntsForRead(buf_block), block_begin_pos, block_insert_len);

			inserted_len += block_insert_len;

			buf_block = buf.unlockBlockAndGetNext(buf_block);
			block_begin_pos = 0;
		}
	}

	/** Inserts len ints of space to the buffer at pos.  As with
		insert(), if the pos equals the buffer size, the space is
		appended to the end, and IndexOutOfBoundsException is thrown if pos is
		greater than the buffer size.
	 */
	@Override
	public void insertSpace(int pos, int len)
		throws Exception
	{
		insert(pos, (int[])null, 0, len);
	}

	/** Replaces len ints at pos in the buffer with data in buf starting
		at buf_begin and buf_len ints.
	 */
	@Override
	public void replace(int pos, int len, int[] buf, int buf_begin, int buf_len)
		throws Exception
	{
		// The region is resized first so that paste, which requires its range inside m_Size, can
		// overwrite in place. For example, len 3 and buf_len 5 inserts 2 ints at pos+3, then
		// pastes 5 at pos.
		if(len<buf_len)
		{
			insertSpace(pos+len,buf_len-len);
		}

		else if(len>buf_len) //lengths differed
		{
			delete(pos + buf_len, len - buf_len);
		}
		paste(pos, buf, buf_begin, buf_len);
	}

	/** Replaces len ints at pos in the buffer with buf_len ints from buf
		starting at buf_begin.

		<p>Like insert(IntBuffer), if the buffers are backed by a
		common IntBlock collection, then this section becomes invalidated
		after calling this method, if and only if their lengths differ.
	 */
	@Override
	public void replace(int pos, int len, IntBuffer buf, int buf_begin, int buf_len)
		throws Exception
	{
		if (len < buf_len) //lengths differed
		{
			insertSpace(pos + len, buf_len - len);
		}
		else if (len > buf_len) //lengths differed
		{
			delete(pos + buf_len, len - buf_len);
		}

		paste(pos, buf, buf_begin, buf_len);
	}

	/** Resizes the buffer.  Resizing the buffer larger inserts unspecified
		values in the new locations.
	 */
	@Override
	public void resize(int size)
		throws Exception
	{
		if (size > m_Size)
		{
			insertSpace(m_Size, size - m_Size);
			return;
		}

		// Blocks before the cut keep their offsets and all later ones are emptied and removed, so
		// no offset recomputation is needed.
		IntBlock block = findBlock(size);
		if (block == null) { return; }
		block.m_Size = size - block.m_Offset;

		block = block.m_Next;
		while (block != null)
		{
			block.m_Size = 0;
			block = block.m_Next;
		}

		removeEmptyBlocks();
		m_Size = size;
	}

	/** Finds the block containing the position.
	 */
	@Override
	public IntBlock findBlock(int pos)
	{
		IntBlock block = m_First;

		while (block != null)
		{
			// The upper bound is inclusive, so a boundary position belongs to the earlier block,
			// and the buffer end matches the last block.
			if (pos >= block.m_Offset &&
				pos <= block.m_Offset + block.m_Size)
			{
				return block;
			}

			block = block.m_Next;
		}

		return null; //append mode
	}

	/**
	 * Returns null when the list is empty.
	 */
	private IntBlock findLastBlock()
	{
		IntBlock block = m_First;

		while (block != null)
		{
			if (block.m_Next == null) return block;
			block = block.m_Next;
		}

		return null;
	}

	/**
	 * Expects m_First to be non-null. The walk stays on the same block after unlinking, so
	 * consecutive empty blocks are all removed. The first block is handled last because it has no
	 * predecessor.
	 */
	private void removeEmptyBlocks()
		throws Exception
	{
		//remove in the middle

		IntBlock block = m_First;

		while (block != null)
		{
			if (block.m_Next != null && block.m_Next.m_Size == 0)
			{
				IntBlock empty_block = block.m_Next;

				block.m_Next = empty_block.m_Next;
				freeBlock(empty_block);
			}
			else { block = block.m_Next; }
		}

		//remove the first block if possible

		if (m_First.m_Size == 0)
		{
			IntBlock first = m_First.m_Next;

			freeBlock(m_First);

			m_First = first;
		}
	}

	/**
	 * Merges the next block into the current one when its content is strictly smaller than the
	 * free space. It then stays on the current block to try further merges, and leaves offsets for
	 * the caller to recompute.
	 */
	private void consolidateBlocks()
	{
		IntBlock block = m_First;

		while (block != null)
		{
			if (block.m_Next != null &&
				block.m_Next.m_Size < block.getSpace())
			{
				IntBlock empty_block = block.m_Next;

				block.m_Next = empty_block.m_Next;
				block.insert(block.m_Size,
					empty_block.m_Ints, 0, empty_block.m_Size);
			}
			else { block = block.m_Next; }
		}
	}
}
