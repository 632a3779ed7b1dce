/*
 * Answers every request with a 302 redirect to one fixed image URL, ignoring the address and all
 * arguments.
 */
package com.welrovex.webhost;

import com.welrovex.system.OMessageAddress;

import java.io.OutputStream;

public class OZipProxy extends OPage
{
  /**
   * Redirects every request to a fixed image.
   */
  protected int outputReply( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception
  {
    broker.setRedirection( "http://base.google.com/base_media?q=hand4957780623420443028&size=1&/s.png" );
    return 302;
  }
}
