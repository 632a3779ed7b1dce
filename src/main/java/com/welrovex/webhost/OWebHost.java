/*
 * Serves requests for one host. It holds that host's host, device and user contexts, a client
 * session manager and a string environment map. service builds the page named by the broker's
 * message address and feeds it every "ob<n>" request argument, as a string value or an uploaded
 * file. It then runs the hook for the "op" argument. It answers 302 if a location header has been
 * set; otherwise a freshly loaded page writes the reply. Pages are created by reflection,
 * optionally through an application's class loader, and are bound back to this host.
 */
package com.welrovex.webhost;

import com.welrovex.apps.OApplicationClassLoader;
import com.welrovex.portalxp.IHost;
import com.welrovex.portalxp.ODeviceContext;
import com.welrovex.portalxp.OHostContext;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.portalxp.OUserContext;
import com.welrovex.server.OFileRep;
import com.welrovex.system.OClientSession;
import com.welrovex.system.OClientSessionManager;
import com.welrovex.system.OMessageAddress;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class OWebHost implements IHost
{
  public static final String INIT_SESSION = "INIT_SESSION";
  public static final String GET_BLOCKS = null;
  public static final String REFRESH_BLOCKS = null;
  public static final String CONTROL_EVENT = "CONTROL_EVENT";
  public static final String KEY_EVENT = "KEY_EVENT";
  public static final String MENU_EVENT = "MENU_EVENT";
  public static final String CURSOR_EVENT = "CURSOR_EVENT";
  public static final String GET_KEYS_DECODINGS = null;
  public static final String GET_LAYER = null;
  public static final String ACTIVATION = null;

  private OHostContext m_HostContext;
  private OUserContext m_UserContext;
  private ODeviceContext m_DeviceContext;

  private OClientSessionManager m_ClientSessionManager;

  private Hashtable m_Environment;

  public OUserContext getUserContext()
  {
    return m_UserContext;
  }

  public OHostContext getHostContext()
  {
    return m_HostContext;
  }

  public ODeviceContext getDeviceContext()
  {
    return m_DeviceContext;
  }

  /**
   * Leaves the host, device and user contexts null, so their getters return null.
   */
  public OWebHost()
  {
    m_ClientSessionManager = new OClientSessionManager();
    m_Environment = new Hashtable();
  }

  public OWebHost( OHostContext hostcontext, ODeviceContext devicecontext, OUserContext usercontext )
  {
    m_HostContext = hostcontext;
    m_DeviceContext = devicecontext;
    m_UserContext = usercontext;

    m_ClientSessionManager = new OClientSessionManager();
    m_Environment = new Hashtable();
  }


  public OPage getPage( OMessageAddress adr ) throws Exception
  {
    // The address's session id selects the client session, and pages are stored in it under the
    // address's instance identifier.
    int sessionid = adr.m_SessionID;
    OClientSession session = m_ClientSessionManager.getClientSession( sessionid );
    return (OPage) session.getObject( adr.getInstanceIdentifier() );
  }

  public void setPage( OMessageAddress adr, OPage page ) throws Exception
  {
    int sessionid = adr.m_SessionID;
    OClientSession session = m_ClientSessionManager.getClientSession( sessionid );
    session.putObject( adr.getInstanceIdentifier(), page );
  }

  /**
   * Creates a page from a class name, optionally prefixed with "app~" to load it through that application's class loader.
   */
  public OPage newPage( String classname ) throws Exception
  {
    // For "app~com.x.Page", "app" names the class loader and "com.x.Page" the class. If no loader
    // is registered for "app", Class.forName loads the class part instead.
    int svcdelim = classname.indexOf( "~" );
    Class cls = null;
    
    if ( svcdelim != -1 )
    {
      String app = classname.substring( 0, svcdelim );
      OApplicationClassLoader loader = OPortalXP.getInstance().getApplicationManager().getApplicationClassLoader( app );
      if ( loader == null )
      {
        cls = Class.forName( classname.substring( svcdelim + 1 ) );
      }
      else
      {
        cls = loader.loadClass( classname.substring( svcdelim + 1 ) );
      }
    }
    else
    {
      cls = Class.forName( classname );
    }
      
    // Needs an accessible no-argument constructor; a class that is not an OPage fails with
    // ClassCastException.
    OPage page = (OPage) cls.newInstance();
    page.setWebHost( this );
    return page;
  }

  public OPage loadPage( OWebBrowserServiceBroker broker, OMessageAddress adr ) throws Exception
  {
    OPage page = newPage( adr.m_Class );
    // Builds a new instance each time and opens it with the address's instance identifier; the
    // session store behind getPage is not consulted.
    page.open( adr.getInstanceIdentifier() );
    return page;
  }

  public String getEnvironmentString( String name )
  {
    return (String) m_Environment.get( name );
  }

  public void setEnvironmentString( String envvar, String value )
  {
    m_Environment.put( envvar, value );
  }

  public void gotoPage( OWebBrowserServiceBroker broker, String uri ) throws Exception
  {
    broker.setRedirection( uri );
  }

  public int service( OWebBrowserServiceBroker broker, String request_obj, OutputStream reply ) throws Exception
  {
    OMessageAddress adr = broker.getMessageAddress();
    OPage page = loadPage( broker, adr );
    // Values are reset first, so only arguments from this request are applied.
    page.resetObjectValues();

    Hashtable args = broker.getRequestArgs();
    Set key_set = args.keySet();
    Iterator itr = key_set.iterator();
    while ( itr.hasNext() )
    {
      String key = (String) itr.next();

      if ( key.startsWith( "ob" ) )
      {
        // "ob12" gives object id 12; a bare "ob" or a non-numeric suffix throws
        // NumberFormatException. Values that are neither String nor OFileRep are ignored.
        int objectid = Integer.parseInt( key.substring( 2 ) );
        Object ovalue = args.get( key );
        if ( ovalue instanceof String )
        {
          page.onObjectValue( objectid, (String) ovalue );
        }
        else if ( ovalue instanceof OFileRep )
        {
          page.onObjectFile( objectid, (OFileRep) ovalue );
        }
      }
    }

    // Only a missing op and INIT_SESSION reach a hook; any other op value does nothing here.
    String op = (String) broker.getRequestArg( "op" );
    if ( op == null )
    { 
      onNoOp( page, broker, reply );
    }
    else if ( op.equals( INIT_SESSION ) )
    {
      onInitSession( page, broker, reply );
    }

    // When the page forwards a setlocation before generating reply body
    if ( broker.getReplyHeader( "location" ) != null )
    {
      broker.setExpiresNow();
      return 302;
    }

    // The page that received the request values is dropped, and outputReply runs on a new instance
    // opened with the same identifier.
    page = loadPage( broker, adr ); // This loads a new page(!)
    return page.outputReply( broker, adr, reply );
  }

  /**
   * Both hooks are empty, so subclasses decide what each does.
   */
  protected void onNoOp( OPage page, OWebBrowserServiceBroker broker, OutputStream reply ) throws Exception
  {
  }

  protected void onInitSession( OPage page, OWebBrowserServiceBroker broker, OutputStream reply ) throws Exception
  {
  }

}
