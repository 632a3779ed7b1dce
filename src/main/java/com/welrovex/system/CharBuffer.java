/*
 * Defines the contract for a text buffer addressed by char position, with editing (insert, delete,
 * paste, replace, resize), searching, line counting, hashing and streaming to and from Reader and
 * Writer. The five block methods let one buffer read another's storage one block at a time, so the
 * overloads that take a CharBuffer source can reuse the char[] versions on each block. appendANY
 * and matchANY are the only concrete methods; they pick an overload from the runtime type of their
 * argument.
 */
package com.welrovex.system;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/* This is a common abstract char buffer class with a common interface.
 * It is to be sub-classed, for example we currently  
 * implement it by using lists of char blocks
 */
public abstract class CharBuffer {

	// Abstract interface for a list of char blocks...
	public abstract CharBlock findBlock(int pos);
	public abstract int getBlockSize(CharBlock block);
	public abstract int getBlockOffset(CharBlock block);
	/**
	 * A block walk starts with findBlock, reads each block's chars with lockBlockCharsForRead, and
	 * moves on with unlockBlockAndGetNext, which returns the following block. getBlockOffset and
	 * getBlockSize give the block's absolute start and its length, which a caller needs to turn a
	 * buffer position into an index within the locked array.
	 */
	public abstract char[] lockBlockCharsForRead(CharBlock block);
	public abstract CharBlock unlockBlockAndGetNext(CharBlock block);
	
	// Core methods...
	public abstract void append(CharBuffer buffer, int buffer_offset, int bytes_to_append) throws Exception;
	public abstract void append(char[] buffer, int buffer_offset, int bytes_to_append) throws Exception;
	// We treat 'Object' here as either CharBuffer or char[].
	public void appendANY(Object buffer, int buffer_offset, int bytes_to_append) throws Exception {
		// Any argument that is neither a CharBuffer nor a char[], null included, fails both tests,
		// so the call returns without changing anything.
		if (buffer instanceof CharBuffer) append((CharBuffer)buffer, buffer_offset, bytes_to_append);
		else if (buffer instanceof char[]) append((char[])buffer, buffer_offset, bytes_to_append);
	}
	public abstract int computeHash(int pos, int bytes_to_hash);
	public abstract void copy(int pos, char[] buffer, int buffer_offset, int bytes_to_copy);
	public abstract void paste(int pos, char[] buffer, int buffer_offset, int bytes_to_paste);
	public abstract void paste(int pos, CharBuffer buffer, int buffer_offset, int bytes_to_paste);
	public abstract int countLineFeeds(int pos, int bytes_to_count);
	public abstract void delete(int pos, int bytes_to_delete) throws Exception;
	public abstract int findLine(int numToFind, int startLineNum, int startPos);
	public abstract int findNext(int start_offset, char chAny, int search_len);
	public abstract int findNext(int start_offset, String any_string, int search_len);
	public abstract int getLineCount();
	public abstract int getSize();
	public abstract void insert(int pos, CharBuffer buffer, int buffer_offset, int bytes_to_insert) throws Exception;
	public abstract void insert(int pos, char[] buffer, int buffer_offset, int bytes_to_insert) throws Exception;
	public abstract void insertSpace(int pos, int bytes_to_insert) throws Exception;
	public abstract boolean match(int pos, char[] buffer, int buffer_offset, int bytes_to_match);
	// We treat 'Object' here as either CharBuffer or char[].
	public boolean matchANY(int pos, Object buffer, int buffer_offset, int bytes_to_match)  throws Exception {
		// Unlike appendANY, an argument of an unsupported type, null included, gives a result of
		// false rather than being silently ignored.
		if (buffer instanceof CharBuffer) return match(pos, (CharBuffer)buffer, buffer_offset, bytes_to_match);
		else if (buffer instanceof char[]) return match(pos, (char[])buffer, buffer_offset, bytes_to_match);
		else return false;
	}
	public abstract boolean match(int pos, CharBuffer buffer, int buffer_offset, int bytes_to_match);
	public abstract void replace(int pos, int len, char[] buffer, int buffer_offset, int bytes_to_insert) throws Exception;
	public abstract void replace(int pos, int len, CharBuffer buffer, int buffer_offset, int bytes_to_insert) throws Exception;
	public abstract void resize(int buffer_size) throws Exception;

	// Streaming
	public abstract void readFrom(Reader reader) throws Exception;
	public abstract void writeTo(Writer writer) throws IOException;
}
