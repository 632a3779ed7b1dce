/*
 * Keeps an ordered list of key/value pairs with two reverse indexes. m_data holds SequenceItems
 * whose index field must equal their position, while m_key and m_value map each key or value to an
 * IntArray of the positions where it occurs. add, insert, set and removeAt each update all three
 * structures inside a block synchronized on m_data, shifting stored positions when items move.
 * m_uniqueKey and m_uniqueValue make add, insert and set throw on a repeated key or value. union,
 * concat, intersect and except build a new GenericSequence rather than changing this one.
 */
package com.welrovex.system;

import java.text.Collator;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GenericSequence implements ISequence {
	protected Hashtable m_value = new Hashtable();
	protected Hashtable m_key = new Hashtable();
	protected Vector m_data = new Vector();
	protected boolean m_uniqueKey = false;
	protected boolean m_uniqueValue = false;

	public GenericSequence() throws Exception {
	}

	public GenericSequence(ISequence seq) throws Exception {
		clone(seq);
	}

	public GenericSequence(boolean uniqueKeyMode, boolean uniqueValueMode)
			throws Exception {
		m_uniqueKey = uniqueKeyMode;
		m_uniqueValue = uniqueValueMode;
	}

	/**
	 * Copies seq and then returns early unless the requested modes differ from the copied ones and
	 * at least one is on. It then gathers every position after the first in each repeated key's or
	 * value's list and removes those positions. Example: keys a,b,a,c,a give a the list [0,2,4],
	 * so 4 and then 2 are removed, leaving a,b,c. The HashSet keeps a position flagged by both its
	 * key and its value from being removed twice.
	 */
	public GenericSequence(boolean uniqueKeyMode, boolean uniqueValueMode,
			ISequence seq) throws Exception {
		clone(seq);
		if (m_uniqueKey == uniqueKeyMode && m_uniqueValue == uniqueValueMode) {
			return;
		}

		if (!uniqueKeyMode && !uniqueValueMode) {
			return;
		}

		HashSet hs = new HashSet();

		// Enforce key uniqueness
		if (uniqueKeyMode) {
			Enumeration keys = m_key.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				IntArray ia = (IntArray) m_key.get(key);
				if (ia.getSize() > 1) {
					for (int i = 1; i < ia.getSize(); i++) {
						int index = ia.getElement(i);
						hs.add(new Integer(index));
					}
				}
			}
		}

		// Enforce value uniqueness
		if (uniqueValueMode) {
			Enumeration vals = m_value.keys();
			while (vals.hasMoreElements()) {
				Object val = vals.nextElement();
				IntArray ia = (IntArray) m_value.get(val);
				if (ia.getSize() > 1) {
					for (int i = 1; i < ia.getSize(); i++) {
						int index = ia.getElement(i);
						hs.add(new Integer(index));
					}
				}
			}
		}

		Iterator itr = hs.iterator();
		int[] pending = new int[hs.size()];
		int i = 0;
		while (itr.hasNext()) {
			Integer oi = (Integer) itr.next();
			pending[i++] = oi.intValue();
		}

		// Remove from the highest index down so earlier indexes stay valid
		Arrays.sort(pending, 0, i);
		for (int c = i - 1; c >= 0; c--) {
			removeAt(pending[c]);
		}

		m_uniqueKey = uniqueKeyMode;
		m_uniqueValue = uniqueValueMode;
	}

	public boolean isUniqueKey() {
		return m_uniqueKey;
	}

	public boolean isUniqueValue() {
		return m_uniqueValue;
	}

	public boolean empty() {
		return m_data.size() == 0 ? true : false;
	}

	public boolean exists() {
		return m_data.size() > 0 ? true : false;
	}

	public Iterator getKeyIterator() {
		return (new SequenceIterator(this, true));
	}

	public Iterator getValueIterator() {
		return (new SequenceIterator(this, false));
	}

	/**
	 * Uses the value as its own key, so it is indexed in both maps under the same object.
	 */
	public void add(Object value) throws Exception {
		add(value, value);
	}

	public void add(Object key, Object value) throws Exception {
		synchronized (m_data) {
			checkForUniqueness(key, value);

			int index = m_data.size();
			SequenceItem item = new SequenceItem(index, key, value);

			IntArray iaIndex;

			// Add index to key map
			if (m_uniqueKey) {
				// In unique-key mode checkForUniqueness has already rejected an existing key, so a
				// fresh one-element list is stored; values are handled the same way below.
				iaIndex = new IntArray(true);
			} else {
				iaIndex = (IntArray) m_key.get(key);
				if (null == iaIndex) {
					iaIndex = new IntArray(true);
				}
			}
			iaIndex.orderedInsert(index);
			m_key.put(key, iaIndex);

			// Add index to value map
			if (m_uniqueValue) {
				iaIndex = new IntArray(true);
			} else {
				iaIndex = (IntArray) m_value.get(value);
				if (null == iaIndex) {
					iaIndex = new IntArray(true);
				}
			}
			iaIndex.orderedInsert(index);
			m_value.put(value, iaIndex);

			m_data.addElement(item);
		}
	}

	public void insert(int pos, Object value) throws Exception {
		insert(pos, value, value);
	}

	public void insert(int pos, Object key, Object value) throws Exception {
		synchronized (m_data) {
			// checkBounds accepts a pos equal to the size, so inserting there appends.
			checkBounds(pos);
			checkForUniqueness(key, value);
			SequenceItem newItem = new SequenceItem(pos, key, value);

			// Update existing indexes (from last to pos)
			for (int iCtr = m_data.size() - 1; iCtr >= pos; iCtr--) {
				SequenceItem curItem = (SequenceItem) m_data.elementAt(iCtr);
				Object obj = curItem.key;
				IntArray iaIndex = (IntArray) m_key.get(obj);
				// Walking from the end means position i+1 has already become i+2 before i is
				// renamed to i+1, so a list holding both never collides. Example: with size 3 and
				// pos 1, 2 becomes 3 and then 1 becomes 2.
				iaIndex.orderedReplace(curItem.index, curItem.index + 1);
				m_key.put(obj, iaIndex);
				obj = curItem.value;
				iaIndex = (IntArray) m_value.get(obj);
				iaIndex.orderedReplace(curItem.index, curItem.index + 1);
				m_value.put(obj, iaIndex);
				curItem.index++;
				m_data.setElementAt(curItem, iCtr);
			}

			// Insert the new item and index
			m_data.insertElementAt(newItem, pos);
			// Unlike add, the new position is merged into any existing list, because uniqueness
			// was already checked above.
			IntArray iaIndex = (IntArray) m_key.get(key);
			if (null == iaIndex) {
				iaIndex = new IntArray(true);
			}
			iaIndex.orderedInsert(pos);
			m_key.put(key, iaIndex);
			iaIndex = (IntArray) m_value.get(value);
			if (null == iaIndex) {
				iaIndex = new IntArray(true);
			}
			iaIndex.orderedInsert(pos);
			m_value.put(value, iaIndex);
		}
	}

	public int removeValue(Object value) {
		if (!m_value.containsKey(value)) {
			return 0;
		}

		IntArray iaIndex = (IntArray) m_value.get(value);
		int count = 0;

		// Each pass removes the highest position, which leaves the remaining positions of this
		// value unshifted. removeAt drops the map entry once its list empties, which ends the
		// loop. The count of removals is returned, or 0 if the value is absent.
		while (iaIndex != null) {
			int pos = iaIndex.getElement(iaIndex.getSize() - 1);
			removeAt(pos);
			iaIndex = (IntArray) m_value.get(value);
			count++;
		}

		return count;
	}

	public int removeKey(Object key) {
		if (!m_key.containsKey(key)) {
			return 0;
		}

		IntArray iaIndex = (IntArray) m_key.get(key);
		int count = 0;

		while (iaIndex != null) {
			// Same scheme as removeValue, driven by the key's position list.
			int pos = iaIndex.getElement(iaIndex.getSize() - 1);
			removeAt(pos);
			iaIndex = (IntArray) m_key.get(key);
			count++;
		}

		return count;
	}

	public Object removeAt(int pos) throws ArrayIndexOutOfBoundsException {
		SequenceItem delItem = null;
		synchronized (m_data) {

			checkBounds(pos);

			// Delete item
			delItem = (SequenceItem) m_data.elementAt(pos);
			m_data.removeElementAt(pos);

			// Update key index
			IntArray iaIndex = (IntArray) m_key.get(delItem.key);
			if (iaIndex != null) {
				iaIndex.orderedRemove(pos);
				if (iaIndex.getSize() == 0) {
					// An emptied list is removed from the map so that containsKey and get report
					// the key as absent.
					m_key.remove(delItem.key);
				} else {
					m_key.put(delItem.key, iaIndex);
				}
			}

			// Update value index
			iaIndex = (IntArray) m_value.get(delItem.value);
			if (iaIndex != null) {
				iaIndex.orderedRemove(pos);
				if (iaIndex.getSize() == 0) {
					m_value.remove(delItem.value);
				} else {
					m_value.put(delItem.value, iaIndex);
				}
			}

			// Update number order of all items after pos
			for (int iCtr = pos; iCtr < m_data.size(); iCtr++) {
				SequenceItem curItem = (SequenceItem) m_data.elementAt(iCtr);
				Object obj = curItem.key;
				iaIndex = (IntArray) m_key.get(obj);
				// Each item after the removed one moves down by one. Walking upward means i-1 has
				// just been freed before i is renamed to it. Example: removing position 1 of 4
				// renames 2 to 1 and then 3 to 2.
				iaIndex.orderedReplace(curItem.index, curItem.index - 1);
				m_key.put(obj, iaIndex);
				obj = curItem.value;
				iaIndex = (IntArray) m_value.get(obj);
				iaIndex.orderedReplace(curItem.index, curItem.index - 1);
				m_value.put(obj, iaIndex);
				curItem.index--;
				m_data.setElementAt(curItem, iCtr);
			}

		}
		// Returns the removed value, not its key.
		return delItem.value;
	}

	public Object removeFirst() {
		return (removeAt(0));
	}

	public Object removeLast() {
		// On an empty sequence this passes -1, which checkBounds rejects.
		return (removeAt(m_data.size() - 1));
	}

	public Object[] getValueWithKey(Object key) {
		IntArray iaIndex = (IntArray) m_key.get(key);
		if (iaIndex == null) {
			return null;
		}

		Object[] aoValue = new Object[iaIndex.getSize()];

		// Values come back in the order of the key's position list; an absent key yields null, not
		// an empty array.
		for (int iCtr = 0; iCtr < iaIndex.getSize(); iCtr++) {
			aoValue[iCtr] = ((SequenceItem) m_data.elementAt(iaIndex
					.getElement(iCtr))).value;
		}

		return aoValue;
	}

	public Object getValueAt(int pos) throws ArrayIndexOutOfBoundsException {
		checkBounds(pos);
		return ((SequenceItem) m_data.elementAt(pos)).value;
	}

	public Object getKeyAt(int pos) throws ArrayIndexOutOfBoundsException {
		checkBounds(pos);
		return ((SequenceItem) m_data.elementAt(pos)).key;
	}

	public void set(int pos, Object key, Object value) throws Exception {
		synchronized (m_data) {
			checkBounds(pos);

			// Check if we can insert this to guarantee a unique sequence
			if (m_uniqueKey && m_key.containsKey(key)) {
				IntArray iaIndex = (IntArray) m_key.get(key);
				// A duplicate is allowed only when the existing entry is the one being
				// overwritten, that is, when its first recorded position equals pos.
				if (iaIndex.getElement(0) != pos) {
					throw new Exception("Duplicated Key");
				}
			}

			if (m_uniqueValue && m_value.containsKey(value)) {
				IntArray iaIndex = (IntArray) m_value.get(value);
				if (iaIndex.getElement(0) != pos) {
					throw new Exception("Duplicated Item");
				}
			}

			// Unlink old key and value
			IntArray iaIndex;
			// The old key and value are unlinked before the new ones are linked, which also covers
			// rewriting a slot with its own key.
			SequenceItem item = (SequenceItem) m_data.get(pos);

			// Unlink from key
			iaIndex = (IntArray) m_key.get(item.key);
			iaIndex.orderedRemove(pos);
			if (iaIndex.getSize() == 0) {
				m_key.remove(item.key);
			} else {
				m_key.put(item.key, iaIndex);
			}

			// Unlink from value
			iaIndex = (IntArray) m_value.get(item.value);
			iaIndex.orderedRemove(pos);
			if (iaIndex.getSize() == 0) {
				m_value.remove(item.value);
			} else {
				m_value.put(item.value, iaIndex);
			}

			// Replace data
			item = new SequenceItem(pos, key, value);
			m_data.setElementAt(item, pos);

			// Link key to new pos
			iaIndex = (IntArray) m_key.get(key);
			if (null == iaIndex) {
				iaIndex = new IntArray(true);
			}
			iaIndex.orderedInsert(pos);
			m_key.put(key, iaIndex);

			// Link value to new pos
			iaIndex = (IntArray) m_value.get(value);
			if (null == iaIndex) {
				iaIndex = new IntArray(true);
			}
			iaIndex.orderedInsert(pos);
			m_value.put(value, iaIndex);
		}
	}

	public void set(int pos, Object value) throws Exception {
		set(pos, value, value);
	}

	/**
	 * Replaces every entry with this key by one pair appended at the end, so the position is not
	 * kept: keys a,b with set(a, x) become b,a.
	 */
	public void set(Object key, Object value) throws Exception {
		removeKey(key);
		add(key, value);
	}

	public int[] indexOfKey(Object key) {
		IntArray iaIndex = (IntArray) m_key.get(key);
		// Returns null rather than an empty array for an unknown key.
		return (iaIndex == null ? null : iaIndex.toArray());
	}

	public int[] indexOfValue(Object value) {
		IntArray iaIndex = (IntArray) m_value.get(value);
		return (iaIndex == null ? null : iaIndex.toArray());
	}

	public int getCount() {
		return m_data.size();
	}

	public boolean contains(Object value, Collator col) {
		Enumeration enm = m_value.keys();
		while (enm.hasMoreElements()) {
			Object eval = enm.nextElement();
			// This is a linear scan over the distinct values. Collator.compare(Object, Object)
			// casts both arguments to String, so non-String values throw ClassCastException.
			if (col.compare(eval, value) == 0) {
				return true;
			}
		}
		return false;
	}

	public boolean containsKey(Object key) {
		// A map entry is removed once its list empties, so a non-null list means the key occurs at
		// least once.
		return m_key.get(key) != null;
	}

	public boolean containsValue(Object value) {
		return m_value.get(value) != null;
	}

	/**
	 * Replaces all state and rebuilds the indexes through add; the source's unique flags are taken
	 * first so that add enforces them.
	 */
	public void clone(ISequence seq) throws Exception {
		m_uniqueKey = seq.isUniqueKey();
		m_uniqueValue = seq.isUniqueValue();
		m_key = new Hashtable();
		m_value = new Hashtable();
		m_data = new Vector();
		for (int i = 0; i < seq.getCount(); i++) {
			Object key = seq.getKeyAt(i);
			Object val = seq.getValueAt(i);
			add(key, val);
		}
	}

	public ISequence distinctValues() throws Exception {
		// Keeps the first occurrence of each value by way of the pruning constructor.
		return new GenericSequence(m_uniqueKey, true, this);
	}

	public ISequence distinctKeys() throws Exception {
		return new GenericSequence(true, m_uniqueValue, this);
	}

	public ISequence reverse() throws Exception {
		GenericSequence seq = new GenericSequence(m_uniqueKey, m_uniqueValue);

		// Reads the items back to front into a fresh sequence with the same flags, so positions
		// are renumbered from 0.
		for (int i = getCount() - 1; i >= 0; i--) {
			SequenceItem item = (SequenceItem) m_data.get(i);
			seq.add(item.key, item.value);
		}

		return seq;
	}

	public ISequence union(ISequence seq) throws Exception {
		if (m_uniqueKey != seq.isUniqueKey()
				|| m_uniqueValue != seq.isUniqueValue()) {
			throw new Exception(
					"Unable to union sequences with different unique key/value characters");
		}

		GenericSequence gs = new GenericSequence(this);

		for (int i = 0; i < seq.getCount(); i++) {
			Object key = seq.getKeyAt(i);
			Object val = seq.getValueAt(i);
			// Items of seq are appended in seq's order unless the key is taken in unique-key mode,
			// or the value is taken in unique-value mode. They are also skipped when the key and
			// the value each already occur, checked on their own.
			if (m_uniqueKey && gs.containsKey(key)) {
				continue;
			}
			if (m_uniqueValue && gs.containsValue(val)) {
				continue;
			}
			if (gs.containsKey(key) && gs.containsValue(val)) {
				continue;
			}
			gs.add(key, val);
		}

		return gs;
	}

	public ISequence concat(ISequence seq) throws Exception {
		if (m_uniqueKey != seq.isUniqueKey()
				|| m_uniqueValue != seq.isUniqueValue()) {
			throw new Exception(
					"Unable to concatenate sequences with different unique key/value characters");
		}

		GenericSequence gs = new GenericSequence(this);

		for (int i = 0; i < seq.getCount(); i++) {
			Object key = seq.getKeyAt(i);
			Object val = seq.getValueAt(i);
			// Nothing is filtered here: in a unique mode a repeated key or value makes add throw,
			// and no result is returned.
			gs.add(key, val);
		}

		return gs;
	}

	public ISequence intersect(ISequence seq) throws Exception {
		if (m_uniqueKey != seq.isUniqueKey()
				|| m_uniqueValue != seq.isUniqueValue()) {
			throw new Exception(
					"Unable to intersect sequences with different unique key/value characters");
		}

		GenericSequence gs = new GenericSequence(m_uniqueKey, m_uniqueValue);

		for (int i = 0; i < seq.getCount(); i++) {
			Object key = seq.getKeyAt(i);
			Object val = seq.getValueAt(i);
			// Keeps seq's items, in seq's order, whose key and value each occur somewhere in this
			// sequence.
			if (!containsKey(key) || !containsValue(val)) {
				continue;
			}

			gs.add(key, val);
		}

		return gs;
	}

	public ISequence except(ISequence seq) throws Exception {
		GenericSequence gs = new GenericSequence(this);

		// Walks the copy backwards so that removeAt shifts only positions already visited. An item
		// is removed when both its key and its value occur in seq. Unlike union and intersect, the
		// unique flags are not compared here.
		for (int i = gs.getCount() - 1; i >= 0; i--) {
			Object key = gs.getKeyAt(i);
			Object val = gs.getValueAt(i);
			if (!seq.containsKey(key) || !seq.containsValue(val)) {
				continue;
			}

			gs.removeAt(i);
		}

		return gs;
	}

	private void checkBounds(int pos) throws ArrayIndexOutOfBoundsException {
		// Accepts 0 through size inclusive; size is the append position that insert uses.
		if (!(pos < 0 || pos > m_data.size())) {
			return;
		}

		throw new ArrayIndexOutOfBoundsException("Index " + pos
				+ " is out of bounds (array size: " + m_data.size() + ")");
	}

	/**
	 * Uses the same messages as set, and nothing is changed before this check runs.
	 */
	private void checkForUniqueness(Object key, Object value) throws Exception {
		if (m_uniqueKey && m_key.containsKey(key)) {
			throw new Exception("Duplicated Key");
		}

		if (m_uniqueValue && m_value.containsKey(value)) {
			throw new Exception("Duplicated Item");
		}
	}

}
