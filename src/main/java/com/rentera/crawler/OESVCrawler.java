/*
 * Crawls a fixed run of books page by page and saves the matching parts of each page to local
 * files. run takes the OBible entries at indices 10 to 38 and starts the first book, loadBook
 * resets the per-book fields, and crawlBook requests page 1. Each onPageLoaded call saves divs,
 * waits, then requests the next page or moves to the next book.
 */
package com.rentera.crawler;

import com.rentera.bible.OBible;
import com.rentera.bible.OBibleBook;

import java.util.List;

import javafx.application.Application;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OESVCrawler extends OCrawler {

	public static void main(String[] args) {
        // start up the window toolkit and call the OESVCrawler's start method
        Application.launch(args);
    }
	
	OBible m_Bible;
	List<OBibleBook> m_BibleBooks;
	/**
	 * Index of the next book to load; it is incremented after each loadBook call returns.
	 */
	int m_CurrentBookIndex = 0;
	int m_Count			   = 1;
	String m_FilePrefix	   = "";
	int m_VerseCount	   = 0;
	String m_BookName      = "";
	
	public String getTitle()
	{
		return "ESV Crawler";
	}
	
	public OESVCrawler()
	{
		m_Bible = new OBible();
	}
	
	@Override
	public void run()
	{
		// The run is taken only on the first call, so a later call keeps the same list and
		// continues from m_CurrentBookIndex.
		if(m_BibleBooks == null)
			m_BibleBooks = m_Bible.getBooks(10, 39);
    	loadBook(m_CurrentBookIndex);
    	m_CurrentBookIndex++;
	}
	
	private void loadBook(int i)
	{
		if(i < m_BibleBooks.size())
		{
			OBibleBook book = m_BibleBooks.get(i);
			m_BookName 		= book.m_BookName;
			// Spaces become %20 so the name fits the URL path; for example, 1 Kings page 3 yields
			// 1%20Kings%203.
			m_BookName		= m_BookName.replaceAll(" ", "%20");
			m_FilePrefix	= book.m_BookCode;
			m_VerseCount 	= book.m_VerseCount;
			m_Count			= 1;
			crawlBook();
		}
		else
		{
			System.out.println("Done crawling");
		}
	}
	
	public void crawlBook()
	{
		String url = "http://www.esvbible.org/column/language-tools/" + m_BookName + "%20" + m_Count + "/";
        System.out.println("Loading " + url + "...");
        loadPage(url);
	}
	
	@Override
    public void onPageLoaded(Document doc) 
    {
		System.out.println("Page loaded");
		try
        {
			// The output name is the code, an underscore and the page number, e.g. 1KI_3.html.
			String filepath = "C:\\example\\twowaybible\\thirdparty\\esv\\greek-reverse-interlinear\\" + m_FilePrefix + "_" + m_Count + ".html";
        	NodeList childNodes = doc.getDocumentElement().getElementsByTagName("div");
        	// Matches divs at any depth; each div whose class contains interlinear is written to
        	// the same page path, and a failed write is only printed, so later divs are still
        	// tried.
        	for(int i = 0; i < childNodes.getLength(); ++i)
        	{
        		Node node = childNodes.item(i);
        		if(node.hasAttributes())
        		{
        			Node clazzNode = node.getAttributes().getNamedItem("class");
        			if(clazzNode != null)
        			{
        				String clazzAttrib = clazzNode.getNodeValue();
        				if(clazzAttrib != null && clazzAttrib.contains("interlinear"))
        				{
        					try
        					{
        	        			writeToFile(node, filepath);
        	        		}
        	        		catch(Exception e)
        	        		{
        	        			e.printStackTrace();
        	        		}
        				}
        			}
        		}
        	}
        	sleep(15, 45);
        	m_Count++;
			// With a count of 1, page 1 is saved, m_Count becomes 2, and the next book is loaded
			// instead.
			if(m_Count <= m_VerseCount)
			{
				String url = "http://www.esvbible.org/column/language-tools/" + m_BookName + "%20" + m_Count + "/";
		        System.out.println("Loading " + url + "...");
		        loadPage(url);
			}
			else
			{
				System.out.println("Load next book");
				loadBook(m_CurrentBookIndex);
				m_CurrentBookIndex++;
			}
        }
        catch(Exception e)
        {
        	// An exception before the next request ends the chain, because no further page is
        	// asked for.
        	e.printStackTrace();
        }
    }
}
