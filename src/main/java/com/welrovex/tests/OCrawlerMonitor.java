/*
 * Keeps one shared table from crawler name to the last time that crawler reported activity, and
 * renders it as an HTML fragment. getInstance lazily creates the shared instance. setActiveTime
 * overwrites any earlier time for the same name, and getLastActiveTime reads it back. getCrawlers
 * and reportStats both walk the table's keys, the latter building one "name -- date<br>" line per
 * crawler. Hashtable rejects null keys and values, so setActiveTime with a null name or date
 * throws NullPointerException.
 */
package com.welrovex.tests;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OCrawlerMonitor {
    static OCrawlerMonitor g_Instance;
    Hashtable m_CrawlerLastActiveTimes;

    /**
     * After the first call every caller gets the same instance, so all readers and writers share
     * one table.
     */
    static public OCrawlerMonitor getInstance(){
        if(g_Instance==null){
            g_Instance = new OCrawlerMonitor();
        }
        return g_Instance;
    }

    /**
     * Package-private, so only code in this package can build a separate table; it starts empty.
     */
    OCrawlerMonitor(){
        m_CrawlerLastActiveTimes = new Hashtable();
    }

    public Date getLastActiveTime(String crawler) throws Exception{
        return (Date)m_CrawlerLastActiveTimes.get(crawler);
    }

    public void setActiveTime(String crawler, Date active_time) throws Exception{
        m_CrawlerLastActiveTimes.put(crawler, active_time);
    }

    public Enumeration getCrawlers(){
        return m_CrawlerLastActiveTimes.keys();
    }

    /**
     * Lines come in Hashtable key order, not insertion or time order, and an empty table yields
     * "". Names are escaped, while each Date is appended through its toString.
     */
    public String reportStats(){
        StringBuffer sb = new StringBuffer();
        Date d;
        String crawler;
        Enumeration crawlers = m_CrawlerLastActiveTimes.keys();
        while(crawlers.hasMoreElements()){
            crawler = (String)crawlers.nextElement();
            d = (Date)m_CrawlerLastActiveTimes.get(crawler);
            sb.append(escapeHtml(crawler));
            sb.append(" -- ");
            sb.append(d);
            sb.append("<br>");
        }
        return sb.toString();
    }

    /**
     * Escapes the five HTML-significant characters so a name shows as text, e.g. "a<b" becomes
     * "a&lt;b".
     */
    private static String escapeHtml(String s){
        if(s==null){
            return "null";
        }
        StringBuffer out = new StringBuffer(s.length());
        for(int i=0; i<s.length(); i++){
            char c = s.charAt(i);
            switch(c){
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
