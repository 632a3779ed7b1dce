/*
 * Top-level container that keeps every item reported to it in a list, in arrival order.
 */
package com.jalladex.webtools;

import java.util.ArrayList;

public class ORootContainer implements IContainer
{
  ArrayList<IItem> m_Items = new ArrayList();
  
  public void onLoadItem(IItem item)throws Exception
  {
    m_Items.add(item);
  }
}
