/*
 * Serves one web page whose action is chosen by the "cmd" request argument. "updatestat" parses
 * "ts" as epoch milliseconds and stores it in the shared OCrawlerMonitor under "crawler".
 * "checkstat" compares each stored time with now and hands the names of crawlers idle too long to
 * notifyCrawlerDown. Any other or absent cmd writes an HTML page with the stats table. Every
 * branch that completes returns HTTP 200, but only the last one writes a body.
 */
package com.welrovex.tests;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OCrawlerMonitorPage extends OPage {

    protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception{
        Hashtable args = broker.getRequestArgs();
        String crawler = (String)args.get("crawler");
        String ts = (String)args.get("ts");
        String cmd = (String)args.get("cmd");
        Date d;
        if("updatestat".equals(cmd)){
            // A missing or non-numeric ts makes Long.parseLong throw NumberFormatException, which
            // leaves outputReply before anything is stored.
            long timestamp = Long.parseLong(ts);
            d = new Date(timestamp);
            OCrawlerMonitor.getInstance().setActiveTime(crawler, d);
        }else if("checkstat".equals(cmd)){
            long now = System.currentTimeMillis();
            String key;
            Vector inactive_crawlers = new Vector();
            Enumeration crawlers = OCrawlerMonitor.getInstance().getCrawlers();
            while(crawlers.hasMoreElements()){
                key = (String)crawlers.nextElement();
                d = OCrawlerMonitor.getInstance().getLastActiveTime(key);
                // Example: a crawler last seen at 1,000,000 ms and checked at 1,700,000 ms has
                // diff 700,000, which is above 600,000, so it is listed; a diff of exactly 600,000
                // is not.
                long diff = now - d.getTime();
                //inactive for more than 10 minutes
                if(diff > 10*60*1000){
                    inactive_crawlers.add(key);
                }
            }
            // notifyCrawlerDown is called at most once per check, with every idle name together,
            // and not at all when none is idle.
            if(!inactive_crawlers.isEmpty()){
                notifyCrawlerDown(inactive_crawlers);
            }
        }else{
            // The writer is flushed but not closed, leaving the reply stream to the caller; it
            // encodes with the platform default charset.
            OutputStreamWriter writer = new OutputStreamWriter(reply);
            writer.write("<html><body>");
            writer.write("<div>");
            writer.write("<h2>Crawler Stats</h2>");
            writer.write(OCrawlerMonitor.getInstance().reportStats());
            writer.write("</div>");
            // The server's current time in milliseconds is written as bare digits after the table.
            writer.write(System.currentTimeMillis()+"");
            writer.write("</body></html>");
            writer.flush();
        }//end if(...)
        return HttpURLConnection.HTTP_OK;
    }

    public void notifyCrawlerDown(Vector crawlers){
    }
}
