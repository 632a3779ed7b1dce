/*
 * Connects to a POP3 server on port 110, logs in with USER and PASS, reads the message count from
 * STAT, sends RETR for message 1 when there is one, then sends QUIT; every reply line read is
 * printed.
 */
package com.welrovex.smtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class POP3Client
{
	public POP3Client()
	{
	}
	
	/**
	 * Runs getMailCount once against fixed host and account values, printing any exception.
	 */
	public static void main( String[] args )
	{
		try {
			String host = "mail.mailhost.example"; 			
			String username = "mailtest@mailhost.example";
			String password = "PASSWORD_PLACEHOLDER";
			POP3Client client = new POP3Client();
			client.getMailCount( host, username, password );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	public int getMailCount( String host, String username, String password ) throws Exception
	{
	    Socket socket = new Socket();
	    socket.connect( new InetSocketAddress(host, 110) );

	    InputStream is = socket.getInputStream();
	    OutputStream ostream = socket.getOutputStream();
	    PrintStream os = new PrintStream( ostream );

	    String status = readLine( is );       
	    System.out.println( status );
	    
	    writeLine( os, "USER " + username );
	    status = readLine( is );
	    System.out.println( status );

	    writeLine( os, "PASS " + password );
	    status = readLine( is );
	    System.out.println( status );
	    
	    writeLine( os, "STAT" );
	    status = readLine( is );
	    System.out.println( status );
	    
	    int count = 0;
	    // Only the STAT reply is parsed: "+OK 3 1200" splits on spaces, and the second token, 3,
	    // becomes the count.
	    if ( status.startsWith( "+OK" ) )
	    {
	    	String[] tokens = status.split( " " );
	    	count = Integer.parseInt( tokens[1] ); 
	    	System.out.println( "count=" + count );	    	
	    }
	    
	    if ( count > 0 )
	    {
		    writeLine( os, "RETR " + "1" );
		    status = readLine( is );
		    System.out.println( status );	    	
	    }
	    
	    writeLine( os, "QUIT" );  
	    status = readLine( is );
	    System.out.println( status );

	    os.close();
	    is.close();
	    socket.close();
		
		return 0;
	}

	/**
	 * Reads byte by byte through '\n', so a returned line keeps its CRLF; null means the stream
	 * ended before any byte arrived.
	 */
	private String readLine( InputStream is ) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		while( true )
		{
			int c = is.read();
			if ( c == -1 ) break;
			sb.append( (char)c );
			if ( c == '\n' ) 
			{
				break;
			}			
		}
		
		if ( sb.length() == 0 ) 
		{
			return null;
		}
	
		return sb.toString();
	}

	/**
	 * Appends CRLF and flushes so the command reaches the server before its reply is awaited;
	 * getBytes uses the platform default charset.
	 */
	private void writeLine( OutputStream os, String s ) throws IOException
	{
		String line = s + "\r\n";
		byte[] data = line.getBytes();
		os.write( data );
		os.flush();
	}

	private void writeData( OutputStream os, byte[] b ) throws IOException
	{
		os.write( b );
	}
}
