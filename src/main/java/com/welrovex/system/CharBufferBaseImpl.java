/*
 * Stores the text as a singly linked chain of CharBlock objects that starts at m_First. Each block
 * records its absolute start (m_Offset) and length (m_Size), and m_Size here holds the total.
 * Edits run in two phases: loops walk the chain and split each range into per-block pieces using
 * the old offsets, then insert consolidates small neighbours, delete drops empty blocks, and
 * adjustBlockOffsets recomputes every m_Offset. The overloads taking a CharBuffer source walk that
 * buffer's blocks and hand each piece to the char[] version. newBlock and freeBlock are the hooks
 * through which every block is created and released.
 */
package com.welrovex.system;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class CharBufferBaseImpl extends CharBuffer {
	
	protected int m_Size; // Size of the Chars buffer
	/**
	 * Head of the block chain, or null when no block exists; each block's m_Offset must equal the
	 * sum of the sizes before it.
	 */
	protected CharBlock m_First;
	
	// For traversing blocks... get all block [offsets], [size], [next-block],
	// [find] block for searching [find/lock/unlock] block for accessing.
	public int getBlockSize(CharBlock target) { return target.m_Size; }
	public int getBlockOffset(CharBlock target) { return target.m_Offset; }
	/**
	 * The base implementation returns the block's own array with no copy or lock, so a reader sees
	 * later writes to that block.
	 */
	public char[] lockBlockCharsForRead(CharBlock lockedBlock) { return lockedBlock.m_Chars; }
	// The base impl needs no unlocking, it just returns the next block.
	public CharBlock unlockBlockAndGetNext(CharBlock unlockedBlock) { return unlockedBlock.m_Next; }

	// Default impl for class-related stuff
	public CharBlock newBlock() throws Exception { return new CharBlock(); }
	/**
	 * Each block that removeEmptyBlocks or consolidateBlocks unlinks passes through here. The base
	 * version does nothing and leaves the unlinked block to the garbage collector.
	 */
	public void freeBlock(CharBlock freeBlock) throws Exception { return; }

	// Updates offsets of blocks after an insertion/removal
	protected void adjustBlockOffsets() {
		// Rebuilds the m_Offset invariant as a running sum, so block sizes 4, 0 and 6 give offsets
		// 0, 4 and 4. It must run after any change to the chain or to block sizes, because
		// findBlock depends on these offsets.
		int new_offset = 0;
		CharBlock block = m_First;

		while (block != null) {
			block.m_Offset = new_offset;
			new_offset += block.m_Size;
			block = block.m_Next;
		}
	}
	
	public void append(char[] buffer, int buffer_offset, int bytes_to_append) throws Exception {
		insert(m_Size, buffer, buffer_offset, bytes_to_append);
	}
	
	public void append(CharBuffer buffer, int buffer_offset, int bytes_to_append) throws Exception {
		insert(m_Size, buffer, buffer_offset, bytes_to_append);
	}
	
	public int computeHash(int pos, int bytes_to_hash) {
		// The running hash starts at 1 and passes through each block's computeHash together with
		// the count already hashed. The result therefore depends on the char sequence and not on
		// where the block boundaries fall, as long as CharBlock.computeHash uses the index it is
		// given.
		int hash = 1;
		int hashed_len;

		if (pos + bytes_to_hash > m_Size)
			throw new IndexOutOfBoundsException();
		
		CharBlock block = findBlock(pos);
		for (hashed_len = 0; hashed_len < bytes_to_hash;) {
			if (block == null)
				throw new IndexOutOfBoundsException();
			
			int remain_to_hash = bytes_to_hash - hashed_len;
			// Each step clips to the end of the current block. With 10-char blocks, pos 8 and
			// length 5, the first block gives begin 8, allow 2 and takes 2. The next block gives
			// 8+2-10 = 0 and takes the remaining 3.
			int block_begin_hash = pos + hashed_len - block.m_Offset;
			int block_allow_hash = block.m_Size - block_begin_hash;
			int block_actual_hash = (remain_to_hash < block_allow_hash ?
					remain_to_hash : block_allow_hash);

			hash = block.computeHash(
					block_begin_hash,
					block_actual_hash,
					hash,
					hashed_len);
			hashed_len += block_actual_hash;
			
			block = block.m_Next;
		}
		
		return hash;
	}
	
	public void copy(int pos, char[] buffer, int buffer_offset, int bytes_to_copy) {
		int copied_len;
		
		if (pos + bytes_to_copy > m_Size)
			throw new IndexOutOfBoundsException();

		CharBlock block = findBlock(pos);
		// findBlock can return the earlier block when pos lies exactly on a boundary. That step
		// then copies 0 chars and moves to the next block, so the result is still correct.
		for (copied_len = 0; copied_len < bytes_to_copy;) {
			if (block == null)
				throw new IndexOutOfBoundsException();
			
			int remain_to_copy = bytes_to_copy - copied_len;
			int block_begin_copy = pos + copied_len - block.m_Offset;
			int block_allow_copy = block.m_Size - block_begin_copy;
			int block_actual_copy = (remain_to_copy < block_allow_copy ? 
									 remain_to_copy : block_allow_copy);
			
			block.copy(
					block_begin_copy,
					buffer,
					buffer_offset + copied_len,
					block_actual_copy);
			
			copied_len += block_actual_copy;
			block = block.m_Next;
		}
	}

	/**
	 * Overwrites existing chars in place and never changes m_Size, so the whole target range must
	 * already exist. replace relies on this after it has resized the range.
	 */
	public void paste(int pos, char[] buffer, int buffer_offset, int bytes_to_paste) {
		int copied_len;
		
		if (pos + bytes_to_paste > m_Size)
			throw new IndexOutOfBoundsException();

		CharBlock block = findBlock(pos);
		for (copied_len = 0; copied_len < bytes_to_paste;) {
			if (block == null)
				throw new IndexOutOfBoundsException();
			
			int remain_to_copy = bytes_to_paste - copied_len;
			int block_begin_copy = pos + copied_len - block.m_Offset;
			int block_allow_copy = block.m_Size - block_begin_copy;
			int block_actual_copy = (remain_to_copy < block_allow_copy ? 
									 remain_to_copy : block_allow_copy);
			
			block.paste(
					block_begin_copy,
					buffer,
					buffer_offset + copied_len,
					block_actual_copy);
			
			copied_len += block_actual_copy;
			block = block.m_Next;
		}
	}

	public void paste(int pos, CharBuffer buffer, int buffer_offset, int bytes_to_paste) {
		int pasted_len;
		int block_begin_pos;
		CharBlock buf_block;

		buf_block = buffer.findBlock(buffer_offset);
		// block_begin_pos is the index inside the first source block where reading starts. Every
		// later source block is read from 0, which is why it is reset after each step.
		block_begin_pos = buf_block == null ? 0 : buffer_offset - buffer.getBlockOffset(buf_block);
		
		for (pasted_len = 0; pasted_len < bytes_to_paste;) {
			// calc the max len we can allow to paste from the current buffer block
			int block_allow_paste = buffer.getBlockSize(buf_block) - block_begin_pos;
			int remain_to_paste = bytes_to_paste - pasted_len;
			
			// calc the actual len to paste from curent buffer block
			int block_paste_len = block_allow_paste < remain_to_paste ? block_allow_paste : remain_to_paste;
			
			// perform a paste from the buffer
			paste(
					pos + pasted_len,
					buffer.lockBlockCharsForRead(buf_block),
					block_begin_pos, 
					block_paste_len);
			 
			pasted_len += block_paste_len;
			// advance to the next
			buf_block = buffer.unlockBlockAndGetNext(buf_block);
			block_begin_pos = 0;
		}
	}
	
	/**
	 * Starting at begin_pos, the loop asks each block for its next line position. It counts every
	 * one that lands at or before end_pos and moves to the next block when a block has none left.
	 * An empty buffer gives 0, so getLineCount reports 1.
	 */
	public int countLineFeeds(int begin_pos, int len) {
		int block_pos;
		int next_block_pos;
		int end_pos;
		int count;

		CharBlock block = findBlock(begin_pos);
		if (block == null)
			return 0;
		block_pos = begin_pos - block.m_Offset;
		end_pos = begin_pos + len;
		
		for (count = 0; block.m_Offset + block_pos < end_pos;) {
			next_block_pos = block.findNextLine(block_pos);
			if (next_block_pos == -1) {
				block = block.m_Next;
				block_pos = 0;
				if (block == null)
					break;
				continue;
			}

			block_pos = next_block_pos;
			// A line position exactly at end_pos is still counted; only one beyond it stops the
			// loop.
			if (block.m_Offset + block_pos > end_pos) {
				break;
			}
			else 
				count++;
		}
		
		return count;
	}
	
	public void delete(int pos, int bytes_to_delete) throws Exception {
		int deleted_len;
		
		if (pos + bytes_to_delete > m_Size)
			throw new IndexOutOfBoundsException();
		
		// During the loop the offsets of later blocks are still the old ones. pos + deleted_len
		// therefore lands on 0 in the next block even though the current block has already shrunk,
		// which is why offsets are recomputed only after the loop.
		CharBlock block = findBlock(pos);
		for (deleted_len = 0; deleted_len < bytes_to_delete;) {
			if (block == null)
				throw new IndexOutOfBoundsException();
			
			int remain_to_delete = bytes_to_delete - deleted_len;
			int block_begin_delete = pos + deleted_len - block.m_Offset;
			int block_allow_delete = block.m_Size - block_begin_delete;
			int block_actual_delete = (remain_to_delete < block_allow_delete ? 
									 remain_to_delete : block_allow_delete);
			
			block.delete(block_begin_delete, block_actual_delete);
			
			deleted_len += block_actual_delete;
			block = block.m_Next;
		}

		m_Size -= bytes_to_delete;

		// Blocks emptied by the deletion are unlinked first, and only then are offsets rebuilt
		// over the blocks that remain.
		removeEmptyBlocks();
		adjustBlockOffsets();
		
		return;
	}
	
	/**
	 * The range test includes the block's end, so at a boundary the earlier block is returned. For
	 * blocks of 10 and 10, pos 10 yields the first block. pos == m_Size yields the last block, and
	 * an empty chain yields null.
	 */
	public CharBlock findBlock(int pos) {
		CharBlock block = m_First;
		while (block != null) {
			if (pos >= block.m_Offset &&
			    pos <= block.m_Offset + block.m_Size)
				return block;
			block = block.m_Next;
		}
		
		return null;
	}
	
	public int findLine(int newline, int oldline, int oldline_buffer_pos) {
		int pos = 0;
		int line = 0;
		
		// When searching forward, advance in the buffer starting from
		// the line and position supplied by the caller
		int next_block_pos;
		
		if (newline >= oldline) {
			pos = oldline_buffer_pos;
			line = oldline;
		} 
		
		CharBlock block = findBlock(pos);
		if (block == null)
			return pos;
		int block_pos = pos - block.m_Offset;
		for (; line < newline;) {
			next_block_pos = block.findNextLine(block_pos);
			if (next_block_pos == -1) {
				if (block.m_Next == null) {
					// When the text runs out before the target line is reached, the end of the
					// buffer is returned rather than -1.
					return block.m_Offset + block.m_Size;
				}
				block = block.m_Next;
				block_pos = 0;
				continue;
			}
			
			block_pos = next_block_pos;
			line++;
		}
		
		return block.m_Offset + block_pos;
	}

	public int findNext(int pos, char ch, int search_len) {
		int block_pos;
		int remain_to_search;
		int next_block_pos;
		
		CharBlock block = findBlock(pos);
		remain_to_search = search_len;
		block_pos = pos - block.m_Offset;
		
		while (block != null && remain_to_search > 0) {
			next_block_pos = block.findNext(block_pos, ch, remain_to_search);
			if (next_block_pos != -1)
				return block.m_Offset + next_block_pos;

			// The remaining budget drops by the chars left in the block from block_pos. After a
			// 10-char block searched from 4, search_len 20 leaves 14 for the following blocks,
			// which are searched from 0.
			remain_to_search -= (block.m_Size - block_pos);
			block = block.m_Next;
			block_pos = 0; // from the beginning of the next block
		}
		
		return -1;
	}

	public int findNext(int pos, String pattern, int search_len) {
		int block_pos;
		int remain_to_search;
		int next_block_pos;
		
		CharBlock block = findBlock(pos);
		remain_to_search = search_len;
		block_pos = pos - block.m_Offset;
		
		while (block != null && remain_to_search > 0) {
			// Each block is searched separately through CharBlock.findNext, starting at block_pos
			// and bounded by the remaining budget.
			next_block_pos = block.findNext(block_pos, pattern, remain_to_search);
			if (next_block_pos != -1)
				return block.m_Offset + next_block_pos;

			remain_to_search -= (block.m_Size - block_pos);
			block = block.m_Next;
			block_pos = 0; // from the beginning of the next block
		}
		
		return -1;
	}

	public int getLineCount() {
		// One more than the count of line feeds, so text with no line feeds is one line.
		return countLineFeeds(0, m_Size) + 1; 
	}
	
	public int getSize() {
		return m_Size;
	}
	
	public void insert(int pos, char[] buffer, int buffer_offset, int bytes_to_insert) throws Exception {
		int inserted_len;
		
		if (pos > m_Size)
			throw new IndexOutOfBoundsException();
		
		CharBlock block = findBlock(pos);
		// A null here means the chain has no block covering pos. Because pos <= m_Size was
		// checked, that happens when the chain is empty, so the new blocks are linked from
		// m_First.
		if (block == null) {
			// Means we are appending to the end of the text.
			// So we just make up a new tail.
			for (inserted_len = 0; inserted_len < bytes_to_insert;) {
				CharBlock new_block = newBlock();
				if (block == null) {
					m_First = new_block;
					block = m_First;
				}
				else {
					block.m_Next = new_block;
					block = block.m_Next;
				}
				
				int remain_to_insert = bytes_to_insert - inserted_len;
				int block_allow_insert = block.getSpace();
				int block_actual_insert = (remain_to_insert < block_allow_insert ? 
						                   remain_to_insert : block_allow_insert);
				
				block.insert(0, buffer, buffer_offset + inserted_len, block_actual_insert);
				inserted_len += block_actual_insert;
			}
		}
		else {
			// If the length to insert does not fit into the free space of the block,
			// we split the block and insert segments (split by blocks), with the
			// rest inserted at the start of the tail block.
			if (bytes_to_insert >= block.getSpace()) {
				// We split the block into parts......
				// [ cached block ] -- [ new allocated split block*] -- [ potential additional blocks* ] -- [ new tail block ] -- [ tail block ]

				// We use a tail block to which 
				// we move all the part of the block, starting from 
				// the block position where we need to insert.
				int block_begin_insert = pos - block.m_Offset;
				CharBlock tail_block;
				int tail_size = block.m_Size - block_begin_insert;
				
				// The next block is reused as the tail only if it has room for all chars moved out
				// of this block. Otherwise a fresh block is linked in directly after this one.
				if (block.m_Next != null && 
					block.m_Next.getSpace() >= tail_size)
					tail_block = block.m_Next;
				else {
					tail_block = newBlock();
					tail_block.m_Next = block.m_Next;
					block.m_Next = tail_block;
				}

				block.split(block_begin_insert, tail_block);
				// The tail's free space is read once, right after the split. It stays valid
				// because nothing else is written into the tail until the final insert at its
				// front.
				int tail_block_allow_insert = tail_block.getSpace();

				// Now the block is exactly where we need to start inserting into...
				inserted_len = 0;
				int block_allow_insert = block.getSpace();
				int remain_to_insert = bytes_to_insert - inserted_len;
				int block_actual_insert = (remain_to_insert < block_allow_insert ? 
						                   remain_to_insert : block_allow_insert);

				block.insert(block.m_Size, buffer, buffer_offset, block_actual_insert);
				inserted_len += block_actual_insert;

				// Now we fill newly allocated blocks one by one till the
				// end of the text we wish to insert...
				for (;inserted_len < bytes_to_insert;) {
					remain_to_insert = bytes_to_insert - inserted_len;
					
					// Example: with 3 free chars left in the split block and 4 in the tail,
					// inserting 5 puts 3 at the end of the block. The other 2 go to the front of
					// the tail because 2 < 4. Larger remainders get new blocks placed between
					// block and tail.
					if (remain_to_insert < tail_block_allow_insert) {
						tail_block.insert(0, buffer, buffer_offset + inserted_len, remain_to_insert);
						break;
					}
					
					block.m_Next = newBlock();
					block = block.m_Next;
					block.m_Next = tail_block;
					block_allow_insert = block.getSpace();
					block_actual_insert = remain_to_insert < block_allow_insert ?
									      remain_to_insert : block_allow_insert;
					
					block.insert(0, buffer, buffer_offset + inserted_len, block_actual_insert);
					inserted_len += block_actual_insert;
				}
			}
			else
			    block.insert(pos - block.m_Offset, buffer, buffer_offset, bytes_to_insert);
		}

		m_Size += bytes_to_insert;
		// Merging runs before offsets are rebuilt, because consolidation changes which blocks
		// exist.
		consolidateBlocks();
		adjustBlockOffsets();
	}
	
	public void insert(int pos, CharBuffer buffer, int buffer_offset, int bytes_to_insert) throws Exception {
		int inserted_len;
		int block_begin_pos;
		CharBlock buf_block;
		
		inserted_len = 0;
		buf_block = buffer.findBlock(buffer_offset);
		block_begin_pos = buf_block == null ? 0 : buffer_offset - buffer.getBlockOffset(buf_block);
		
		// Each source block becomes a separate char[] insert at the advancing position. Every such
		// call consolidates and rebuilds offsets before the next piece is inserted.
		for (inserted_len = 0; inserted_len < bytes_to_insert;) {
			// calc the max len we can allow to insert from the current buffer block
			int block_allow_insert = buffer.getBlockSize(buf_block) - block_begin_pos;
			int remain_to_insert = bytes_to_insert - inserted_len;
			
			// calc the actual len to insert from curent buffer block
			int block_insert_len = block_allow_insert < remain_to_insert ? block_allow_insert : remain_to_insert;
			
			// perform insertion from the buffer
			insert(
					pos + inserted_len,
					buffer.lockBlockCharsForRead(buf_block),
					block_begin_pos, 
					block_insert_len);
			 
			inserted_len += block_insert_len;
			// advance to the next
			buf_block = buffer.unlockBlockAndGetNext(buf_block);
			block_begin_pos = 0;
		}
	}

	// Inserts empty characters.
	public void insertSpace(int pos, int bytes_to_insert) throws Exception {
		// The cast chooses the char[] overload, and the null source with offset 0 leaves
		// CharBlock.insert to decide what fills the new positions.
		insert(pos, (char[])null, 0, bytes_to_insert);
	}
	
	public boolean match(int pos, char[] b, int offset, int len) {
		int matched_len;

		if (pos + len > m_Size)
			throw new IndexOutOfBoundsException();
		
		CharBlock block = findBlock(pos);
		for (matched_len = 0; matched_len < len;) {
			if (block == null) {
				// The requested start position is printed to standard output just before the
				// exception is thrown.
				System.out.println("Pos=" + pos);
				throw new IndexOutOfBoundsException();
			}
			
			int remain_to_match = len - matched_len;
			int block_begin_match = pos + matched_len - block.m_Offset;
			int block_allow_match = block.m_Size - block_begin_match;
			int block_actual_match = (remain_to_match < block_allow_match ? 
									 remain_to_match : block_allow_match);
			
			if (!block.match(
					block_begin_match, 
					b, 
					offset + matched_len,
					block_actual_match))
				return false;
			
			matched_len += block_actual_match;
			block = block.m_Next;
		}
		
		return true;
	}
	
	public boolean match(int pos, CharBuffer b, int offset, int len) {
		int matched_len;

		if (pos + len > m_Size)
			throw new IndexOutOfBoundsException();
		
		// Here the block walk is over the other buffer b, and each of its pieces is compared
		// against this buffer through the char[] match at pos + matched_len. Bounds are checked
		// only for this buffer's range.
		CharBlock block = b.findBlock(offset);
		for (matched_len = 0; matched_len < len;) {
			if (block == null)
				throw new IndexOutOfBoundsException();
			
			int remain_to_match = len - matched_len;
			int block_begin_match = offset + matched_len - b.getBlockOffset(block);
			int block_allow_match = b.getBlockSize(block) - block_begin_match;
			int block_actual_match = remain_to_match < block_allow_match ? 
									 remain_to_match : block_allow_match;
			
			if (!match(pos + matched_len, 
					b.lockBlockCharsForRead(block), 
					block_begin_match, 
					block_actual_match))
				return false;
			
			matched_len += block_actual_match;
			block = b.unlockBlockAndGetNext(block);
		}
		
		return true;
	}

	public void shift(int pos, int len, int shift_count, 
			char[] inbuf, int inbuf_begin, char[] outbuf, int outbuf_begin) throws Exception {

		if (pos + len > m_Size)
			throw new IndexOutOfBoundsException();

		// Shift the content through each block, carrying it over in the in-buf
		CharBlock block = findBlock(pos);
		// The chars in inbuf are fed into each block, and the chars the block pushes out land in
		// outbuf. Copying outbuf back into inbuf carries them into the next block. Both arrays
		// need shift_count free slots from their begin indexes.
		for (int shifted_len = 0; shifted_len < len;) {
			if (block == null)
				throw new IndexOutOfBoundsException();
			
			int remain_to_shift = len - shifted_len;
			int block_begin_shift = pos + shifted_len - block.m_Offset;
			int block_allow_shift = block.m_Size - block_begin_shift;
			int block_actual_shift = remain_to_shift < block_allow_shift ? 
									 remain_to_shift : block_allow_shift;

			// shift from the block...
			block.shift(block_begin_shift, block_actual_shift, shift_count, 
				inbuf, inbuf_begin, outbuf, outbuf_begin);
			
			// copy from out-buf back to in-buf
			System.arraycopy(outbuf, outbuf_begin, inbuf, inbuf_begin, shift_count);
			
			shifted_len += block_actual_shift;
			block = block.m_Next;
		}
		
		return;
	}

	public void replace(int pos, int len, char[] buffer, 
			int buffer_begin, int buffer_len) throws Exception {
		// The range is resized before the paste because paste only overwrites existing chars. For
		// example, pos 5, len 2 and buffer_len 6 insert 4 spaces at 7 and then paste 6 at 5, while
		// len 6 and buffer_len 2 delete 4 at 7 and then paste 2.
		if (len < buffer_len)
			insertSpace(pos+len, buffer_len-len);
		else if (len > buffer_len)
			delete(pos+buffer_len, len-buffer_len);
		
		paste(pos, buffer, buffer_begin, buffer_len);
	}

	public void replace(int pos, int len, CharBuffer buffer, int buffer_begin, int buffer_len) throws Exception {
		// Same resize-then-overwrite order as the char[] overload, with the source read block by
		// block from the other buffer.
		if (len < buffer_len)
			insertSpace(pos+len, buffer_len-len);
		else if (len > buffer_len)
			delete(pos+buffer_len, len-buffer_len);
		
		paste(pos, buffer, buffer_begin, buffer_len);
	}

	// implement resize by deleting / adding blocks...
	public void resize(int buffer_size) throws Exception {
		if (buffer_size > m_Size)
			insertSpace(m_Size, buffer_size-m_Size);
		else if (buffer_size < m_Size) {
			// Shrinking truncates the block that holds the new end and zeroes every later block,
			// and removeEmptyBlocks then unlinks them. Offsets of the kept blocks do not change,
			// so no rebuild is done. For example, with blocks 10, 10 and 10, a resize to 15 leaves
			// sizes 10 and 5.
			CharBlock block = findBlock(buffer_size);
			block.m_Size = buffer_size - block.m_Offset;
			block = block.m_Next;
			while (block != null) {
				block.m_Size = 0;
				block = block.m_Next;
			}
			
			removeEmptyBlocks();
			m_Size = buffer_size;
		}

		return;
	}

	public void readFrom(Reader b) throws Exception {
		CharBlock block = findLastBlock();
		if (block == null) {
			block = newBlock();
			m_First = block;
		}
		
		// Read the text by blocks.
		m_Size = block.m_Offset + block.m_Size;
		for (;;) {
			// A result of -1 ends reading. Any other count is added to m_Size, and a fresh block
			// is linked to receive the next call.
			int readed_count = block.readFrom(b);
			if (readed_count == -1) 
				break;

			m_Size += readed_count;
			block.m_Next = newBlock();
			block = block.m_Next;
		}
		
		adjustBlockOffsets();
	}
	
	public void writeTo(Writer b) throws IOException {
		CharBlock block = m_First;
		while (block != null) {
			block.writeTo(b);
			block = block.m_Next;
		}
	}

	protected CharBlock findLastBlock() {
		CharBlock block = m_First;
		while (block != null) {
			if (block.m_Next == null)
				return block;
			block = block.m_Next;
		}

		return null;
	}
	
	protected void removeEmptyBlocks() throws Exception {
		CharBlock block = m_First;
		while (block != null) {
			// When an empty block is unlinked, the current block is not advanced, so a run of
			// several empty blocks is removed one after another. The first block cannot be checked
			// this way and is tested separately after the loop.
			if (block.m_Next != null && block.m_Next.m_Size == 0) {
				CharBlock empty_block = block.m_Next;
				block.m_Next = empty_block.m_Next;
				freeBlock(empty_block);
			}
			else
				block = block.m_Next;
		}

		if (m_First.m_Size == 0) {
			CharBlock first = m_First.m_Next;
			freeBlock(m_First);
			m_First = first;
		}
	}

	protected void consolidateBlocks() throws Exception {
		CharBlock block = m_First;
		while (block != null) {
			// The next block is merged only when its length is strictly less than this block's
			// free space. As in removeEmptyBlocks, the current block stays in place so that
			// several small followers can be absorbed in turn.
			if (block.m_Next != null && 
				block.m_Next.m_Size < block.getSpace()) {
				CharBlock empty_block = block.m_Next;
				block.m_Next = empty_block.m_Next;
				block.insert(block.m_Size, 
						empty_block.m_Chars,
						0, 
						empty_block.m_Size);
				freeBlock(empty_block);
			}
			else
				block = block.m_Next;
		}
		
		return;
	}
}
