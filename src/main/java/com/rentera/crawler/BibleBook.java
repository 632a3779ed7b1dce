/*
 * Holds one crawl target: a percent-encoded URL name, a file code and a page count.
 */
package com.rentera.crawler;

class BibleBook
{
	public String m_BookURLCode;
	public String m_BookCode;
	public int m_VerseCount;
	
	public BibleBook(String bookurlcode, String bookcode, int versecount)
	{
		m_BookCode = bookcode;
		m_BookURLCode = bookurlcode;
		m_VerseCount = versecount;
	}
}
