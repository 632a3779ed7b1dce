/*
 * Holds a Writer and a two-element count array that starts at zero; the trader-context and flush
 * methods do nothing, and getParameterCounts returns the array itself.
 */
package com.alvodor.tradercl;

import com.alvodor.common.ITraderCLWriter;

import java.io.Writer;

public class OTraderCLWriter implements ITraderCLWriter
{
  Writer m_Writer;
  int[] m_ParameterCounts;
  
  public OTraderCLWriter(Writer writer) {
    m_ParameterCounts=new int[2];
    m_Writer=writer;
  }
  public int[] getParameterCounts() { return m_ParameterCounts; }
  public void beginTraderContext(String traderid) {
  }
  public void endTraderContext() {
  }
  public void flush() {
  }
}
