package com.welrovex.system;

import java.util.ArrayList;

/**
 * Storage lives in m_array; add always defers to the subclass's append, so append decides where an
 * element goes.
 */
public abstract class ArrayListEx extends ArrayList
{
	protected ObjectArray m_array;

//ArrayList methods implementation

    public boolean add(Object element)
    {
    	append(element);
    	return true;
    }

    public Object remove(int i)
    {
		Object o = null;
		// Locks m_array so the read and the delete act on the same element.
		synchronized(m_array)
		{
			o = m_array.getElement(i);
			m_array.deleteElement(i);
		}
    	return o;
    }

    public int size()
    {
    	return m_array.getSize();
    }

    public abstract void append(Object o);

    public Object get(int n)
    {
    	return m_array.getElement(n);
    }

}
