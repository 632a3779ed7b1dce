/*
 * Builds a fixed, ordered table of 66 book entries and serves them by position. Each entry holds a
 * display name, a three-character code and a count. The constructor fills the list once, so an
 * entry's index is its place in the sequence, from 0 for the first to 65 for the last. Callers
 * take single entries with getBook or contiguous runs with getBooks.
 */
package com.rentera.bible;

import java.util.ArrayList;
import java.util.List;

public class OBible
{
	/**
	 * List position is the index that getBook and getBooks use; the trailing number comments mark
	 * every tenth index.
	 */
	ArrayList<OBibleBook> m_Books;
	
	public OBible()
	{
		// The order of the add calls fixes every index, so inserting or moving a line shifts the
		// positions that index-based callers rely on. The crawler uses the last argument as the
		// highest page number to fetch for that entry.
		m_Books = new ArrayList<OBibleBook>();
		m_Books.add(new OBibleBook("Genesis", "GEN", 50)); // 0
		m_Books.add(new OBibleBook("Exodus", "EXO", 40));
		m_Books.add(new OBibleBook("Leviticus", "LEV", 27));
		m_Books.add(new OBibleBook("Numbers", "NUM", 36));
		m_Books.add(new OBibleBook("Deuteronomy", "DEU", 34));
		m_Books.add(new OBibleBook("Joshua", "JOS", 24));
		m_Books.add(new OBibleBook("Judges", "JDG", 21));
		m_Books.add(new OBibleBook("Ruth", "RUT", 4));
		m_Books.add(new OBibleBook("1 Samuel", "1SA", 31));
		m_Books.add(new OBibleBook("2 Samuel", "2SA", 24));
		m_Books.add(new OBibleBook("1 Kings", "1KI", 22));  // 10
		m_Books.add(new OBibleBook("2 Kings", "2KI", 25));
		m_Books.add(new OBibleBook("1 Chronicles", "1CH", 29));
		m_Books.add(new OBibleBook("2 Chronicles", "2CH", 36));
		m_Books.add(new OBibleBook("Ezra", "EZR", 10));
		m_Books.add(new OBibleBook("Nehemiah", "NEH", 13));
		m_Books.add(new OBibleBook("Esther", "EST", 10));
		m_Books.add(new OBibleBook("Job", "JOB", 42));
		m_Books.add(new OBibleBook("Psalm", "PSA", 150));
		m_Books.add(new OBibleBook("Proverbs", "PRO", 31));
		m_Books.add(new OBibleBook("Ecclesiastes", "ECC", 12));  // 20
		m_Books.add(new OBibleBook("Song of Songs", "SOS", 8));
		m_Books.add(new OBibleBook("Isaiah", "ISA", 66));
		m_Books.add(new OBibleBook("Jeremiah", "JER", 52));
		m_Books.add(new OBibleBook("Lamentations", "LAM", 5));
		m_Books.add(new OBibleBook("Ezekiel", "EZE", 48));
		m_Books.add(new OBibleBook("Daniel", "DAN", 12));
		m_Books.add(new OBibleBook("Hosea", "HOS", 14));
		m_Books.add(new OBibleBook("Joel", "JOE", 3));
		m_Books.add(new OBibleBook("Amos", "AMO", 9));
		m_Books.add(new OBibleBook("Obadiah", "OBA", 1));  // 30
		m_Books.add(new OBibleBook("Jonah", "JON", 4));
		m_Books.add(new OBibleBook("Micah", "MIC", 7));
		m_Books.add(new OBibleBook("Nahum", "NAH", 3));
		m_Books.add(new OBibleBook("Habakkuk", "HAB", 3));
		m_Books.add(new OBibleBook("Zephaniah", "ZEP", 3));
		m_Books.add(new OBibleBook("Haggai", "HAG", 2));
		m_Books.add(new OBibleBook("Zechariah", "ZEC", 14));
		m_Books.add(new OBibleBook("Malachi", "MAL", 4));
		m_Books.add(new OBibleBook("Matthew", "MAT", 28));
		m_Books.add(new OBibleBook("Mark", "MAR", 16));  // 40
		m_Books.add(new OBibleBook("Luke", "LUK", 24));
		m_Books.add(new OBibleBook("John", "JOH", 21));
		m_Books.add(new OBibleBook("Acts", "ACT", 28));
		m_Books.add(new OBibleBook("Romans", "ROM", 16));
		m_Books.add(new OBibleBook("1 Corinthians", "1CO", 16));
		m_Books.add(new OBibleBook("2 Corinthians", "2CO", 13));
		m_Books.add(new OBibleBook("Galatians", "GAL", 6));
		m_Books.add(new OBibleBook("Ephesians", "EPH", 6));
		m_Books.add(new OBibleBook("Philippians", "PHP", 4));
		m_Books.add(new OBibleBook("Colossians", "COL", 4));  // 50
		m_Books.add(new OBibleBook("1 Thessalonians", "1TH", 5));
		m_Books.add(new OBibleBook("2 Thessalonians", "2TH", 3));
		m_Books.add(new OBibleBook("1 Timothy", "1TI", 6));
		m_Books.add(new OBibleBook("2 Timothy", "2TI", 4));
		m_Books.add(new OBibleBook("Titus", "TIT", 3));
		m_Books.add(new OBibleBook("Philemon", "PHM", 1));
		m_Books.add(new OBibleBook("Hebrews", "HEB", 13));
		m_Books.add(new OBibleBook("James", "JAM", 5));
		m_Books.add(new OBibleBook("1 Peter", "1PE", 5));
		m_Books.add(new OBibleBook("2 Peter", "2PE", 3));  // 60
		m_Books.add(new OBibleBook("1 John", "1JO", 5));
		m_Books.add(new OBibleBook("2 John", "2JO", 1));
		m_Books.add(new OBibleBook("3 John", "3JO", 1));
		m_Books.add(new OBibleBook("Jude", "JDE", 1));
		m_Books.add(new OBibleBook("Revelation", "REV", 22));
	}
	
	/**
	 * Returns the entry at zero-based index i; an index outside 0 to 65 makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public OBibleBook getBook(int i)
	{
		return m_Books.get(i);
	}
	
	/**
	 * Returns entries from start inclusive to end exclusive, so getBooks(10, 39) gives the 29
	 * entries at indices 10 through 38. The result is a subList view over m_Books rather than a
	 * copy, and out-of-range or reversed bounds throw.
	 */
	public List<OBibleBook> getBooks(int start, int end)
	{
		return m_Books.subList(start, end);
	}

}
