/*
 * A minimal trader that subscribes to one futures tradable and prints each incoming quote tick to
 * standard output. init must run before getTradables, since init builds the one-element ID array
 * that getTradables returns. onTick splits a packed long into a type and a value, then prints
 * prices divided by 1000 and prints sizes and volumes unchanged.
 */
package com.alvodor.tests;

import com.alvodor.common.ITrader;
import com.alvodor.common.ITraderCLWriter;
import com.alvodor.common.ITraderMLContext;
import com.alvodor.common.ITradingAccount;
import com.alvodor.common.ITradingLog;
import com.alvodor.common.OQuoteTick;
import com.alvodor.common.OTradable;
import com.alvodor.common.OTradableCatalog;

public class ODummyTrader implements ITrader
{
  int[] m_Tradables;
  
  public void init(ITraderMLContext config, ITradingAccount trading_account, ITradingLog log) { 
    m_Tradables=new int[1];
    m_Tradables[0]=OTradableCatalog.getInstance().getTradableID(OTradable.TYPE_FUTURE,"GLOBEX","ES","201112",0);
  }
  public void writeTraderCL(ITraderCLWriter writer) {
  }
  public int[] getTradables() {
    return m_Tradables;
  }
  public void onTick(long tick) {
    int ticktype=OQuoteTick.getType(tick);
    int tickvalue=OQuoteTick.getValue(tick);
    // Tick types that match no case print nothing.
    switch(ticktype) {
    case OQuoteTick.QT_BID:
      // The integer value is divided by 1000.0 before printing, so 1234500 prints as BID 1234.5.
      System.out.println("BID "+(tickvalue/1000.0));
      break;
    case OQuoteTick.QT_ASK:
      System.out.println("ASK "+(tickvalue/1000.0));
      break;
    case OQuoteTick.QT_LASTSALE:
      System.out.println("LASTSALE "+(tickvalue/1000.0));
      break;
    case OQuoteTick.QT_LASTVOLUME:
      System.out.println("LASTVOLUME "+tickvalue);
      break;
    case OQuoteTick.QT_BIDSIZE:
      System.out.println("BIDSIZE "+tickvalue);
      break;
    case OQuoteTick.QT_ASKSIZE:
      System.out.println("ASKSIZE "+tickvalue);
      break;
    }
  }
  public void onCloseOut() {
  }
}
