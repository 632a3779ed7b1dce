/*
 * Sends a plain-text message through JavaMail, taking the SMTP server from system properties or
 * from a DNS MX lookup. main builds one fixed message, the single-address overload wraps its
 * recipient in an array, and the array overload builds a MimeMessage and hands it to
 * Transport.send. The MX lookup and address split repeat the steps in OMailSpoolManager.
 */
package com.welrovex.smtp;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class SMTPTest 
{
	public static void main( String[] args )
	{
		String from = "builder@mailhost.example";
		String to = "recipient@mailhost.example";
		String subject = "Test E-Mail through Java";
		String content = "This is a test of sending a plain text e-mail through Java.\nHere is line 2."; 
		
		sendMessage( from, to, subject, content );
	}
	
	public static void sendMessage( String from, String to, String subject, String content )
	{
		// Wraps the single address in a one-element array for the overload below.
		String[] recipients = { to };
		sendMessage( from, recipients, subject, content );	
	}
	
	/**
	 * Uses the system property mail.smtp.host (and mail.smtp.port), else the first MX host of the
	 * sender's domain, not the recipients' domains, as the SMTP server. With mail.debug set,
	 * JavaMail logs the protocol exchange. MessagingException is printed, not thrown.
	 */
	public static void sendMessage( String from, String[] to, String subject, String content )
	{
		// System properties serve as defaults: getProperty sees them, but put writes only to this
		// new object, so the system properties stay unchanged.
		Properties props = new Properties( System.getProperties() );
		if ( props.getProperty( "mail.smtp.host" ) == null )
			props.put("mail.smtp.host", getMXRecordsForEmailAddress( from ));
		props.put("mail.debug", "true");
		
		Session session = Session.getInstance(props);
		
	    try {
	      Message msg = new MimeMessage(session);
	      msg.setFrom(new InternetAddress( from ));
	      
	      InternetAddress[] recipients = new InternetAddress[ to.length ];
	      // A malformed address throws AddressException, a MessagingException, so the catch prints
	      // it and nothing is sent.
	      for ( int i=0; i<to.length; i++ )
	    	  recipients[i] = new InternetAddress( to[i] );
	      msg.setRecipients(Message.RecipientType.TO, recipients);
	      
	      msg.setSubject( subject );
	      msg.setSentDate( new Date() );
	      msg.setText( content );
	      // Transport.send saves changes to the message, then connects, sends and closes using the
	      // session's properties.
	      Transport.send( msg );
	    } 
	    catch (MessagingException mex) {
	      mex.printStackTrace();
	    }		
	}
	
	/**
	 * Returns the first MX target of the address's domain, or null when the record array is empty;
	 * a failed lookup or an unsplittable address becomes a RuntimeException.
	 */
	public static String getMXRecordsForEmailAddress( String eMailAddress )
    {
        String returnValue = null;

        try
        {
            String HostName = getHostNameFromEmailAddress ( eMailAddress );

            // Type.MX indicates we're looking up Mail eXchanger records
            Record[] records = new Lookup( HostName, Type.MX ).run();

            if ( records == null ) 
            {
            	throw new RuntimeException( "No MX records found for domain " + HostName + "." );
            }

            for ( int i = 0; i < records.length; i++ )
            {            
                MXRecord mx = (MXRecord)records[i];
                String targetString = mx.getTarget().toString();
                System.out.println( "MX-Record for '" + HostName + "':" + targetString );
            }

            // always use the first MX entry
            if ( records.length > 0 )
            {
                MXRecord mx = (MXRecord)records[0];
                returnValue = mx.getTarget().toString();

            }
        }
        catch ( TextParseException e )
        {
            throw new RuntimeException( e );        
        }          

        System.out.println( "Using: " + returnValue );
        return returnValue;
    }
	
	private static String getHostNameFromEmailAddress( String mailAddress ) throws TextParseException
    {
        String[] parts = mailAddress.split("@");
        if ( parts.length != 2 )
        {
            throw new TextParseException( "Cannot parse E-Mail-Address: '" + mailAddress + "'" );
        }
        return parts[1];
    }
}
