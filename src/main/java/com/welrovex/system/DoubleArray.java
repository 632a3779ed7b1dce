/*
 * A typed wrapper that stores Double values in the ObjectArray held in the inherited m_array. Each
 * method delegates to that array and casts results to Double or Double[]. append accepts any
 * Object, so a non-Double added there makes a later getElement throw ClassCastException.
 */
package com.welrovex.system;

public class DoubleArray extends ArrayListEx {
	public DoubleArray() {
		m_array = new ObjectArray();
	}

	public DoubleArray(int initial_size) {
		m_array = new ObjectArray(initial_size);
	}

	@Override
	public void append(Object element) {
		m_array.append(element);
	}
	
	public void copy(DoubleArray array) {
		m_array.copy(array.m_array);
	}
	
	public void copy(int pos, Double[] buf, int begin, int len) {
		m_array.copy(pos, buf, begin, len);		
	}	
	
	public int getSize() {
		return m_array.getSize();
	}
	
	public int getAllocatedSize() {
		return m_array.getAllocatedSize();
	}
	
	public Double[] getHolder() {
		// The cast succeeds only if the holder array was actually created as a Double[].
		return (Double[])m_array.getHolder();
	}
	
	public Double getElement(int n) {
		return (Double)m_array.getElement(n);	
	}
	
	public void insert(int pos, Double element) {
		m_array.insert(pos, element);
	}
	
	public void insert(int pos, Double[] buf, int begin, int len) {
		m_array.insert(pos, buf, begin, len);
	}
	
	public void resize(int size) {
		m_array.resize(size);
	}

	public void setElement(int n, Double val) {
		m_array.setElement(n, val);
	}
	
	public int findElement(Double obj) {
		return m_array.findElement(obj);
	}
	
	public void deleteElement(Double obj) {
		m_array.deleteElement(obj);
	}
	
	public void deleteElement (int i){
		m_array.deleteElement(i);
	}
}
