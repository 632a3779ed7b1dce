package com.welrovex.system;

/**
 * One chunk of a linked block list holding at most MAXSIZE bytes; m_Offset is its start within the
 * whole buffer and is set by the owning buffer.
 */
public class ByteBlock
{
	public static final int MAXSIZE = 0x1000;

	public byte[] m_Bytes;
	public int m_Offset;
	public int m_Size;
	public ByteBlock m_Next;

	/**
	 * The array is allocated on first access and is always MAXSIZE long.
	 */
	protected void lockBlockForRead()
	{
		if( m_Bytes == null )
		{
			m_Bytes = new byte[MAXSIZE];
		}
	}

	protected void lockBlockForWrite()
	{
		if( m_Bytes == null )
		{
			m_Bytes = new byte[MAXSIZE];
		}
	}

	protected void unlockBlockAfterWrite()
	{
	}

	int getSpace()
	{
		return MAXSIZE - m_Size;
	}

	void copy(int pos, byte[] text, int begin, int len)
	{
		lockBlockForRead();
		// Returns before the range check, so a zero-length request never throws.
		if( len == 0 )
		{
			return;
		}
		// Bounds are checked against m_Size, the used length, not the array capacity.
		if( pos + len > m_Size )
		{
			throw new IndexOutOfBoundsException();
		}
		System.arraycopy( m_Bytes , pos , text , begin , len );
	}

	//puts len bytes at given position of the block, assumes that the block already has enough allocated size
	void paste(int pos, byte[] text, int begin, int len)
	{
		lockBlockForWrite();
		if( len == 0 )
		{
			return;
		}
		if( pos + len > m_Size )
		{
			throw new IndexOutOfBoundsException();
		}
		System.arraycopy( text , begin , m_Bytes , pos , len );
		unlockBlockAfterWrite();
	}

	//deletes len bytes beginning with pos
	void delete(int pos, int len)
	{
		lockBlockForWrite();
		if( len == 0 )
		{
			return;
		}
		if( pos + len > m_Size )
		{
			throw new IndexOutOfBoundsException();
		}

		if( m_Size > pos )
		{
			System.arraycopy( m_Bytes , pos + len , m_Bytes , pos , m_Size - ( pos + len ) );
		}
		m_Size -= len;
		unlockBlockAfterWrite();
	}

	int findNextLine(int pos)
	{
		lockBlockForRead();
		for(int n = pos; n < m_Size; ++n)
		{
			if( m_Bytes[n] == '\n' )
			{
				return n + 1;
			}
		}
		return -1;
	}

	//inserts len bytes at given position of the block
	void insert(int pos, byte[] text, int begin, int len)
	{
		lockBlockForWrite();
		if( len == 0 )
		{
			return;
		}
		// Only total capacity is checked; pos is expected to be no greater than m_Size.
		if( m_Size + len > MAXSIZE )
		{
			throw new IndexOutOfBoundsException();
		}
		if( m_Size > pos )
		{
			System.arraycopy( m_Bytes , pos , m_Bytes , pos + len , m_Size - pos );
		}
		// A null text leaves the opened gap holding whatever bytes the array already had; this is
		// how space is inserted.
		if( text != null )
		{
			System.arraycopy( text , begin , m_Bytes , pos , len );
		}
		m_Size += len;
		unlockBlockAfterWrite();
	}

	void resize(int size)
	{
		lockBlockForWrite();
		m_Size = size;
		unlockBlockAfterWrite();
	}

	//splits the current block into two parts: the first part stays here (up to split_pos)
	// and the second part is placed in the given (tail_block)
	//m_Size is changed, but the array isnt resized, that is,
	//  the bytes from split_pos on are copied and still remain in the array
	//but this is not visible through the external interface, since m_Size
	//  records the actual size
	void split(int split_pos, ByteBlock tail_block)
	{
		lockBlockForWrite();
		// The tail bytes go to the front of tail_block, ahead of anything it already holds.
		tail_block.insert(0, m_Bytes, split_pos, m_Size - split_pos);
		m_Size = split_pos;
		unlockBlockAfterWrite();
	}

}
