/*
 * Callback target that items report to as they are loaded from XML elements.
 */
package com.jalladex.webtools;

public interface IContainer
{
  public void onLoadItem(IItem item)throws Exception;
}
