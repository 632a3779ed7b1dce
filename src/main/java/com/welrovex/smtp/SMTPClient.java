/*
 * Delivers one message over a raw SMTP connection: greeting, HELO, MAIL FROM, one RCPT TO per
 * recipient, DATA, the dot-stuffed body and QUIT, with each step waiting for one reply line whose
 * code is printed.
 */
package com.welrovex.smtp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class SMTPClient
{
	/**
	 * Sends one message to host on port 25. Returns false for a 421 greeting or a refused sender;
	 * every other reply code is only printed, so the method then returns true.
	 */
	public boolean sendMessage( String sender, String host, ArrayList recipients, byte[] data ) throws IOException
	{
		// without a host, use the mail exchanger of the first recipient
		if ( host == null )
		{
			// An empty recipient list makes this get(0) throw IndexOutOfBoundsException.
			String recipient = (String)recipients.get( 0 );
			host = OMailSpoolManager.getMXRecordsForEmailAddress( recipient );
		}
		
		Socket socket = new Socket();
	    socket.connect( new InetSocketAddress( host, 25 ) );

	    InputStream is = socket.getInputStream();
	    OutputStream ostream = socket.getOutputStream();
	    PrintStream os = new PrintStream( ostream );

	    int status = readLine( is );
	    System.out.println( status );

	    if ( status == 421 ) // service not available
	    {
		    writeLine( os, "QUIT" );
		    os.close();
		    is.close();
		    socket.close();
		    return false;
	    }
	    
	    writeLine( os, "HELO mail.relay-host.example" );
	    status = readLine( is );
	    System.out.println( status );

	    String cmd = "MAIL FROM:" + ( sender.startsWith( "<" ) ? sender : "<" + sender + ">" );
	    writeLine( os, cmd );
	    status = readLine( is );
	    System.out.println( status );

	    // Integer division gives the reply class: 250 / 100 = 2 continues, while 550 / 100 = 5
	    // sends QUIT and returns false.
	    if ( status / 100 != 2 ) // sender refused
	    {
		    writeLine( os, "QUIT" );
		    os.close();
		    is.close();
		    socket.close();
		    return false;
	    }

	    int n = recipients.size();
	    for ( int i = 0; i < n; i++ )
	    {
	    	String recipient = (String)recipients.get( i );
		    writeLine( os, "RCPT TO:<" + recipient + ">" );
		    status = readLine( is );
		    System.out.println( status );
	    }
	    
	    writeLine( os, "DATA" );
	    status = readLine( is );
	    System.out.println( status );
	    
	    writeData( os, data );
	    // The empty line closes the body's last line, so together with the dot the stream ends in
	    // CRLF, '.', CRLF, which ends DATA.
	    writeLine( os, "" );
	    writeLine( os, "." );
	    status = readLine( is );
	    System.out.println( status );	    	
	    
	    writeLine( os, "QUIT" );  
	    status = readLine( is );
	    System.out.println( status );

	    os.close();
	    is.close();
	    socket.close();

	    return true;		    
	}

	/**
	 * Reads one line and returns the number in its first three characters, so "250 OK\r\n" gives
	 * 250, or -1 if the stream ended first; a shorter or non-numeric start throws.
	 */
	private int readLine( InputStream is ) throws IOException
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
			return -1;
		}
		
		System.out.println( sb.toString() );
		String szstatus = sb.substring( 0, 3 );
		int status = Integer.parseInt( szstatus );
		return status;
	}

	/**
	 * CRLF is the SMTP line ending; the flush sends the command before the reply is read.
	 */
	private void writeLine( OutputStream os, String s ) throws IOException
	{
		String line = s + "\r\n";
		byte[] data = line.getBytes();
		os.write( data );
		os.flush();
	}

	/**
	 * Doubles a dot that starts a line, as the receiver takes one off.
	 */
	private void writeData( OutputStream os, byte[] b ) throws IOException
	{
		ByteArrayOutputStream stuffed = new ByteArrayOutputStream();
		// linestart is true at first and after each '\n', so a dot in either place is doubled:
		// "a\n.b" goes out as "a\n..b".
		boolean linestart = true;
		for ( int i = 0; i < b.length; i++ )
		{
			if ( linestart && b[i] == '.' ) stuffed.write( '.' );
			stuffed.write( b[i] );
			linestart = ( b[i] == '\n' );
		}
		// There is no flush here; the writeLine calls that follow flush the stream.
		os.write( stuffed.toByteArray() );
	}
}
