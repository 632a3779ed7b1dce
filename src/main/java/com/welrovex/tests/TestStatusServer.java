/*
 * Exercises a status server on localhost. main posts a NotifyPowerStatus element with
 * Power="false" to a URL ending in the current timestamp, then fetches the stored "power" status
 * with WebClient.getRequest and prints it. postRequest sends a POST with fixed browser-style
 * headers and reads the whole reply body, using Content-Length when it is known and reading to end
 * of stream otherwise. The body is read and dropped, not returned.
 */
package com.welrovex.tests;

import com.welrovex.system.WebClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TestStatusServer {
    public static void main(String[] args){
        try{
            String status_server = "localhost";
            // One timestamp goes into both the URL and the Timestamp attribute, so the two match.
            long timestamp = System.currentTimeMillis();
            String szurl = "http://"+status_server+"/~0.0.0/webhost/com.welrovex.status.OStatusServerPage/power/NotifyPowerStatus_"+timestamp;
            String content = "<NotifyPowerStatus SpotID=\"1\" Power=\"false\" Timestamp=\""+timestamp+"\"/>";
            postRequest(szurl, content.getBytes());

            String getstatus_url = "http://"+status_server+"/~0.0.0/webhost/com.welrovex.status.OStatusServerPage?op=get&dbpath=power";
            byte[] reply = WebClient.getRequest(getstatus_url);
            String szreply = new String(reply);
            System.out.println(szreply);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void postRequest(String szurl, byte[] content) throws Exception{
        byte[] buf = new byte[4096];
        int read;
        int len;
        byte[] ibuf;
        URL url = new URL(szurl);
        HttpURLConnection http_connection = (HttpURLConnection)url.openConnection();
        http_connection.setRequestMethod("POST");
        http_connection.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*");
        http_connection.setRequestProperty("Accept-Language", "en-us");
        http_connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
        http_connection.setRequestProperty("Host", url.getHost());

        // setDoOutput(true) must come before getOutputStream, or HttpURLConnection throws
        // ProtocolException.
        http_connection.setDoOutput(true);
        OutputStream ostream = http_connection.getOutputStream();
        ostream.write(content);

        // Opening the input stream completes the request. For an HTTP error status it throws
        // IOException, which ends the method.
        InputStream istream = http_connection.getInputStream();
        // getContentLength returns -1 when the server sends no length, which falls to the
        // read-to-end branch.
        len = http_connection.getContentLength();
        if(len>0){
            buf = new byte[len];
            read = 0;
            // Example: with len 100, a first read of 60 leaves the next read asking for 40. A read
            // of 0 or -1 before len bytes arrive makes the method return at once.
            while(read<len){
                int delta = istream.read(buf, read, len-read);
                if(delta>0)
                    read += delta;
                else
                    return;
            }
            istream.close();
            istream = null;
            http_connection.disconnect();
            http_connection = null;
        }else{ //unknown length: read until end of stream
            ibuf = new byte[4096];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int nread = istream.read(ibuf,0,ibuf.length);
            // read returns -1 only at end of stream, so every chunk, including a final short one,
            // is copied before the loop stops.
            while (nread >= 0){
                bos.write(ibuf,0,nread);
                nread = istream.read(ibuf,0,ibuf.length);
            }
            bos.close();
            istream.close();
            istream = null;
            http_connection.disconnect();
            http_connection = null;
        }
    }
}
