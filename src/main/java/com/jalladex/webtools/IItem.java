/*
 * A page element that loads itself from one XML element under a parent container and later writes
 * itself as HTML.
 */
package com.jalladex.webtools;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public interface IItem
{
  public void load(IContainer container,XMLCursor element)throws Exception;
  public void writeHTML(Writer writer)throws Exception;
}
