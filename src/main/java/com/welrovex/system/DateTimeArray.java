/*
 * A typed wrapper that stores DateTime values in the ObjectArray held in the inherited m_array.
 * Each method delegates to that array and casts results to DateTime or DateTime[]. append accepts
 * any Object, so a non-DateTime added there makes a later getElement throw ClassCastException.
 */
package com.welrovex.system;

public class DateTimeArray extends ArrayListEx {
	public DateTimeArray() {
		m_array = new ObjectArray();
	}

	public DateTimeArray(int initial_size) {
		m_array = new ObjectArray(initial_size);
	}

	@Override
	public void append(Object element) {
		m_array.append(element);
	}
	
	public void copy(DateTimeArray array) {
		m_array.copy(array.m_array);
	}
	
	public void copy(int pos, DateTime[] buf, int begin, int len) {
		m_array.copy(pos, buf, begin, len);		
	}	
	
	public int getSize() {
		return m_array.getSize();
	}
	
	public int getAllocatedSize() {
		return m_array.getAllocatedSize();
	}
	
	public DateTime[] getHolder() {
		// The cast succeeds only if the holder array was actually created as a DateTime[].
		return (DateTime[])m_array.getHolder();
	}
	
	public DateTime getElement(int n) {
		return (DateTime)m_array.getElement(n);	
	}
	
	public void insert(int pos, DateTime element) {
		m_array.insert(pos, element);
	}
	
	public void insert(int pos, DateTime[] buf, int begin, int len) {
		m_array.insert(pos, buf, begin, len);
	}
	
	public void resize(int size) {
		m_array.resize(size);
	}

	public void setElement(int n, DateTime val) {
		m_array.setElement(n, val);
	}
	
	public int findElement(DateTime obj) {
		return m_array.findElement(obj);
	}
	
	public void deleteElement(DateTime obj) {
		m_array.deleteElement(obj);
	}
	
	public void deleteElement (int i){
		m_array.deleteElement(i);
	}
}
