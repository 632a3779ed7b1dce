/*
 * Exposes the elements held in m_array through the ArrayList interface: size, get and remove go
 * straight to m_array, add hands the element to the subclass's append, and indexOf, contains,
 * iterator and toArray run over a short-lived AbstractList view built from get and size, so none
 * of these overrides touch the inherited ArrayList storage.
 */
package com.welrovex.system;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
		// Holding the m_array lock across the read and the delete keeps the returned element the
		// same as the one removed, for any code that also locks m_array.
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

    public boolean isEmpty()
    {
    	return size() == 0;
    }

    public boolean contains(Object o)
    {
    	return indexOf(o) >= 0;
    }

    public int indexOf(Object o)
    {
    	return view().indexOf(o);
    }

    public Iterator iterator()
    {
    	return view().iterator();
    }

    public Object[] toArray()
    {
    	return view().toArray();
    }

    public Object[] toArray(Object[] a)
    {
    	return view().toArray(a);
    }

    private List view()
    {
    	return new AbstractList()
    	{
    		public Object get(int n) { return ArrayListEx.this.get(n); }
    		public int size() { return ArrayListEx.this.size(); }
    		public Object remove(int n) { return ArrayListEx.this.remove(n); }
    	};
    }

}
