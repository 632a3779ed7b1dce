package com.welrovex.webhost;

import com.welrovex.server.OFileRep;
import com.welrovex.system.OMessageAddress;

import java.io.OutputStream;

/**
 * A page served by class name through OWebHost: created for each request, opened with the
 * address' instance identifier, fed the "ob<N>" request values, and asked for its reply,
 * whose result is the HTTP status.
 */
public abstract class OPage
{
  OWebHost m_WebHost;

  public void setWebHost( OWebHost webhost )
  {
    m_WebHost = webhost;
  }

  public void open( String instanceIdentifier ) throws Exception
  {
  }

  public void resetObjectValues()
  {
  }

  public void onObjectValue( int objectid, String value ) throws Exception
  {
  }

  public void onObjectFile( int objectid, OFileRep file ) throws Exception
  {
  }

  protected abstract int outputReply( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception;
}
