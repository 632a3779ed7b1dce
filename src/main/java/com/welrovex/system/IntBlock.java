/*
 * Holds one chunk of at most 1024 ints: m_Ints is allocated on first access and m_Size counts the
 * live prefix. Each operation first calls a lock hook, and writes call unlockBlockAfterWrite after
 * changing data. Here those hooks only allocate or do nothing, and subclasses can override them.
 * Ranges are checked against m_Size, except insert, which checks against MAXSIZE.
 */
package com.welrovex.system;

public class IntBlock 
{
    public static final int MAXSIZE = 1024;
    public int[] m_Ints;
    public int m_Size;
    public int m_Offset;
    public IntBlock m_Next;

    protected void lockBlockForRead()
    {
    	// base implementation only allocates the block on first use
    	// equivalent to get-SHAREDLOCK() in database style
        if (m_Ints == null)
            m_Ints = new int[MAXSIZE];
    }

    protected void lockBlockForWrite()
    {
    	// base implementation only allocates the block on first use
    	// equivalent to get-EXCLUSIVELOCK() in database style
        if (m_Ints == null)
       		m_Ints = new int[MAXSIZE];
    }

    protected void unlockBlockAfterWrite()
    {
    	// no-op on base implementation
    }   
    
    int getSpace()
    {
        return MAXSIZE - m_Size;
    }

    void copy(int pos, int[] text, int begin, int len)
    {
        lockBlockForRead();

        if(len == 0)
        	return;
        else if(pos + len > m_Size)
        	throw new IndexOutOfBoundsException();

        System.arraycopy(m_Ints, pos, text, begin, len);
    }

    void paste(int pos, int[] text, int begin, int len)
    {
        lockBlockForWrite();

        if(len == 0)
            return;
        else if(pos + len > m_Size)
        	throw new IndexOutOfBoundsException();

        System.arraycopy(text, begin, m_Ints, pos, len);
        unlockBlockAfterWrite();
    }

    void delete(int pos, int len)
    {
        lockBlockForWrite();

        if(len == 0)
            return;
        else if(pos + len > m_Size)
            throw new IndexOutOfBoundsException();

        // Shifts the elements after pos + len down to pos.
        if (m_Size > pos)
		    System.arraycopy(m_Ints, pos + len, m_Ints, pos, m_Size - (pos + len));
        m_Size -= len;
        unlockBlockAfterWrite();
    }

    int findNextLine(int pos)
    {
        lockBlockForRead();

        // Returns the index just past the first '\n' at or after pos, or -1 if there is none below
        // m_Size.
        for (int n = pos; n < m_Size; n++)
		    if (m_Ints[n] == '\n')
			    return n + 1;
        return -1;
    }

    void insert(int pos, int[] text, int begin, int len)
    {
        lockBlockForWrite();

        if (len == 0)
            return;
        else if (m_Size + len > MAXSIZE)
        	throw new IndexOutOfBoundsException();

		if (m_Size > pos)
        	System.arraycopy(m_Ints, pos, m_Ints, pos + len, m_Size - pos);

		// A null text only opens a gap of len slots, which keep their old values.
		if(text!=null)
        	System.arraycopy(text, begin, m_Ints, pos, len);
        m_Size += len;
        unlockBlockAfterWrite();
    }

    void resize(int size)
    {
        lockBlockForWrite();
        // There is no capacity check, so size must stay within MAXSIZE.
        m_Size = size;
        unlockBlockAfterWrite();
    }

    void split(int split_pos, IntBlock tail_block)
    {
        lockBlockForWrite();
        // Moves the elements from split_pos onward to the front of tail_block, which must have
        // room for them; e.g. size 10 split at 4 keeps 4 here and puts 6 ahead of tail_block's
        // data.
        tail_block.insert(0, m_Ints, split_pos, m_Size - split_pos);
        m_Size = split_pos;
        unlockBlockAfterWrite();
    }
}
