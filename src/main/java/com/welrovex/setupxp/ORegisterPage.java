/*
 * Serves the registration form resource until a request carries an Email argument, then writes a
 * fixed confirmation page straight to the reply stream and returns 200.
 */
package com.welrovex.setupxp;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class ORegisterPage extends OPage
{
    protected int outputReply( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception
    {
        Hashtable args = broker.getRequestArgs();
        String user = adr.m_Path; 

        String email = (String)args.get("Email");
        // Without Email, the form resource is set as the reply content and nothing is written to
        // reply here.
        if (email == null)
        {
            // display the registration form
            broker.setReplyContentResource( "/com/welrovex/setupxp/regform.html" );
            return 200;
        }

        // No charset is given, so the writer encodes with the platform default.
        OutputStreamWriter writer = new OutputStreamWriter(reply);
        writer.write( "<html><body bgcolor='8080ff'>" ); 
        writer.write( "<div style='width:400;height:400;background:silver;'>" );       
        writer.write( "<h2>WelroVex Account Created</h2>" );
        writer.write( "<p>You can now log into your SameDesk by pointing your web browser to " );
        writer.write( "<a href='http://www.portal-host.example/'>http://www.portal-host.example/</a><p/>" );
        writer.write( "<p>" );
        writer.write( "<p><p>An email has been sent to you to confirm your registration. Please visit the embedded link within 24 hours when you receive the email.</p>" );
        writer.write( "</div>" );
        writer.write( "</body></html>" );
        // Flushing moves the buffered characters into reply; the writer is never closed, so
        // without this they could stay in its buffer.
        writer.flush();

        return 200;        
    }
}
