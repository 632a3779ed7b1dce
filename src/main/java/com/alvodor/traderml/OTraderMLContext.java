/*
 * Keeps the result of getCopy on the given trader element cursor; any exception from getCopy
 * leaves the constructor.
 */
package com.alvodor.traderml;

import com.alvodor.common.ITraderMLContext;
import com.welrovex.xml.XMLCursor;

public class OTraderMLContext implements ITraderMLContext
{
  XMLCursor m_TraderElement;
  
  public OTraderMLContext(XMLCursor trader_element) throws Exception {
    m_TraderElement=trader_element.getCopy();
  }
}
