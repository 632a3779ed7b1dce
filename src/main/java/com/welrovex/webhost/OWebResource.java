/*
 * Serves, fetches or stores web content under a fixed storage root, chosen by the first segment of
 * the address path.
 */
package com.welrovex.webhost;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.IStorageEngine;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.OStorageEngineRegistry;
import com.welrovex.system.WebClient;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Serves web resources from local storage, fetches them from a remote web server, or stores published ones.
 * The first path segment selects the operation: GET, FGET or PUT.
 */
public class OWebResource extends OResource
{
  public static final String WEB_RESOURCE_STORAGE_ROOT = "/web/com.welrovex.webhost.OWebResource/";

  /**
   * This method either serves a resource or publishes a resource.
   */
  protected int outputReply( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception
  {
    String host = broker.getRequestHeader( "Host" );
    // The port is stripped, so "a.example:8080" becomes "a.example". A request with no Host header
    // fails here.
    int colon = host.indexOf( ":" );
    if ( colon != -1 )
    {
      host = host.substring( 0, colon );
    }

    String path = adr.m_Path; // e.g. /GET/hi/test.html

    String docpath = path;
    // For "/GET/hi/test.html" the slash is at 4, so op is "/GET", path becomes "/hi/test.html" and
    // docpath becomes the root followed by "/hi/test.html". A path with no second slash leaves op
    // empty, and the request falls through to 200.
    int slash = path.indexOf( "/", 1 );  

    String op = "";
    if ( slash > -1 )
    {
      op = path.substring( 0, slash );
      docpath = WEB_RESOURCE_STORAGE_ROOT + path.substring( slash );
      path = path.substring( slash );
    }

    if ( op.startsWith( "/GET" ) )
    {
      // Outside web-portal mode the local store is not read; the request is forwarded as FGET.
      if ( OPortalXP.getInstance().getPortalMode() == OPortalXP.WEB_PORTAL )
      {
        byte[] content = getContent( docpath ); // PATH includes slash
        if ( content != null )
        {
          reply.write( content );
          return 200;
        }
        else
        {
          reply.write( getContentNotFoundMessage() );
          return 404;
        }
      }
      else
      {
        // Connect and download the resource
        String webserver = "www.resource-host.example";
        // With host "a.example" and path "/hi/test.html", the URL ends in
        // "/FGET/a.example/hi/test.html", so the serving side looks the content up under the
        // host's name.
        String url = "http://" + webserver + "/~0.0.0/webhost/" + OWebResource.class.getName() + "/FGET/" + host + path;
        System.out.println( "URL=" + url );
        byte[] content = WebClient.getRequest( url );
        if ( content != null )
        {
          reply.write( content );
          return 200;
        }
        else
        {
          reply.write( getContentNotFoundMessage() );
          return 404;
        }
      }
    }
    else if ( op.startsWith( "/FGET" ) )
    {
      // FGET serves only in web-portal mode; any other mode gets the not-found page and 404.
      if ( OPortalXP.getInstance().getPortalMode() == OPortalXP.WEB_PORTAL )
      {
        byte[] content = getContent( docpath );
        if ( content != null )
        {
          reply.write( content );
          return 200;
        }
      }
      reply.write( getContentNotFoundMessage() );
      return 404;
    }
    else if ( op.startsWith( "/PUT" ) )
    {
      // Publish the content
      byte[] content = broker.getRequestContent();
      // The storage engine is chosen by the stripped path, while the content is stored under
      // docpath.
      IStorageEngine storage = OStorageEngineRegistry.getInstance().getStorageEngine( path );
      storage.put( docpath, content );
    }

    // PUT and unmatched operations reach this point and return 200 with an empty body.
    return 200;
  }
  
  public Object resolve( OWebBrowserServiceBroker broker, String path, Hashtable args ) throws Exception
  {
    // Returns the path unchanged; the arguments are not used.
    return path;
  }



  private byte[] getContent( String path ) throws Exception
  {
    // A null lookup result is turned into a 404 by the callers above.
    IStorageEngine storage = OStorageEngineRegistry.getInstance().getStorageEngine( path );
    return storage.lookup( path );
  }
  
  private byte[] getContentNotFoundMessage() throws Exception
  {
    String content = "<html><body>Object not found!</body></html>";
    return OTypeCoder.toBytes( content );
  }
}
