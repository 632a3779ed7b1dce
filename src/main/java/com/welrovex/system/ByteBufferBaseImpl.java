/*
 * Implements the block-list byte store with ByteBlock nodes of at most ByteBlock.MAXSIZE bytes,
 * keeping a total size plus a cached starting offset in every block. Each operation locates the
 * block holding a position with findBlock, which compares against those cached offsets, then walks
 * forward block by block with that block's copy, paste, insert or delete while counting the bytes
 * already handled. Insert and delete finish by merging or dropping blocks and then calling
 * adjustBlockOffsets, because findBlock is only correct once the offsets match the new block
 * sizes.
 */
package com.welrovex.system;

//base implementation of the
//linked-list-of-blocks byte storage
public class ByteBufferBaseImpl extends ByteBuffer
{

	/**
	 * Sum of the m_Size of all blocks, updated by insert, delete and resize rather than
	 * recomputed.
	 */
	protected int m_Size;
	/**
	 * Head of the block list, or null while the buffer holds no blocks.
	 */
	protected ByteBlock m_First;

	public int getBlockSize( ByteBlock block ) { return block.m_Size; }
	public int getBlockOffset( ByteBlock block ) { return block.m_Offset; }
	public byte[] lockBlockBytesForRead( ByteBlock block ) { return block.m_Bytes; }
	public ByteBlock unlockBlockAndGetNext( ByteBlock block ) { return block.m_Next; }

	/**
	 * Hooks used for blocks gained in insert and dropped in removeEmptyBlocks; this class simply
	 * creates a block and releases nothing.
	 */
	public ByteBlock newBlock() throws Exception { return new ByteBlock(); };
	public void freeBlock(ByteBlock block) throws Exception {};

	/**
	 * Each offset is the running sum of the sizes before it, so sizes 100, 50 and 30 give offsets
	 * 0, 100 and 150.
	 */
	protected void adjustBlockOffsets()
	{
		int offset = 0;
		for( ByteBlock block = m_First; block != null; block = block.m_Next )
		{
			block.m_Offset = offset;
			offset += block.m_Size;
		}
	}

	public byte[] getArray()
	{
		int size = getSize();
		byte[] buf = new byte[size];
		copy( 0 , buf , 0 , size );
		return buf;
	}

	public void append(byte[] text, int begin, int len) throws Exception
	{
		insert( m_Size , text , begin , len );
	}

	public void append(ByteBuffer buf, int begin, int len) throws Exception
	{
		insert( m_Size, buf, begin, len );
	}

	public void copy(int pos,
					  byte[] text,
					  int begin,
					  int len)
	{
		if( pos + len > m_Size )
		{
			throw new IndexOutOfBoundsException();
		}
		ByteBlock block = findBlock(pos);
		int copied_len = 0;
		while( copied_len < len )
		{
			if( block == null )
			{
				throw new IndexOutOfBoundsException();
			}
			int remain_to_copy = len - copied_len;
			// With blocks of sizes 100 and 50, copying 20 bytes from pos 90 takes 10 bytes from
			// offset 90 of the first block, then the next pass starts at 90 + 10 - 100 = 0 in the
			// second block and takes the other 10.
			int block_begin_copy = pos + copied_len - block.m_Offset;
			// When pos lies exactly at a block's end, findBlock returns that block, this pass
			// copies 0 bytes, and the loop moves on to the next block.
			int block_allow_copy = block.m_Size - block_begin_copy;
			int block_actual_copy = remain_to_copy < block_allow_copy ?
			                        remain_to_copy : block_allow_copy;
			block.copy( block_begin_copy , text , begin + copied_len , block_actual_copy );
			copied_len += block_actual_copy;
			block = block.m_Next;
		}
	}

	/**
	 * Overwrites bytes in place with the same block walk as copy; the range must already lie
	 * within m_Size, so paste never grows the buffer.
	 */
	public void paste(int pos,
					   byte[] text,
					   int begin,
					   int len)
	{
		if( pos + len > m_Size )
		{
			throw new IndexOutOfBoundsException();
		}
		ByteBlock block = findBlock(pos);
		int copied_len = 0;
		while( copied_len < len )
		{
			if( block == null )
			{
				throw new IndexOutOfBoundsException();
			}
			int remain_to_copy = len - copied_len;
			int block_begin_copy = pos + copied_len - block.m_Offset;
			int block_allow_copy = block.m_Size - block_begin_copy;
			int block_actual_copy = remain_to_copy < block_allow_copy ?
			                        remain_to_copy : block_allow_copy;
			block.paste( block_begin_copy , text , begin + copied_len , block_actual_copy );
			copied_len += block_actual_copy;
			block = block.m_Next;
		}
	}

	public void paste(int pos,
	                  ByteBuffer buf,
	                  int begin,
	                  int len)
	{
		int pasted_len = 0;
		// Only the first source block is entered part way, which is why block_begin_pos drops to 0
		// after it.
		ByteBlock buf_block = buf.findBlock(begin);
		int block_begin_pos = buf_block == null ? 0 : begin - buf.getBlockOffset( buf_block );
		while( pasted_len < len )
		{
			int block_allow_paste = buf.getBlockSize( buf_block ) - block_begin_pos;
			int remain_to_paste = len - pasted_len;
			int block_paste_len = block_allow_paste < remain_to_paste ?
			                      block_allow_paste : remain_to_paste;
			paste(
				pos + pasted_len ,
				buf.lockBlockBytesForRead( buf_block ) ,
				block_begin_pos ,
				block_paste_len
			);
			pasted_len += block_paste_len;
			buf_block = buf.unlockBlockAndGetNext( buf_block );
			block_begin_pos = 0;
		}
	}

	public void delete(int pos, int len) throws Exception
	{
		if( pos + len > m_Size )
		{
			throw new IndexOutOfBoundsException();
		}
		ByteBlock block = findBlock(pos);
		int deleted_len = 0;
		while( deleted_len < len )
		{
			if( block == null )
			{
				throw new IndexOutOfBoundsException();
			}
			int remain_to_delete = len - deleted_len;
			int block_begin_delete = pos + deleted_len - block.m_Offset;
			int block_allow_delete = block.m_Size - block_begin_delete;
			int block_actual_delete = remain_to_delete < block_allow_delete ?
			                          remain_to_delete : block_allow_delete;
			block.delete( block_begin_delete , block_actual_delete );
			deleted_len += block_actual_delete;
			block = block.m_Next;
		}
		// Emptied blocks are unlinked before offsets are recomputed, so the offsets reflect both
		// shrunken and removed blocks.
		m_Size -= len;
		removeEmptyBlocks();

		adjustBlockOffsets();
	}

	/**
	 * Returns where line newline (counted from 0) starts by counting '\n' bytes, restarting at
	 * position 0 unless the known start of oldline at oldline_buffer_pos comes first; for content
	 * "ab\ncd\n", findLine(2, 1, 3) scans from 3, finds the newline at 5 and returns 6, and
	 * running out of blocks before enough newlines throws.
	 */
	public int findLine(int newline, int oldline, int oldline_buffer_pos)
	{
		int line, pos;
		if( newline >= oldline )
		{
			line = oldline;
			pos = oldline_buffer_pos;
		}
		else
		{
			line = 0;
			pos = 0;
		}

		ByteBlock block = findBlock(pos);
		if( block == null )
		{
			if( line < newline )
			{
				throw new IndexOutOfBoundsException();
			}
			return pos;
		}
		int block_pos = pos - block.m_Offset;
		while( line < newline )
		{
			int next_block_pos = block.findNextLine(block_pos);
			if( next_block_pos == -1 )
			{
				// going to next block
				block_pos = 0;
				block = block.m_Next;
				if( block == null )
				{
					throw new IndexOutOfBoundsException();
				}
			}
			else
			{
				// found a line and going to the next one
				block_pos = next_block_pos;
				line++;
			}
		}
		return block.m_Offset + block_pos;
	}

	public int getSize()
	{
		return m_Size;
	}

	/**
	 * With text null, len bytes are opened without being written, since ByteBlock.insert then
	 * skips the copy; pos may equal m_Size to append.
	 */
	public void insert(int pos,
	                   byte[] text,
	                   int begin,
	                   int len) throws Exception
	{
		if( pos > m_Size )
		{
			throw new IndexOutOfBoundsException();
		}

		int inserted_len;
		ByteBlock block = findBlock(pos);

		//the buffer has no blocks yet
		if( block == null )
		{
			// An empty list is built from fresh blocks filled to capacity in order, so 5000 bytes
			// give blocks of 4096 and 904 (MAXSIZE is 0x1000).
			inserted_len = 0;
			//when empty, text insertion usually comes here
			while( inserted_len < len )
			{
				ByteBlock new_block = newBlock();
				if( block == null )
				{
					m_First = new_block;
					block = m_First;
				}
				else
				{
					block.m_Next = new_block;
					block = block.m_Next;
				}
				int remain_to_insert = len - inserted_len;
				int block_allow_insert = block.getSpace();
				int block_actual_insert = remain_to_insert < block_allow_insert ?
				                          remain_to_insert : block_allow_insert;
				block.insert( 0 , text , begin + inserted_len , block_actual_insert );
				inserted_len += block_actual_insert;
			}
		}
		else
		{
			//pos in block and the block has not enough free space (text to be inserted
			// is not shorter than free space)
			if( len >= block.getSpace() )
			{
				// The block cannot take len more bytes, so its bytes from the insertion point on
				// move to a tail block and the text is then appended to this block up to its free
				// space; for example a 4000-byte block getting 200 bytes at offset 1000 has only
				// 96 free, moves 3000 bytes to the tail, and then takes all 200 into its 3096 free
				// bytes.
				int block_begin_insert = pos - block.m_Offset;
				int tail_block_allow_insert = 0;

				int tail_size = block.m_Size - block_begin_insert;
				ByteBlock tail_block;
				// The next block serves as the tail only when it has room for the whole split-off
				// part; otherwise a new block is linked in right after this one.
				if( block.m_Next == null || block.m_Next.getSpace() < tail_size )
				{
					tail_block = newBlock();
					tail_block.m_Next = block.m_Next;
					block.m_Next = tail_block;
				}
				else
				{
					//reusing the existing block
					tail_block = block.m_Next;
				}
				//moving everything from the insertion point on into the tail_block
				block.split( block_begin_insert , tail_block );
				// Measured after the split, so it is the room the tail has left for inserted
				// bytes.
				tail_block_allow_insert = tail_block.getSpace();

				inserted_len = 0;
				int block_allow_insert = block.getSpace();
				int remain_to_insert = len - inserted_len;
				int block_actual_insert =
					remain_to_insert < block_allow_insert ? remain_to_insert : block_allow_insert;
				block.insert( block.m_Size , text , begin , block_actual_insert );
				inserted_len += block_actual_insert;

				for(;;)
				{
					if( inserted_len >= len )
					{
						// The new and split blocks have made cached offsets stale, so every exit
						// merges neighbours and then recomputes offsets.
						m_Size += len;
						consolidateBlocks();
						adjustBlockOffsets();
						return;
					}
					remain_to_insert = len - inserted_len;
					// What remains goes at the front of the tail only if it fits; otherwise a new
					// block is chained between the current block and the tail, filled, and the
					// loop repeats.
					if( remain_to_insert < tail_block_allow_insert )
					{
						tail_block.insert(
							0 , text , begin + inserted_len , remain_to_insert );
						m_Size += len;
						consolidateBlocks();
						adjustBlockOffsets();
						return;
					}
					block.m_Next = newBlock();
					block = block.m_Next;
					block.m_Next = tail_block;
					block_allow_insert = block.getSpace();
					block_actual_insert =
						remain_to_insert < block_allow_insert ? remain_to_insert : block_allow_insert;
					block.insert(
						0 , text , begin + inserted_len , block_actual_insert);
					inserted_len += block_actual_insert;
				}
			}
			else
			{
				block.insert( pos - block.m_Offset , text , begin , len);
			}
		}

		m_Size += len;
		consolidateBlocks();

		adjustBlockOffsets();
	}

	public void insert(int pos, ByteBuffer buffer, int begin, int len)
	throws Exception
	{
		// The cast fails for any other ByteBuffer type; each source block's slice is inserted at
		// pos plus the bytes already inserted, which keeps the source order.
		ByteBufferBaseImpl buf = (ByteBufferBaseImpl)buffer;

		int inserted_len = 0;
		ByteBlock buf_block = buf.findBlock(begin);
		int block_begin_pos = buf_block == null ? 0 : begin - buf_block.m_Offset;
		while( inserted_len < len )
		{
			int block_allow_insert = buf_block.m_Size - block_begin_pos;
			int remain_to_insert = len - inserted_len;
			int block_insert_len = block_allow_insert < remain_to_insert ?
			                       block_allow_insert : remain_to_insert;
			insert(
				pos + inserted_len ,
				buf.lockBlockBytesForRead( buf_block ) ,
				block_begin_pos ,
				block_insert_len
			);
			inserted_len += block_insert_len;
			buf_block = buf.unlockBlockAndGetNext( buf_block );
			block_begin_pos = 0;
		}
	}

	public void insertSpace(int pos, int len) throws Exception
	{
		insert(pos, (byte[]) null, 0, len);
	}

	/**
	 * Adjusts the region's length at its end before overwriting it: replace(10, 3, text, 0, 5)
	 * opens 2 bytes at 13 and pastes 5 over 10 to 14, while replace(10, 5, text, 0, 2) deletes 3
	 * bytes at 12 and pastes 2 over 10 and 11.
	 */
	public void replace(int pos,
	                       int len,
	                       byte[] text,
	                       int buf_begin,
	                       int buf_len) throws Exception
	{
		if( len < buf_len )
		{
			insertSpace( pos + len , buf_len - len );
		}
		else if( len > buf_len )
		{
			delete( pos + buf_len , len - buf_len );
		}
		paste( pos , text , buf_begin , buf_len );
	}

	public void replace(int pos,
	                       int len,
	                       ByteBuffer buf,
	                       int buf_begin,
	                       int buf_len) throws Exception
	{
		if( len < buf_len )
		{
			insertSpace( pos + len , buf_len - len );
		}
		else if( len > buf_len )
		{
			delete( pos + buf_len , len - buf_len );
		}
		paste( pos , buf , buf_begin , buf_len );
	}

	public void resize(int size) throws Exception
	{
		if( size > m_Size )
		{
			insertSpace( m_Size , size - m_Size );
		}
		else if( size < m_Size )
		{
			ByteBlock block = findBlock( size );
			// A size exactly on a block boundary selects the earlier block, which keeps all its
			// bytes; every later block is emptied and then unlinked.
			block.m_Size = size - block.m_Offset;

			block = block.m_Next;
			while( block != null )
			{
				block.m_Size = 0;
				block = block.m_Next;
			}
			removeEmptyBlocks();

			m_Size = size;
		}
	}

	/**
	 * The end of each range is inclusive, so pos == m_Size finds the last block for appending and
	 * a boundary position resolves to the earlier block.
	 */
	public ByteBlock findBlock(int pos)
	{
		for( ByteBlock block = m_First; block != null; block = block.m_Next )
		{
			if( pos >= block.m_Offset &&
				pos <= block.m_Offset + block.m_Size )
			{// ([offset; offset + size] - closed interval)
				return block;
			}
		}
		return null;
	}

	private ByteBlock findLastBlock()
	{
		for( ByteBlock block = m_First; block != null; block = block.m_Next )
		{
			if( block.m_Next == null )
			{
				return block;
			}
		}
		return null;
	}

	/**
	 * The loop only tests each block's successor, so the head is checked separately afterwards.
	 */
	private void removeEmptyBlocks() throws Exception
	{
		ByteBlock block = m_First;
		while( block != null )
		{
			if( block.m_Next != null &&
				block.m_Next.m_Size == 0 )
			{
				ByteBlock empty_block = block.m_Next;
				block.m_Next = empty_block.m_Next;
				freeBlock( empty_block );
			}
			else
			{
				block = block.m_Next;
			}
		}
		if( m_First.m_Size == 0 )
		{
			ByteBlock first = m_First.m_Next;
			freeBlock(m_First);
			m_First = first;
		}
	}

	/**
	 * Merges a following block into the current one while its size is below the current block's
	 * free space, then retests the new successor, so sizes 1000 and 2000 become one block of 3000;
	 * offsets are left for the caller to recompute.
	 */
	private void consolidateBlocks()
	{
		ByteBlock block = m_First;
		while( block != null )
		{
			if( block.m_Next != null &&
				block.m_Next.m_Size < ( block.getSpace() ) )
			{
				ByteBlock empty_block = block.m_Next;
				block.m_Next = empty_block.m_Next;
				block.insert(
					block.m_Size , empty_block.m_Bytes , 0 , empty_block.m_Size );
			}
			else
			{
				block = block.m_Next;
			}
		}
	}
}
