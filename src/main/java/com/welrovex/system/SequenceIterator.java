/*
 * Walks a GenericSequence by position, returning keys when the flag is set and values otherwise;
 * removal always throws.
 */
package com.welrovex.system;

import java.util.Iterator;

public class SequenceIterator implements Iterator {

    GenericSequence m_gs;
    boolean m_key;

    public SequenceIterator(GenericSequence gs, boolean key) {

        m_gs = gs;
        m_key = key;

    }
    
    int m_index=0;

    @Override
    public boolean hasNext() {
        
        // The count is read on every call, so items added during iteration are still reached.
        return m_index<m_gs.getCount();
        
    }

    @Override
    public Object next() {

        if (m_key)
            return m_gs.getKeyAt(m_index++);
        else
            return m_gs.getValueAt(m_index++);
        
    }

    @Override
    public void remove() throws UnsupportedOperationException {
     
        throw new UnsupportedOperationException();
        
    }
    
}
