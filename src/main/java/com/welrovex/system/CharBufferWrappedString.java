/*
 * Presents a read-only String through the CharBuffer block interface so that code written for
 * block-based buffers can read it. Reads go through one reusable block that is repositioned over
 * the string in windows of at most 128 characters. findBlock starts a walk, lockBlockCharsForRead
 * copies the current window out, and unlockBlockAndGetNext moves it forward. Because the block is
 * shared, any lookup or match moves the block that an earlier caller may still hold.
 */
package com.welrovex.system;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class CharBufferWrappedString extends CharBuffer {
	/**
	 * The single block handed out by findBlock and unlockBlockAndGetNext and reused by match, so
	 * every call repositions the same object.
	 */
	CharBufferWrappedStringBlock m_Block;
	/**
	 * Null until setString or the String constructor sets it; size, search, copy and match calls
	 * use it directly.
	 */
	String m_String;
	
	public CharBufferWrappedString() {
		m_Block = new CharBufferWrappedStringBlock();	
	}
	
	public CharBufferWrappedString(String s) {
		m_Block = new CharBufferWrappedStringBlock();	
		m_String = s;
	}
	
	public void setString(String s) { m_String = s; }
	
	public void append(char[] buf, int begin, int len) {	
	}

	public void append(CharBuffer buf, int begin, int len) {
	}

	/**
	 * Positions the shared block at pos with length min(remaining, 128); for a 300-char string and
	 * pos 100 the window is 100..227.
	 */
	public CharBlock findBlock(int pos) {
		m_Block.setRef(m_String, pos);
		return m_Block;
	}

	/**
	 * The argument is ignored; the size and offset always come from the shared block.
	 */
	public int getBlockSize(CharBlock block) {	
		return m_Block.m_Len;
	}

	public int getBlockOffset(CharBlock block) {
		return m_Block.m_Pos;
	}
	
	public char[] lockBlockCharsForRead(CharBlock block) { return m_Block.lockBuf(); }

	/**
	 * Returns null only once the block already starts at the string end, so a 300-char string
	 * yields blocks at 0, 128 and 256 (44 chars), then a zero-length block at 300, then null.
	 */
	public CharBlock unlockBlockAndGetNext(CharBlock block) {
		if (m_Block.m_Pos == m_String.length())
			return null;
		m_Block.setRef(m_String, m_Block.m_Pos+m_Block.m_Len);
		return m_Block;
	}

	/**
	 * Multiplies one factor per character from Prime's two series, indexed by position and by
	 * char; int overflow wraps silently, and len 0 gives 1.
	 */
	public int computeHash(int pos, int len) {
		int hash = 1;
		for(int i = 0; i < len; i++) {
			char c = m_String.charAt(pos+i); 
			hash  *=  Prime.getSeries1(i) * Prime.getSeries2(c);
		}
    	return hash;
	}

	/**
	 * String.getChars throws IndexOutOfBoundsException if the range runs past the string or the
	 * target array.
	 */
	public void copy(int pos, char[] buf, int begin, int len) {
		m_String.getChars(pos, pos+len, buf, begin);
	}

	public int countLineFeeds(int begin_pos, int len) {
		return 0;
	}

	public void delete(int pos, int len) {
	}

	public int findLine(int newline, int oldline, int oldline_buffer_pos) {
		return 0;
	}

	/**
	 * indexOf returns -1 when absent; a hit beyond pos+searchlen is also -1, so with pos 10 and
	 * searchlen 5 only positions 10 through 15 count.
	 */
	public int findNext(int pos, char c, int searchlen) {
		int i = m_String.indexOf(c, pos);
		if (i > pos + searchlen) return -1;
		return i;
	}

	/**
	 * Scans pos through pos+searchlen inclusive, stopping early at the string end; i stays -1 when
	 * no character from charset is found.
	 */
	public int findNext(int pos, String charset, int searchlen) {
		int i = -1;
		for (int k = pos; k < m_String.length() && k <= pos + searchlen; k++)
			if (charset.indexOf(m_String.charAt(k)) >= 0) { i = k; break; }
		if (i > pos + searchlen) return -1;
		return i;
	}

	public int getLineCount() {
		return countLineFeeds(0, getSize()) + 1;
	}

	public int getSize() {
		return m_String.length();
	}

	public void insert(int pos, char[] buf, int begin, int len) {
	}

	public void insert(int pos, CharBuffer buffer, int begin, int len) {
	}

	/**
	 * Compares in windows of up to 128 characters via the shared block; e.g. pos 0 and len 200
	 * checks all of 0..127, then the first 72 of 128..255.
	 */
	public boolean match(int pos, char[] text, int begin, int len) {
		int matched_len = 0;
		while(matched_len < len) {
			// Re-anchoring at each step lets the next window start where the previous one ended.
			m_Block.setRef(m_String, pos + matched_len);
			// past the end of the string: nothing left to match against
			if (m_Block.m_Len <= 0)
				return false;
			char[] s_buf = m_Block.lockBuf();
			for(int j = 0; j < m_Block.m_Len && matched_len + j < len; j++)
				if (s_buf[j] != text[begin + matched_len + j]) 
					return false;
			matched_len += m_Block.m_Len;
			unlockBlockAndGetNext(m_Block);
		}
		return true;
	}

	/**
	 * Walks buf's own blocks from begin and delegates each piece to the char[] match, which also
	 * moves this object's shared block.
	 */
	public boolean match(int pos, CharBuffer buf, int begin, int len) {
		if ((pos + len) > m_String.length()) throw new IndexOutOfBoundsException();
		
		CharBlock block = buf.findBlock(begin);
		int len_matched = 0;
		while (len_matched < len) {
			// buf ran out of blocks before len characters were compared.
			if (block == null) throw new IndexOutOfBoundsException();
			
			int remain_to_match = len - len_matched;
			// Offset of the wanted start inside the current block; with 100-char blocks, begin 150
			// and len 80 this is 50, matching 50, then 30 from the block at 200.
			int block_begin_match = (begin + len_matched) - buf.getBlockOffset(block);
			int block_allow_match = buf.getBlockSize(block) - block_begin_match;
			int block_actual_match = remain_to_match < block_allow_match ? remain_to_match : block_allow_match;
			if (!match(pos + len_matched, buf.lockBlockCharsForRead(block), block_begin_match, block_actual_match))
				return false;
			len_matched += block_actual_match;

			block = buf.unlockBlockAndGetNext(block);
		}

		return true;
	}

	public void paste(int pos, char[] buf, int begin, int len) {
	}

	public void paste(int pos, CharBuffer buf, int begin, int len) {
	}


	public void replace(int pos, int len, char[] buf, int buf_begin, int buf_len) {
	}

	public void replace(int pos, int len, CharBuffer buf, int buf_begin, int buf_len) {
	}

	@Override
	public void readFrom(Reader reader) throws IOException {		
	}

	@Override
	public void writeTo(Writer writer) throws IOException {
	}

	@Override
	public void resize(int size) {
	}

	@Override
	public void insertSpace(int pos, int len) {
	}
}
