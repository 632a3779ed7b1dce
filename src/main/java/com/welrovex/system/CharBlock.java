/*
 * A block of at most MAXSIZE chars that can be linked through m_Next into longer text; m_Size
 * counts the valid chars at the front of m_Chars. Every operation first calls a lock method, which
 * allocates the array lazily, and writes end with unlockBlockAfterWrite; both are protected so
 * subclasses can override them. Operations edit in place (insert, delete, paste, shift, split),
 * search for chars or line ends, hash a range, and read from or write to character streams.
 */
package com.welrovex.system;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class CharBlock {
	
	public static final int MAXSIZE = 2048;
	
	public char[] m_Chars;
	public int m_Offset;
	public int m_Size;
	
	public CharBlock m_Next;
	
	protected void lockBlockForRead() {
		if (m_Chars == null) {
			m_Chars = new char[MAXSIZE];
		}
	}
	
	protected void lockBlockForWrite() {
		if (m_Chars == null) {
			m_Chars = new char[MAXSIZE];
		}
	}
	
	protected void unlockBlockAfterWrite() {
	}
	
	int getSpace() {
		return (MAXSIZE - m_Size);
	}
	
	boolean match(int pos, char[] text, int begin, int len) {
		lockBlockForRead();
		for (int i = 0; i < len; i++) {
			if (m_Chars[pos + i] != text[begin + i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Continues a hash begun elsewhere: passing the previous hash as inhash and the count already
	 * hashed as hashedlen gives the same value as CharArray.computeHash over the joined text, e.g.
	 * three chars of one block, then this block with inhash from those and hashedlen 3.
	 */
	int computeHash(int begin, int len, int inhash, int hashedlen) {
		lockBlockForRead();
		int hash = inhash;
		if ((begin + len) > m_Size) throw new IndexOutOfBoundsException();
		for (int i = 0; i < len; i++) {
			char c = m_Chars[begin + i];
			hash = hash * Prime.getSeries1(hashedlen + i) * Prime.getSeries2(c);
		}
		return hash;
	}
	
	void copy(int pos, char[] text, int begin, int len) {
		lockBlockForRead();
		if (len == 0) return;
		if ((pos + len) > m_Size) throw new IndexOutOfBoundsException();
		System.arraycopy(m_Chars, pos, text, begin, len);
	}
	
	void shift(int pos, int len, int shift_count, char[] inbuf, int inbuf_begin, char[] outbuf, int outbuf_begin) throws Exception {
		lockBlockForWrite();
        // Pushes shift_count chars from inbuf in at pos within the window pos..pos+len, moving the
        // window's last shift_count chars out to outbuf first; m_Size is unchanged. Window "abcd"
        // with shift 1 and input 'x' becomes "xabc" and outputs 'd'.
        System.arraycopy(m_Chars, pos + len - shift_count, outbuf, outbuf_begin, shift_count);
        System.arraycopy(m_Chars, pos, m_Chars, pos + shift_count, len - shift_count);
        System.arraycopy(inbuf, inbuf_begin, m_Chars, pos, shift_count);
        unlockBlockAfterWrite();
	}
	
	void paste(int pos, char[] text, int begin, int len) {
		lockBlockForWrite();
		if (len == 0) return;
		if ((pos + len) > m_Size) throw new IndexOutOfBoundsException();
		System.arraycopy(text, begin, m_Chars, pos, len);
		unlockBlockAfterWrite();
	}
	
	void delete(int pos, int len) {
		lockBlockForWrite();
		if (len == 0) return;
		if ((pos + len) > m_Size) throw new IndexOutOfBoundsException();
		// Closes the gap: with size 10, deleting pos 2 len 3 moves chars 5..9 to 2..6 and the size
		// becomes 7.
		if (m_Size > pos) {
			System.arraycopy(m_Chars, pos + len, m_Chars, pos, m_Size - (pos + len));
		}
		m_Size -= len;
		unlockBlockAfterWrite();
	}
	
	/**
	 * Returns the index just past the next '\n' at or after pos, which is where the following line
	 * starts, or -1 if the block has none.
	 */
	int findNextLine(int pos) {
		lockBlockForRead();
		for (int n = pos; n < m_Size; n++) {
			if (m_Chars[n] == '\n') {
				return (n + 1);
			}
		}
		return -1;
	}
	
	int findNext(int pos, char c, int search_len) {
		lockBlockForRead();
		// Caps the search at the block's valid chars: with size 100, pos 90 and search_len 50,
		// only 90..99 are scanned.
		int nmax = ((search_len < (m_Size - pos))?
				(pos + search_len):
				m_Size);
		for (int n = pos; n < nmax; n++) {
			if (m_Chars[n] == c) {
				return n;
			}
		}
		return -1;
	}
	
	int findNext(int pos, String charset, int search_len) {
		lockBlockForRead();
		int nmax = ((search_len < (m_Size - pos))?
				(pos + search_len):
				m_Size);
		for (int n = pos; n < nmax; n++) {
			if (charset.indexOf(m_Chars[n]) != -1) {
				return n;
			}
		}
		return -1;
	}
	
	void insert(int pos, char[] text, int begin, int len) {
		lockBlockForWrite();
		if (len == 0) return;
		// Checks capacity, not pos; a null text only opens a gap of len chars whose contents are
		// left as they were.
		if ((m_Size + len) > MAXSIZE) throw new IndexOutOfBoundsException();
		if (m_Size > pos) {
			System.arraycopy(m_Chars, pos, m_Chars, pos + len, m_Size - pos);
		}
		if (text != null) {
			System.arraycopy(text, begin, m_Chars, pos, len);
		}
		m_Size += len;
		unlockBlockAfterWrite();
	}
	
	void resize(int size) {
		lockBlockForWrite();
		m_Size = size;
		unlockBlockAfterWrite();
	}
	
	void split(int split_pos, CharBlock tail_block) {
		lockBlockForWrite();
		// Moves chars from split_pos to the end onto the front of tail_block, which needs room for
		// them; this block keeps 0..split_pos-1.
		tail_block.insert(0, m_Chars, split_pos, m_Size - split_pos);
		m_Size = split_pos;
		unlockBlockAfterWrite();
	}
	
	int readFrom(Reader reader) throws IOException {
		lockBlockForWrite();
		// Fills only the free space after m_Size; a return of -1 means end of stream and leaves
		// the size unchanged.
		int n = reader.read(m_Chars, m_Size, MAXSIZE - m_Size);
		if (n != -1) {
			m_Size += n;
		}
		unlockBlockAfterWrite();
		return n;
	}
	
	int writeTo(Writer writer) throws IOException {
		lockBlockForRead();
		if (m_Size > 0) {
			writer.write(m_Chars, 0, m_Size);
		}
		return m_Size;
	}
	
}
