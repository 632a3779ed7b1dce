/*
 * Relays a message built from the request arguments "to", "from", "msg" and "op" through the
 * messenger singleton. For "send" the message is sent one way; for "request" the returned bytes
 * are written as the reply body.
 */
package com.welrovex.webhost;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.WelroVexMessenger;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class OWebMessenger extends OPage
{
  protected int outputReply( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception
  { 
    Hashtable args = broker.getRequestArgs();

    String path = adr.m_Path;    
    String to = (String) args.get( "to" );
    String from = (String) args.get( "from" );
    String msg = (String) args.get( "msg" );
    String op = (String) args.get( "op" );

    // A missing field produces an explanatory HTML page with status 200, not an error code.
    if ( ( to == null ) || ( from == null ) || ( msg == null ) || ( op == null ) )
    {
      OutputStreamWriter writer = new OutputStreamWriter( reply ); 
      writer.write( "<html><body>Message incomplete. It must contain op, to, from, and msg field. The op can be send or request.</body></html>" );
      writer.flush();
      return 200;
    }

    byte[] bmsg = OTypeCoder.toBytes( msg );
    if ( op.equals( "send" ) )
    {
      WelroVexMessenger.getInstance().send( to, from, bmsg );
      return 200;
    }
    else if ( op.equals( "request" ) )
    {
      byte[] breply = WelroVexMessenger.getInstance().request( to, from, bmsg , false );
      reply.write( breply );
      return 200;
    }
    else
    {
      // An unknown op returns 200 with an empty body.
      return 200;
    }
    
  }
}
