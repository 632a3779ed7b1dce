/*
 * Shows the login form resource while the request lacks an Email argument; once Email is present,
 * sends the browser to a workspace page with a 302 redirect.
 */
package com.welrovex.setupxp;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.util.Hashtable;

public class OLoginPage extends OPage
{
    protected int outputReply( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception
    {
        Hashtable args = broker.getRequestArgs();

        String email = (String)args.get("Email");
        // Hashtable.get gives null for a missing key, so only the argument's absence chooses the
        // form.
        if (email == null)
        {
            // display the login form
            broker.setReplyContentResource( "/com/welrovex/setupxp/loginform.html" );
            return 200;
        }

        // send browser to workspace
        broker.setRedirection( "/~0.0.0/webhost/com.welrovex.webhost.OResource/com/welrovex/workspace/OWorkSpace.html" );
        return 302;
    }
}
