/*
 * Base for entries of the doubly linked CacheList, whose public links the list rewires. A
 * reference count kept in a one-element array is changed under that array's lock. Subclasses
 * override match to be found by key; the defaults match nothing.
 */
package com.welrovex.system;

public abstract class CacheItem {
	
	public CacheItem m_NextCacheItem;
	public CacheItem m_PrevCacheItem;
	
	private int[] m_RefCount;
	
	public CacheItem() {
		m_RefCount = new int[1];
	}
	
	public int getRefCount() {
		synchronized (m_RefCount) {
			return m_RefCount[0];
		}
	}
	
	public int incRefCount() {
		synchronized (m_RefCount) {
			m_RefCount[0] += 1;
			return m_RefCount[0];
		}
	}
	
	public void decRefCount() {
		synchronized (m_RefCount) {
			m_RefCount[0] -= 1;
		}
	}
	
	public CacheItem getNextItem() { return m_NextCacheItem; }
	
	public CacheItem getPreviousItem() { return m_PrevCacheItem; }
	
	public boolean match(int key) { return false; }
	
	public boolean match(String key) { return false; }
	
}
