/*
 * Client entry point with methods to connect to a host and port and to open a stream by URI.
 */
package com.welrovex.streamable;

public class OStreamClient
{
  public void connectServer(String hostname, int port)
  {
    
  }
  
  public OStream openStream(String uri)
  {
    OStream
      stream = null;
    
    return stream;
  }
  
}
