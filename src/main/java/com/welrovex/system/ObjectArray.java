/*
 * Growable array of Object references: m_Holder is the backing store and m_UsedSize the logical
 * length, and insert, delete and search work only within that length.
 */
package com.welrovex.system;

// @StartHeader
/******************************************************************************
 Class declaration
******************************************************************************/
public class ObjectArray
// @EndHeader
{
	public static final int DEFAULT_BUFFER_SIZE = 16;

// @StartMembers
	Object[]	m_Holder;
	/**
	 * Elements in use; slots past it may still hold old references.
	 */
	int		m_UsedSize;
// @EndMembers

// @StartConstructors
public ObjectArray()
{
	this(DEFAULT_BUFFER_SIZE);
}
public ObjectArray(int initial_size)
{
	m_Holder = new Object[initial_size];
	m_UsedSize = 0;
}
// @EndConstructors

// @StartMethods
public void append(Object element)
{
	insert(m_UsedSize, element);
}
public void copy(ObjectArray array)
{
	resize(array.m_UsedSize);
	System.arraycopy(array.m_Holder, 0, m_Holder, 0, array.m_UsedSize);
}
public void copy(int pos, Object[] buf, int begin, int len)
{
	System.arraycopy(m_Holder,pos,buf,begin,len);
}
public int getSize()
{
	return m_UsedSize;
}
public int getAllocatedSize()
{
	return m_Holder.length;
}
public Object[] getHolder()
{
	// The backing array itself, which may be longer than getSize.
	return m_Holder;
}
public Object getElement(int n)
{
	return m_Holder[n];
}
public void insert(int pos, Object element)
{
	// insert always inserts only one element
	int len = 1;
	// resize already counts the new element, so m_UsedSize-len-pos slots move; with size 3 and pos
	// 1 two move, and appending moves none.
	resize(m_UsedSize + len);
	if (m_UsedSize > pos + len)
		System.arraycopy(m_Holder, pos, m_Holder, pos+len, m_UsedSize-len-pos);
	m_Holder[pos] = element;
}
public void insert(int pos, Object[] buf, int begin, int len)
{
	resize(m_UsedSize + len);
	if (m_UsedSize > pos + len)
		System.arraycopy(m_Holder, pos, m_Holder, pos+len, m_UsedSize-len-pos);
	System.arraycopy(buf,begin,m_Holder,pos,len);
}
public void resize(int size)
{
    // Grows to exactly the requested size and sets the length even when shrinking.
    if (size > m_Holder.length)
    {
    	Object[] holder = new Object[size];
    	System.arraycopy(m_Holder, 0, holder, 0, m_UsedSize);
    	m_Holder = holder;
    }
    m_UsedSize = size;
}
public void setElement(int n, Object val)
{
	if (m_UsedSize <= n) resize(n + 1);
	m_Holder[n] = val;
}
// identity search
public int findElement(Object obj)
{
	// Compares with ==, so an equal but distinct object is not found.
	for (int i = 0; i < m_UsedSize; i++)
		if (m_Holder[i] == obj) return i;
	return -1;
}
public void deleteElement(Object obj)
{
	int i = findElement(obj);
	if (i == -1) return;
	deleteElement(i);
}
public void deleteElement(int i)
{
	// The vacated last slot is not cleared.
	if (i < m_UsedSize - 1)
		System.arraycopy(m_Holder, i + 1, m_Holder, i, m_UsedSize - i - 1);
	m_UsedSize--;
}
// @EndMethods
// @StartHeader
}
// @EndHeader
// @Temp @Cut
