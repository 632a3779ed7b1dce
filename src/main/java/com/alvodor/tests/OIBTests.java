/*
 * Manual test entry: main runs testQuoteTicker, which initializes the runtime singleton from a
 * hard-coded Windows folder, runs it and prints any exception.
 */
package com.alvodor.tests;

import com.alvodor.common.OAlvoDorRuntime;

public class OIBTests
{
  
  public static void main(String[] args) {
    try {
      OIBTests tests=new OIBTests();
      tests.testQuoteTicker();
    }
    catch(Exception e) { e.printStackTrace(); }
  }
  public void testBrokerAccount() {
  }
  public void testQuoteTicker() throws Exception {
    OAlvoDorRuntime runtime=OAlvoDorRuntime.getInstance();
    runtime.init("c:\\openspotxp\\svc\\dayswing\\tests\\OIBTests\\testQuoteTicker\\");
    runtime.run();
  }
}
