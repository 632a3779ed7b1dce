/*
 * Keeps CacheItems in a doubly linked list ordered by recency: add puts an item at the head, get
 * moves a matched item to the head, and removeLast takes from the tail, giving least-recently-used
 * eviction. Each change re-walks the chain via assertIntegrity, which prints a message when the
 * count and m_Size differ.
 */
package com.welrovex.system;

public class CacheList {
	
	CacheItem m_First, m_Last;
	int m_Size;
	
	public CacheList() {
	}
	
	public void assertIntegrity() {
		
		int i = 0;
		CacheItem item = m_First;
		while (item != null) {
			i++;
			item = item.m_NextCacheItem;
		}
		
		if (m_Size != i) {
			System.out.println("Integrity failed");
		}
		
	}
	
	/**
	 * The item must not already be in the list.
	 */
	public void add(CacheItem item) {
		CacheItem second = m_First;
		if (second != null) second.m_PrevCacheItem = item;
		else m_Last = item;
		m_First = item;
		m_First.m_PrevCacheItem = null;
		m_First.m_NextCacheItem = second;
		m_Size += 1;
		
		assertIntegrity();
	}
	
	public CacheItem get(int key) {
		for (CacheItem item = m_First; item != null; item = item.getNextItem()) {
			if (item.match(key)) {
				remove(item);
				add(item);
				return item;
			}
		}
		return null;
	}
	
	public CacheItem get(String key) {
		for (CacheItem item = m_First; item != null; item = item.getNextItem()) {
			if (item.match(key)) {
				remove(item);
				add(item);
				return item;
			}
		}
		return null;
	}
	
	public int getSize() {
		return m_Size;
	}
	
	/**
	 * The item must belong to this list; its own link fields are left as they were.
	 */
	public void remove(CacheItem item) {
		CacheItem prev = item.m_PrevCacheItem;
		CacheItem next = item.m_NextCacheItem;
		if (prev != null) prev.m_NextCacheItem = next;
		else m_First = next;
		if (next != null) next.m_PrevCacheItem = prev;
		else m_Last = prev;
		m_Size -= 1;

		assertIntegrity();
	}
	
	public CacheItem removeLast() {
		
		if (m_Last == null) return null;
		
		CacheItem item = m_Last; 
		m_Last = item.m_PrevCacheItem;
		if (m_Last != null) m_Last.m_NextCacheItem = null;
		else m_First = null;
		m_Size -= 1;

		assertIntegrity();
		
		return item;
	}
	
	public CacheItem getFirst() {
		return m_First;
	}
	
	public CacheItem getLast() {
		return m_Last;
	}
	
}
