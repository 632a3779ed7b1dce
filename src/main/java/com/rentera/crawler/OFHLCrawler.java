/*
 * Crawls thirteen books chapter by chapter and saves one table per page to a local file. run fills
 * the book list on its first call and starts the first book, loadBook resets the per-book fields,
 * and crawlBook requests chapter 1. Each onPageLoaded call writes the page's second table, waits,
 * then requests the next chapter or moves to the next book.
 */
package com.rentera.crawler;

import java.util.ArrayList;

import javafx.application.Application;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class OFHLCrawler extends OCrawler {


	public static void main(String[] args) {
        // start up the window toolkit and call the OCrawler's start method
        Application.launch(args);
    }
	
	ArrayList<BibleBook> m_BibleBooks;
	int m_CurrentBookIndex = 0;
	int m_Count			   = 1;
	String m_FilePrefix	   = "";
	int m_VerseCount	   = 0;
	String m_BookName      = "";
	
	public OFHLCrawler()
	{
		m_BibleBooks = new ArrayList<BibleBook>();
	}
	
	public String getTitle()
	{
		return "FHL Crawler";
	}
	
	@Override
	public void run()
	{
		// The list is filled only when empty, so calling run again adds no duplicates; list order
		// sets the crawl order.
		if(m_BibleBooks.isEmpty())
		{
			m_BibleBooks.add(new BibleBook("%E6%9B%B8",  "JOS", 24));
			m_BibleBooks.add(new BibleBook("%E5%A3%AB",  "JDG", 21));
			m_BibleBooks.add(new BibleBook("%E5%BE%97",  "RUT", 4));
			m_BibleBooks.add(new BibleBook("%E6%92%92%E4%B8%8A","1SA", 31));
			m_BibleBooks.add(new BibleBook("%E6%92%92%E4%B8%8B","2SA", 24));
			m_BibleBooks.add(new BibleBook("%E7%8E%8B%E4%B8%8A","1KI", 22));
			m_BibleBooks.add(new BibleBook("%E7%8E%8B%E4%B8%8B","2KI", 25));
			m_BibleBooks.add(new BibleBook("%E4%BB%A3%E4%B8%8A","1CH", 29));
			m_BibleBooks.add(new BibleBook("%E4%BB%A3%E4%B8%8B","2CH", 36));
			m_BibleBooks.add(new BibleBook("%E6%8B%89",	 "EZR", 10));
			m_BibleBooks.add(new BibleBook("%E5%B0%BC",  "NEH", 13));
			m_BibleBooks.add(new BibleBook("%E6%96%AF",  "EST", 10));
			m_BibleBooks.add(new BibleBook("%E4%BC%AF",  "JOB", 42));
		}
    	loadBook(m_CurrentBookIndex);
    	m_CurrentBookIndex++;
	}
	
	private void loadBook(int i)
	{
		if(i < m_BibleBooks.size())
		{
			BibleBook book 	 = m_BibleBooks.get(i);
			m_FilePrefix	 = book.m_BookCode;
			m_BookName  	 = book.m_BookURLCode;
			m_VerseCount 	 = book.m_VerseCount;
			m_Count			 = 1;
			crawlBook();
		}
		else
		{
			System.out.println("Done crawling");
		}
	}
	
	public void crawlBook()
	{
		// m_Count goes in the chap parameter, so each request fetches one chapter of the current
		// book.
		String url = "https://bible.fhl.net/new/read.php?chineses=" + m_BookName + "&nodic=1&TABFLAG=1&strongflag=1&chap=" + m_Count;
        System.out.println("Loading " + url + "...");
        loadPage(url);
	}
	
	@Override
    public void onPageLoaded(Document doc) 
    {
		System.out.println("Page loaded");
		try
        {
			// The output name is the book code, an underscore and the chapter number, e.g.
			// JOB_42.html for the last page.
			String filepath = "E:\\dev\\thirdparty\\flhbible\\cuv\\" + m_FilePrefix + "_" + m_Count + ".html";
        	// NodeList.item is zero-based, so item(1) below is the second table in document order;
        	// with fewer than two tables it is null.
        	NodeList nodelist = doc.getElementsByTagName("table");
        	System.out.println("Nodes = " + nodelist.getLength());
        	// table 1 is verses and chapters
        	writeToFile(nodelist.item(1), filepath);
        	sleep(30, 60);
        	m_Count++;
			// After chapter 24 of JOS, m_Count becomes 25, so this test fails and loadBook moves
			// to JDG.
			if(m_Count <= m_VerseCount)
			{
				String url = "https://bible.fhl.net/new/read.php?chineses=" + m_BookName + "&nodic=1&TABFLAG=1&strongflag=1&chap=" + m_Count;
		        System.out.println("Loading " + url + "...");
		        loadPage(url);
			}
			else
			{
				System.out.println("Load next book");
				// The index is advanced only after loadBook returns, so loadBook reads the index
				// of the book it should load; past the last entry it only prints the done message.
				loadBook(m_CurrentBookIndex);
				m_CurrentBookIndex++;
			}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
}
