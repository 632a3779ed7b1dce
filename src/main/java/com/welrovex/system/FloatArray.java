/*
 * A Float-typed wrapper over an ObjectArray held in the inherited m_array field: each method
 * forwards to it and casts results to Float or Float[]. Both constructors create m_array, and
 * every other method relies on it being set.
 */
package com.welrovex.system;

public class FloatArray extends ArrayListEx {
    public FloatArray() {
        m_array = new ObjectArray();            
    }
    
    public FloatArray(int initial_size) {
        m_array = new ObjectArray(initial_size);            
    }
    
    /**
     * Accepts any Object, unlike insert and setElement, which take a Float.
     */
    public void append(Object element) {
        m_array.append(element);
    }    
    
    public void copy(FloatArray array) {
        m_array.copy(array.m_array);
    }
    
    public void copy(int pos, Float[] buf, int begin, int len) {
        m_array.copy(pos, buf, begin, len);
    }

    public int getSize() {
        return m_array.getSize();
    }
    
    public int getAllocatedSize() {
        return m_array.getAllocatedSize();
    }
    
    public Float[] getHolder() {
        return (Float[])m_array.getHolder();
    }
    
    public Float getElement(int n) {
        return (Float)m_array.getElement(n);
    }

    public void insert(int pos, Float element) {
        m_array.insert(pos, element);
    }
    
    public void insert(int pos, Float[] buf, int begin, int len) {
        m_array.insert(pos, buf, begin, len);
    }

    public void resize(int size) {
        m_array.resize(size);
    }
    
    public void setElement(int n, Float val) {
        m_array.setElement(n, val);
    }
    
    public int findElement(Float obj) {
        return m_array.findElement(obj);
    }

    public void deleteElement(Float obj) {
        m_array.deleteElement(obj );
    }

    /**
     * An int argument selects this index overload; a Float argument selects the overload that
     * removes by value.
     */
    public void deleteElement(int i) {
        m_array.deleteElement(i);
    }
}
