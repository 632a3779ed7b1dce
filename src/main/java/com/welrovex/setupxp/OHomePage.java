/*
 * Answers each request with a 302 redirect to a fixed workspace resource path and writes nothing
 * to the reply stream.
 */
package com.welrovex.setupxp;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;

public class OHomePage extends OPage
{
    protected int outputReply( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception
    {
        // redirect all browser requests to workspace
        broker.setRedirection( "/~0.0.0/webhost/com.welrovex.webhost.OResource/com/welrovex/workspace/CalvaNex.html" );
        // 302 is the HTTP Found status, used for a temporary redirect.
        return 302;
    }
}
