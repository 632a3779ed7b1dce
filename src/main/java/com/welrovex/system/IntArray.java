/*
 * Keeps a growable list of ints whose first m_UsedSize slots of a backing array are live. It runs
 * in one of two modes fixed at construction. In ordered mode, append, insert, setElement and
 * copyFrom(int...) throw UnsupportedOperationException, and the ordered* methods keep the list
 * sorted ascending through a binary search. In unordered mode the ordered* methods throw instead.
 * resize is the shared growth step for both modes. Static helpers read and replace an int's high 8
 * or 16 bits and low 24 or 16 bits.
 */
package com.welrovex.system;

public class IntArray
{
    // Members
    private boolean m_orderedArray = false;
    /**
     * Slots from m_UsedSize up to the array length are spare and may hold stale values;
     * reallocation replaces the array, so a reference taken from getHolder can go stale.
     */
    int m_Holder[];
    int m_UsedSize;

    // Constructors
    public static final int DEFAULT_BUFFER_SIZE	= 16;
	
	public IntArray(int initial_size)
	{ 
		m_Holder = new int[initial_size];
		m_UsedSize = 0;
	}
	
    public IntArray()
	{ 
		m_Holder = new int[16];
		m_UsedSize = 0;
	}
	
	public IntArray(boolean orderedArray)
	{ 
		m_Holder = new int[16];
		m_UsedSize = 0;
		m_orderedArray = orderedArray;
	}

    // Ordered Array State Methods
    public boolean isOrderedArray()
    {
        return m_orderedArray;
    }

    // Mutator Methods

    public void append(int value) throws UnsupportedOperationException
    {
        if (m_orderedArray)
            throw new UnsupportedOperationException("This append() method not supported by Ordered Array");

        // insert raises the count by one; with pos equal to the old size nothing shifts and the
        // value lands at the end.
        this.insert(m_UsedSize, value);
    }

    public void copyFrom(IntArray src) throws Exception
    {
        // Sets this count to the source count. An ordered target fed an unordered source is
        // rebuilt by sorted insertion; otherwise the live elements are copied as they are.
        this.resize(src.m_UsedSize);

        if (m_orderedArray && !src.isOrderedArray())
        {
            this.m_UsedSize = 0;
            for (int iCtr = 0; iCtr < src.getSize(); iCtr++)
                this.orderedInsert(src.getElement(iCtr));
        }
        else
            System.arraycopy(src.m_Holder, 0, this.m_Holder, 0, src.m_UsedSize);
    }

    public void copyFrom(int destPos, int[] src, int srcPos, int len) throws UnsupportedOperationException
    {
        if (m_orderedArray)
            throw new UnsupportedOperationException("This copyFrom() method not supported by Ordered Array");

        // Raw copy: m_UsedSize is unchanged and only the array length bounds destPos + len.
        System.arraycopy(src, srcPos, m_Holder, destPos, len);
    }

    public void copyTo(int srcPos, int[] dest, int destPos, int len)
    {
        System.arraycopy(m_Holder, srcPos, dest, destPos, len);
    }

    // Accessor Methods

    public int getSize()
    {
        return m_UsedSize;
    }

    public int getAllocatedSize()
    {
        return m_Holder.length;
    }

    public int[] getHolder()
    {
        return m_Holder;
    }

    public int getElement(int index)
    {
        // Checked against the array length, not m_UsedSize, so spare slots can be read.
        return m_Holder[index];
    }

    // Remover Methods

    public int removeFirst() throws ArrayIndexOutOfBoundsException
    {
        return removeAt(0);
    }

    public int removeAt(int pos) throws ArrayIndexOutOfBoundsException
    {
        if (pos < 0 || pos >= m_UsedSize)
            throw new ArrayIndexOutOfBoundsException("Trying to remove element from out of bounds position");

        m_UsedSize--;
        // the new holder never shrinks below the default capacity
		int size = m_UsedSize;
		if(size<DEFAULT_BUFFER_SIZE)
			size = DEFAULT_BUFFER_SIZE;
			
        // Every removal copies around the gap into a fresh array; e.g. removing pos 1 of 5 copies
        // 1 element before it and 3 after it into a 16-slot array.
        int holder[] = new int[size];
        int element = m_Holder[pos];
        System.arraycopy(m_Holder, 0, holder, 0, pos);
        System.arraycopy(m_Holder, pos + 1, holder, pos, m_UsedSize - pos);
        m_Holder = holder;
        return element;
    }

    // Ordered Array Methods

    public int orderedIndexOf(int element, boolean exact) throws UnsupportedOperationException
    {
        if (!m_orderedArray)
            throw new UnsupportedOperationException("This orderedReplace() method not supported by Unordered Array");

	    // Binary Search:
	    int high = m_UsedSize;
	    // Both bounds start one past each end, so the loop keeps m_Holder[low] < element <=
	    // m_Holder[high] and stops with high at the first element not less than element.
	    int low  = -1;
	    while(high - low > 1)
	    {
		    int probe = (high + low) / 2;
		    if(m_Holder[probe] < element)
		    	low = probe;
		    else
		   		high = probe;
	    }
	
	    // E.g. for [2,4,4,7]: searching 4 gives 1, searching 5 non-exact gives 3, and searching 8
	    // gives -1 because every element is smaller.
	    if(high >= m_UsedSize || (exact && m_Holder[high]!=element))
	    	return -1;
	    else
	    	return high;
    }

    public void orderedRemove(int element) throws UnsupportedOperationException
    {
        if (!m_orderedArray)
            throw new UnsupportedOperationException("This orderedRemove() method not supported by Unordered Array");

        // Removing repeatedly at the first occurrence deletes every duplicate, since later copies
        // shift down into that index.
        int index = orderedIndexOf(element, true);
        while (index >= 0 && index < m_UsedSize && m_Holder[index]==element)
            removeAt(index);
    }

    public void orderedReplace(int fromElement, int toElement) throws UnsupportedOperationException
    {
        if (!m_orderedArray)
            throw new UnsupportedOperationException("This orderedReplace() method not supported by Unordered Array");

        int index = orderedIndexOf(fromElement, true);
        int count = 0;
        while (index>=0 && index < m_UsedSize && m_Holder[index]==fromElement)
        {
            removeAt(index);
            count++;
        }
        // Reinserts toElement once per removed copy, each at its sorted place.
        for (; count > 0; count--)
            orderedInsert(toElement);
    }

    public void orderedInsert(int element) throws UnsupportedOperationException
    {
        if (!m_orderedArray)
            throw new UnsupportedOperationException("This orderedInsert() method not supported by Unordered Array");

        // -1 means the list is empty or every element is smaller, so the value is appended through
        // resize. Otherwise it goes in before the first element not less than it; e.g. 5 into
        // [2,4,7] gives [2,4,5,7].
        int index = orderedIndexOf(element, false);
        if (index != m_UsedSize && index >= 0)
        {
            int[] holder = new int[m_UsedSize + 1];
            System.arraycopy(m_Holder, 0, holder, 0, index);
            System.arraycopy(m_Holder, index, holder, index + 1, m_UsedSize - index);
            holder[index] = element;
            m_Holder = holder;
            m_UsedSize++;
        }
        else
        {
            resize(m_UsedSize + 1);
            m_Holder[m_UsedSize - 1] = element;
        }
    }

    // Insert Methods

    public void insert(int pos, int element) throws UnsupportedOperationException
    {
        if (m_orderedArray)
            throw new UnsupportedOperationException("This insert() method not supported by Ordered Array");

        int len = 1;
        // The count is raised first, so the shift moves the old elements from pos onward; e.g.
        // insert(1,x) on [a,b,c] gives [a,x,b,c].
        resize(m_UsedSize + len);
		if(m_UsedSize > pos + len)
            System.arraycopy(m_Holder, pos, m_Holder, pos + len, m_UsedSize - len - pos);
        m_Holder[pos] = element;
    }

    public void insert(int destPos, int[] src, int srcPos, int len) throws UnsupportedOperationException
    {
        if (m_orderedArray)
            throw new UnsupportedOperationException("This insert() method not supported by Ordered Array");
		
        resize(m_UsedSize + len);
        if (m_UsedSize > destPos + len)
             System.arraycopy(m_Holder, destPos, m_Holder, destPos + len, m_UsedSize - len - destPos);
        System.arraycopy(src, srcPos, m_Holder, destPos, len);
    }

    // Other

    public void resize(int size)
    {
        // Capacity grows to exactly size with no slack, copying only live elements. Shrinking just
        // lowers the count.
        if (size > m_Holder.length)
        {
            int[] holder = new int[size];
            System.arraycopy(m_Holder, 0, holder, 0, m_UsedSize);
            m_Holder = holder;
        }

        m_UsedSize = size;
    }

    public void setElement(int index, int value) throws UnsupportedOperationException, ArrayIndexOutOfBoundsException
    {
        if (m_orderedArray)
            throw new UnsupportedOperationException("This setElement() method not supported by Ordered Array");
        else if (index < 0 || index >= m_UsedSize)
            throw new ArrayIndexOutOfBoundsException("Trying to set element at position " + index + " in a size " + m_UsedSize + " array");

        m_Holder[index] = value;
    }

    public void resetAll()
    {
        // The count is kept, so live elements now read as 0.
        for (int i = 0; i < m_Holder.length; i++)
            m_Holder[i] = 0;
    }

    public int[] toArray()
    {
        int [] ai = new int[m_UsedSize];
        System.arraycopy(m_Holder, 0, ai, 0, m_UsedSize);
        return ai;
    }

    // Static Utilities

    public static int getHInt8(int value)
    {
        // The shift keeps the sign, so a negative value gives -128..-1 and adding 256 maps it to
        // 128..255; e.g. 0x80000000 gives 128.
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

    public static int setHInt8(int value, int part)
    {
        // Bits of part above 8 are shifted out; e.g. setHInt8(0x12345678, 0xAB) is 0xAB345678.
        return (value & 0x00FFFFFF) | (part << 24);
    }

    public static int setHInt16(int value, int part)
    {
        return (value & 0x0000FFFF) | (part << 16);
    }

    public static int setLInt24(int value, int part)
    {
        // part is not masked, so it must fit in 24 bits or it alters the top byte; setLInt16 has
        // the same rule for 16 bits.
        return (value & 0xFF000000) | part;
    }

    public static int setLInt16(int value, int part)
    {
        return (value & 0xFFFF0000) | part;
    }
}
