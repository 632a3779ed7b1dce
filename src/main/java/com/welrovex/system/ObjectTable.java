package com.welrovex.system;

// @StartHeader
/******************************************************************************
 Class declaration
******************************************************************************/
public class ObjectTable
// @EndHeader
{

// @StartMembers
	IntArray m_Index = new IntArray();	// needed just for INT keys

	/**
	 * m_Objects[i] holds the object for key m_Index[i]; keys stay ascending, and both arrays grow
	 * together, counted by m_EntryCount.
	 */
	ObjectArray m_Objects = new ObjectArray();
	
	int m_EntryCount;
// @EndMembers

// @StartMethods
public void addObject(int key, Object obj)
			throws Exception
{
	// perform dichotomic search first
	int offset = 0;

	int start,end;
	start = 0;
	end = m_EntryCount;
	int i = 0;
	while (start < end) {
		i = (start + end) / 2;
		int entry_key = m_Index.getElement(i);
		if (entry_key == key) {
			m_Objects.setElement(i, obj);
			return;
		} else if (entry_key > key) {
			end = i;
		} else if (entry_key < key) {
			start = i + 1;
			i = start;
		}
	}
	
	// key not found, insert
	// find insertion point
	while (i > start) {
		if (m_Index.getElement(i) > key) i--;
	}
	// insert there
	m_Objects.insert(i, obj);
	m_Index.insert(i, key);
	m_EntryCount++;
}

public Object getObject(int key)
{
  // perform dichotomic search first
  int offset = 0;
  int start,end;
  start = 0;
  end = m_EntryCount;
  int i = 0;
  while (start < end) {
    i = (start + end) / 2;
	int entry_key = m_Index.getElement(i);
    if (entry_key == key) return m_Objects.getElement(i);
    else if (entry_key > key) end = i;
    else if (entry_key < key) { start = i + 1; i = start; }
  }
	return null;
}

public int getEntryCount() {
	return m_EntryCount;
}

public int[] getKeys() {
	return m_Index.getHolder();
}


/**
 * Only the first getEntryCount() entries of the backing array are valid.
 */
public Object[] getObjects() {
	return m_Objects.getHolder() ;
}
// @EndMethods
// @StartHeader
}
// @EndHeader
// @Temp @Cut
