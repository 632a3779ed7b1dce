/*
 * Holds one book's display name, short code and count as public mutable fields.
 */
package com.rentera.bible;

public class OBibleBook
{
	public String m_BookName;
	public String m_BookCode;
	public int m_VerseCount;
	
	public OBibleBook(String bookname, String bookcode, int versecount)
	{
		m_BookName = bookname;
		m_BookCode = bookcode;
		m_VerseCount = versecount;
	}
}
