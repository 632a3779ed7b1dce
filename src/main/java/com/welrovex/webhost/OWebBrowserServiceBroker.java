/*
 * Bridges HTTP sessions to web hosts. When a request has no Cookie header, the default host serves
 * it, and a cookie is then set from the current device context. Otherwise a "hostid:devid:userid"
 * cookie selects the host, and its user context becomes current before the host serves the
 * request. Request arguments are cached on first read and cleared again by reset.
 */
package com.welrovex.webhost;

import com.welrovex.portalxp.ODeviceContext;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.portalxp.OUserContext;
import com.welrovex.security.IUser;
import com.welrovex.server.ODefaultHTTPServerSessionListener;
import com.welrovex.server.OHTTPServiceSession;
import com.welrovex.system.OMessageAddress;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Extend the http server to support hosted pages.
 */
public class OWebBrowserServiceBroker extends ODefaultHTTPServerSessionListener 
{
  protected String m_ServiceContext;

  public OMessageAddress getMessageAddress()
  {
    return m_Session.getMessageAddress();
  }

  public Hashtable getRequestArgs() throws Exception
  {
    // The session's arguments are fetched once and reused until reset clears the cache.
    if ( m_RequestArgs == null )
    {
      m_RequestArgs = m_Session.getRequestArgs();    
    }
    return m_RequestArgs;
  }

  public int getBrowserTypeID()
  {
    // Always 0; no browser detection is done here.
    return 0;
  }

  public String getServiceContext()
  {
    return m_ServiceContext;
  }


  public int service( OutputStream reply ) throws Exception
  {
    String cookie = (String) getRequestArg( "Cookie" );
    
    if ( cookie == null )
    {
      OWebHost web_host = OPortalXP.getInstance().getWebHost();
      int result = web_host.service( this, m_RequestObj, reply );

      // After the default host has served, the current device context, if one exists, supplies the
      // ids that later requests send back in the cookie.
      ODeviceContext dev_context = ODeviceContext.getCurrentDeviceContext();
      if ( dev_context != null )
      {
        int hostid = dev_context.getHost();
        int devid = dev_context.getDeviceID();
        int userid = dev_context.getUserContext().getID();

        setSessionCookie( hostid, devid, userid );
      }
      return result;
    }

    // Cookie format: hostid:devid:userid;...
    int first_colon = cookie.indexOf( ':' );
    // A cookie without two colons gives status 400 and writes no reply body.
    if ( first_colon == -1 )
    {
      return 400;
    }
    
    int second_colon = cookie.indexOf( ':', first_colon + 1 );
    if ( second_colon == -1 )
    {
      return 400;
    }
    
    // Without a semicolon the user id runs to the end of the cookie; for example "3:7:12;x" yields
    // host 3, device 7 and user 12.
    int semicolon = cookie.indexOf( ';', second_colon + 1 );
    if ( semicolon == -1 )
    {
      semicolon = cookie.length();
    }

    String szhostid = cookie.substring( 0, first_colon ).trim();
    // A non-numeric part makes Integer.parseInt throw NumberFormatException, which leaves service
    // as an exception rather than a 400.
    int hostid = Integer.parseInt( szhostid );


    String szdevid = cookie.substring( first_colon + 1, second_colon ).trim();
    int devid = Integer.parseInt( szdevid );


    String szuserid = cookie.substring( second_colon + 1, semicolon ).trim();
    int  userid = Integer.parseInt( szuserid );

    OWebHost web_host = OPortalXP.getInstance().getWebHost( hostid, devid, userid );
    // Set before the host serves the request, so the host's code runs with that user as current.
    OUserContext.setCurrentUserContext( web_host.getUserContext() );
    
    return web_host.service( this, m_RequestObj, reply ); 
  }

  public void setSessionCookie( int hostid, int devid, int userid )
  {
    String reqpath = getRequestPath();

    // For "/app/page" the second slash is at index 4, giving the cookie path "/app/". With no
    // second slash the index is -1 and the path becomes empty.
    int hostpath_delim = reqpath.indexOf( '/', 1 );
    String hostpath = reqpath.substring( 0, hostpath_delim + 1 );

    // The space before ";path=" is removed by the trim in service when this cookie comes back.
    String text = "" + hostid + ":" + devid + ":" + userid + " ;path=" + hostpath;
    setReplyHeader( "Set-Cookie", text );
  }


  public void onRequestComplete( OHTTPServiceSession session ) throws Exception
  {
    super.onRequestComplete( session );
  }

  public void reset()
  {
    // Cleared so that the next request reads fresh arguments from the session.
    m_RequestArgs = null;
    super.reset();
  }

  public IUser getUser()
  {
    return null;
  }
}
