/*
 * Declares an abstract int buffer with range copy, paste, insert, delete and replace. Each of
 * these takes its source as either an int array or another IntBuffer. It adds line queries that
 * count and locate line feeds, and block access that maps positions to IntBlock chunks and reports
 * each chunk's offset and size. Static helpers, identical to those in IntArray, read and replace
 * an int's high 8 or 16 bits and low 24 or 16 bits.
 */
package com.welrovex.system;

public abstract class IntBuffer
{
    public abstract int getSize();
	public abstract int getLineCount();

    public abstract void append(int[] text, int begin, int len) throws Exception;
    public abstract void append(IntBuffer buffer, int begin, int len) throws Exception;

    public abstract void copy(int pos, int[] text, int begin, int len);

    public abstract int[] getArray();

    public abstract void paste(int pos, int[] text, int begin, int len);
    public abstract void paste(int pos, IntBuffer buffer, int begin, int len);

    public abstract void delete(int pos, int len) throws Exception;
    public abstract void resize(int size) throws Exception;

    public abstract void insert(int pos, int[] text, int begin, int len) throws Exception;
    public abstract void insert(int pos, IntBuffer buffer, int begin, int len) throws Exception;
    public abstract void insertSpace(int pos, int len) throws Exception;

    public abstract int findLine(int line,int start,int length);
    public abstract int countLineFeeds(int start, int length);

    public abstract void replace(int pos, int len, int[] text, int begin, int textLen) throws Exception;
    public abstract void replace(int pos, int len, IntBuffer buffer, int begin, int bufferLen) throws Exception;

    public abstract int[] lockBlockIntsForRead(IntBlock block);
    public static int getHInt8(int value)
    {
        // An arithmetic shift makes a negative value's top byte -128..-1, and adding 256 maps it
        // to 128..255.
        return (value < 0) ? ((value & 0xFF000000) >> 24) + 256 : (value & 0xFF000000) >> 24;
    }

    public static int getHInt16(int value)
    {
        return (value < 0) ? ((value & 0xFFFF0000) >> 16) + 65536 : (value & 0xFFFF0000) >> 16;
    }

    public static int getLInt24(int value)
    {
        return value & 0x00FFFFFF;
    }

    public static int getLInt16(int value)
    {
        return value & 0x0000FFFF;
    }

    public abstract IntBlock unlockBlockAndGetNext(IntBlock block);
    public static int setHInt8(int value, int part)
    {
        return (value & 0x00FFFFFF) | (part << 24);
    }

    public static int setHInt16(int value, int part)
    {
        return (value & 0x0000FFFF) | (part << 16);
    }

    public static int setLInt24(int value, int part)
    {
        // part must fit in 24 bits, since it is OR'ed in unmasked.
        return (value & 0xFF000000) | part;
    }

    public static int setLInt16(int value, int part)
    {
        return (value & 0xFFFF0000) | part;
    }
    public abstract int getBlockOffset(IntBlock block);
    public abstract int getBlockSize(IntBlock block);
    public abstract IntBlock findBlock(int pos);
}
