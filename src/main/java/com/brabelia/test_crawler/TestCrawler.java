/*
 * Declares a site crawl method that takes a URL and does nothing.
 */
package com.brabelia.test_crawler;

public class TestCrawler {

  public void testCrawlSite(String url) throws Exception {
  }
}
