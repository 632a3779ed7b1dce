/*
 * Declares a byte store kept as a linked list of ByteBlock objects and addressed by absolute
 * positions from 0 up to getSize(). Insert and append grow the content, delete shrinks it, replace
 * exchanges one range for another of possibly different length, and copy and paste read or
 * overwrite existing bytes without changing the size. The four block accessors let another
 * buffer's blocks be read directly: start from findBlock, use getBlockOffset, getBlockSize and
 * lockBlockBytesForRead, then move on with unlockBlockAndGetNext.
 */
package com.welrovex.system;

//this interface is a generic class for managing
//linked-list-of-blocks byte storage
//the actual byte storage is managed inside the bodies
public abstract class ByteBuffer
{

	public abstract int getBlockSize( ByteBlock block );
	public abstract int getBlockOffset( ByteBlock block );
	public abstract byte[] lockBlockBytesForRead( ByteBlock block );
	/**
	 * Each block obtained through lockBlockBytesForRead is handed back here, which also yields the
	 * next block, or null at the end of the list.
	 */
	public abstract ByteBlock unlockBlockAndGetNext( ByteBlock block );

	public abstract int getSize();

	public abstract void insert(int pos,
	                            byte[] text,
	                            int begin,
	                            int len) throws Exception;

	public abstract void replace(int pos,
	                             int len,
	                             byte[] text,
	                             int buf_begin,
	                             int buf_len) throws Exception;

	public abstract void replace(int pos,
	                             int len,
	                             ByteBuffer buf,
	                             int buf_begin,
	                             int buf_len) throws Exception;

	public abstract void delete(int pos, int len) throws Exception;

	public abstract void copy(int pos,
	                          byte[] text,
	                          int begin,
	                          int len);

	public abstract void paste(int pos,
	                           byte[] text,
	                           int begin,
	                           int len);

	public abstract void insert(int pos, ByteBuffer buf, int begin, int len)
	throws Exception;

	public abstract void append(byte[] text, int begin, int len)
	throws Exception;

	public abstract void append(ByteBuffer buf, int begin, int len)
	throws Exception;

	public abstract void paste(int pos,
	                           ByteBuffer buf,
	                           int buf_begin,
	                           int buf_len);

	public abstract ByteBlock findBlock(int pos);

	public abstract void resize(int size) throws Exception;

	public abstract byte[] getArray();

}
