/*
 * Sends blocking HTTP GET or POST requests and returns each whole response body as a byte array.
 * Each request method sets up its own connection, writes any body, then hands the connection to
 * one shared reader.
 */
package com.welrovex.system;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebClient
{
    static public byte[] getRequest(String szurl) throws Exception
    {
        URL url = new URL(szurl);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        
        connection.setRequestMethod("GET");

        // GET still declares a binary content type and enables output, though no body is written.
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        return(readReply(connection));
    }
    
    static private byte[] readReply(HttpURLConnection connection) throws Exception
    {
        int len = connection.getContentLength();
        InputStream input_stream = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] chunk_buf = new byte[8192];
        // With a known Content-Length the loop stops once that many bytes have arrived, asking for
        // at most the remainder; e.g. 20000 bytes with full reads arrive as 8192, 8192 and 3616.
        // With an unknown, negative length it reads until a read returns no bytes.
        while(len < 0 || reply.size() < len) {
            int want = chunk_buf.length;
            if(len >= 0)
                want = Math.min(want, len - reply.size());
            int chunk = input_stream.read(chunk_buf, 0, want);
            if(chunk > 0)
                reply.write(chunk_buf, 0, chunk);
            else
                break;
        }
        
        return(reply.toByteArray());
    }
    
    static public byte[] postForm(String szurl, String form) throws Exception
    {
    	// getBytes with no charset encodes the form in the platform's default charset.
    	byte[] request = form.getBytes();
    	return(postRequest(szurl, request, "application/x-www-form-urlencoded"));
    }
        
    static public byte[] postRequest(String szurl, byte[] request) throws Exception
    {
    	return(postRequest(szurl, request, "application/octet-stream"));
    }
    
    static public byte[] postRequest(String szurl, byte[] request, String content_type) throws Exception
    {
    	URL url = new URL(szurl);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        
        connection.setRequestMethod("POST");

        connection.setRequestProperty("Content-Length", Integer.toString(request.length));
        connection.setRequestProperty("Content-Type", content_type);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        // The request body is written and the stream closed before the reply is read.
        OutputStream output_stream = connection.getOutputStream();
        output_stream.write(request);
        output_stream.flush();
        output_stream.close();
        
        return(readReply(connection));
    }

    
}
