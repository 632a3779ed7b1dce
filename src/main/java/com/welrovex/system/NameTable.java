package com.welrovex.system;

/**
 * Interns names. Text is appended to m_Buffer, and m_Index holds ENTRY_SIZE ints per entry, sorted
 * by hash key so lookups can binary search. Entries with equal hashes are told apart by length and
 * text.
 */
public class NameTable
{
	public static final int ENTRY_SIZE = 4;

	public static final int ENTRY_HASHKEY = 0; //hash key / type id
	public static final int ENTRY_BEGIN = 1; //starting position the text buffer
	public static final int ENTRY_LEN = 2; //len of the text
	public static final int ENTRY_ID = 3; //entry id

	CharBuffer m_Buffer;
	IntArray m_Index;

	/**
	 * This is a shared scratch entry. getEntry returns it, so the next lookup or insert overwrites
	 * it.
	 */
	int[] m_Entry;
	int m_EntryCount;

	//used to store string-wrappers for System.String's
	CharBufferWrappedString m_WrappedString;

	public int m_FirstCustomID = 0;

	public NameTable()
	{
		//m_Buffer Strings
		//m_Index = { int hashkey, int begin, int len, int id }
		m_Buffer = new CharBufferBaseImpl();
		m_Index = new IntArray();

		m_Entry = new int[ENTRY_SIZE];

		m_WrappedString = new CharBufferWrappedString();
	}

	public void setFirstCustomID(int id) { m_FirstCustomID = id; }

	/** Adds a name to the table matching by hash and string values.  If
		already in the table, the associated content ID is returned.
	 */
	public int addName(String name)
		throws Exception
	{
		// slow

		m_WrappedString.setString(name);

		// The default id is the entry count plus m_FirstCustomID. For example, 3 entries with a
		// first custom id of 100 give 103.
		return addName(name, m_EntryCount + m_FirstCustomID);
	}

	public int addName(String name, int entry_id)
		throws Exception
	{
		// slow, better off with no overloaded Strings

		m_WrappedString.setString(name);

		int name_len = name.length();

		int hashkey = m_WrappedString.computeHash(0, name_len);

		return addNameANY(hashkey, m_WrappedString, 0, name_len, entry_id);
	}

	public int addName(CharBuffer name_buffer, int name_begin, int name_len)
		throws Exception
	{
		return addName(name_buffer, name_begin, name_len, m_EntryCount + m_FirstCustomID);
	}

	public int addName(CharBuffer name_buffer, int name_begin, int name_len, int entry_id)
		throws Exception
	{
		int hashkey = name_buffer.computeHash(name_begin, name_len);

		return addNameANY(hashkey, name_buffer, name_begin, name_len, entry_id);
	}

	public int addName(int hashkey, CharBuffer name_buffer, int name_begin, int name_len)
		throws Exception
	{
		return addNameANY(hashkey, name_buffer, name_begin, name_len, m_EntryCount + m_FirstCustomID);
	}

	public int addName(int hashkey, CharBuffer name_buffer, int name_begin, int name_len, int entry_id)
		throws Exception
	{
		return addNameANY(hashkey, name_buffer, name_begin, name_len, entry_id);
	}

	public int addNameANY(Object name_buffer, int name_begin, int name_len)
		throws Exception
	{
		return addNameANY(name_buffer, name_begin, name_len,
			m_EntryCount + m_FirstCustomID);
	}

	public int addNameANY(Object name_buffer, int name_begin, int name_len, int entry_id)
		throws Exception
	{
		int hashkey;

		if (name_buffer instanceof CharBuffer)
		{
			hashkey = ((CharBuffer) name_buffer).computeHash(name_begin, name_len);
		}
		else//assume char[]
		{
			hashkey = CharArray.computeHash((char[])name_buffer, name_begin, name_len);
		}

		return addNameANY(hashkey, name_buffer, name_begin, name_len, entry_id);
	}

	//if entity is already in the name table, then the ID is returned

	private int addNameANY(int hashkey, Object name_buffer, int name_begin,
		int name_len, int entry_id)
		throws Exception
	{
		int entry_hashkey;
		int end = m_EntryCount;

		// If the search ends without a hit, start equals end at the first entry with a larger
		// hash, which is the sorted insertion point.
		int index_pos, start=0, i=0;

		//binary search
		for(; start<end;)
		{
			i=(start+end)/2; //floor average
			index_pos= i*ENTRY_SIZE;

			entry_hashkey = m_Index.getElement(index_pos);

			// On a hash hit, step back to the start of the run of equal hashes, then compare
			// length and text for each. If none match, i ends just past the run, which keeps the
			// order when inserting.
			if (entry_hashkey == hashkey)
			{
				//move i to the first element with matching hash
				for (; i>0 && m_Index.getElement((i-1)*ENTRY_SIZE) == entry_hashkey; i--);

				//loop through elements with the matching hash
				for(; i<end; i++)
				{
					m_Index.copyTo(i*ENTRY_SIZE, m_Entry, 0, ENTRY_SIZE);

					if(m_Entry[ENTRY_HASHKEY] == entry_hashkey) //could still match on length
					{
						if(m_Entry[ENTRY_LEN]==name_len) //could still match on buffer
						{
							if(m_Buffer.matchANY(m_Entry[ENTRY_BEGIN], name_buffer, name_begin,name_len))
							{
								return m_Entry[ENTRY_ID]; //already in the index
							}
						}
					}
					else { break; } //quit once hashkeys differ
				} //for

				//match not found, i now points to the first entry
				//with the matching hash or greater

				return insertEntry(name_buffer, name_begin, name_len, hashkey, i*ENTRY_SIZE, entry_id);
			}
			else if(entry_hashkey>hashkey) { end = i; }
			else if(entry_hashkey<hashkey) { start=i+1;  i=start; } //move up
		}

		// match not found, i now points to the first entry
		// with the matching hash or greater

		//i= first hashkey element before < i+1
		for (; i>start && m_Index.getElement(i*ENTRY_SIZE) > hashkey; i--);

		// i is now first hashey < hashkey & where insertion should occur

		return insertEntry(name_buffer, name_begin, name_len, hashkey, i*ENTRY_SIZE, entry_id);
	}

	/** Retrieves the string associated with the entry ID.
	 */
	public String getName(int id)
	{
		int[] entry = getEntry(id);

		// An unknown id gives null. The text is copied out of m_Buffer.
		if (entry == null) { return null; }

		int begin = entry[ENTRY_BEGIN];
		int len = entry[ENTRY_LEN];

		char[] buf = new char[len];

		m_Buffer.copy(begin, buf, 0, len);

		return new String(buf, 0, len);
	}

	public CharBuffer getBuffer() { return m_Buffer; }

	/** Retreives the entry from the table by entry id.  Returns the name
		table's internal entry, or null if the entry was not found.  The
		returned entry is only valid until the table is modified, and should
		be left unchanged.  Use ENTRY_HASHKEY, ENTRY_LEN, etc., for reference.
	 */
	public int[] getEntry(int entry_id)
	{
		// This is a linear scan, because the index is sorted by hash, not by id. With duplicate
		// ids, the first in hash order wins.
		for(int i=0; i<m_EntryCount; i++)
		{
			int id = m_Index.getElement(i*ENTRY_SIZE+ENTRY_ID);

			if(entry_id==id)
			{
				m_Index.copyTo(i*ENTRY_SIZE, m_Entry, 0, ENTRY_SIZE);
				return m_Entry;
			}
		}
		return null; //entry not found
	}

	private int insertEntry(Object name_buffer, int name_begin, int name_len,
		int hashkey,int index_pos, int entry_id)
		throws Exception
	{
		//string stored in m_Buffer
		int append_pos = m_Buffer.getSize();
		// Text is only ever appended, so the begin values of earlier entries stay valid. Ids are
		// not index positions, so shifting the index keeps them valid.
		m_Buffer.appendANY(name_buffer, name_begin, name_len);

		//set entry for index
		m_Entry[ENTRY_HASHKEY] = hashkey;
		m_Entry[ENTRY_BEGIN] = append_pos;
		m_Entry[ENTRY_LEN] = name_len;
		m_Entry[ENTRY_ID] = entry_id;

		// index_pos counts ints, not entries: entry i starts at i*ENTRY_SIZE.
		m_Index.insert(index_pos, m_Entry, 0, ENTRY_SIZE);
		m_EntryCount++;

		return m_Entry[ENTRY_ID];
	}
}
