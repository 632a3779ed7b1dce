/*
 * Declares a sequence of values that may each carry a key. It covers appending, inserting and
 * setting by index or key, and removing by value, key or position. It also offers counting,
 * membership tests (one taking a Collator for comparison) and operations that build a new
 * ISequence, such as reverse, union, concat, intersect and except. Two flags report whether keys
 * and values are unique.
 */
package com.welrovex.system;

import java.text.Collator;
import java.util.Iterator;

/** 
 * An abstract interface to both Key-Value array implementations
 * and Value and Key List arrays.
*/
public interface ISequence
{
    boolean isUniqueKey();
    boolean isUniqueValue();

    boolean empty();
    boolean exists();

	Iterator getKeyIterator();
	Iterator getValueIterator();
	
    void add(Object value) throws Exception;
    void add(Object key,Object value) throws Exception;
	
    void insert(int at,Object value) throws Exception;
    void insert(int at,Object key,Object value) throws Exception;
    
    int removeValue(Object value);
    int removeKey(Object key);
    Object removeAt(int at) throws ArrayIndexOutOfBoundsException;
    Object removeFirst();
    Object removeLast();
    
    /**
     * Key lookups and index searches return arrays, so one key or value can match several entries.
     */
    Object[] getValueWithKey(Object key);
    Object getKeyAt(int index) throws ArrayIndexOutOfBoundsException;
    Object getValueAt(int index) throws ArrayIndexOutOfBoundsException;
    
    void set(int index,Object key,Object value) throws Exception;
    void set(int index,Object value) throws Exception;
	void set(Object key,Object value) throws Exception;
    
    int[] indexOfKey(Object key);
    int[] indexOfValue(Object value);
    
    int getCount();
   	boolean contains(Object value, Collator comparator);
	boolean containsKey(Object key);
   	boolean containsValue(Object value);
    
   	ISequence distinctValues() throws Exception;
   	ISequence distinctKeys() throws Exception;
   	ISequence reverse() throws Exception;
   	ISequence union(ISequence arg) throws Exception;
   	ISequence concat(ISequence arg) throws Exception;
   	ISequence intersect(ISequence arg) throws Exception;
   	ISequence except(ISequence arg) throws Exception;
}
