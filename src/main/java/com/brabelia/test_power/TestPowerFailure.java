package com.brabelia.test_power;

/**
 * Declares no fields or methods. The notes list, for the active and previously active node, each
 * node role, then run-table logging and run locks.
 */
public class TestPowerFailure {
  
  // physical node listen to power controller
  // vm node listen to power controller
  // virtual appliance listen to power controller
  
  // output failure to log file active node
  // output failure to log file previously active node
  
  
  //--------------------------
  // active node
  // process node is log writer
  // process node is log reader
  // process node isgraceful node
  
  // rtc node is log reader
  // rtc node is log writer
  // rtc node is graceful node
  
  // sync node log reader
  // sync node log reader
  // sync node graceful node
  // sync node server node
  
  // ctrl node graceful node
  // ctrl node server node
  
  // gen node graceful node
 // gen node server node
  //gen node solar power node
  
  
  //-----------------------------
  //previously active node
  // process node is log writer
  // process node is log reader
  // process node is graceful node
  
  // rtc node is log reader
  // rtc node is log writer
  // rtc node is graceful node
  
  // sync node log reader
  // sync node log reader
  // sync node graceful node
  // sync node server node
  
  // ctrl node graceful node
  // ctrl node server node
  
  // gen node graceful node
 // gen node server node
  //gen node solar power node
  
  //elect node server node
  //elect node graceful node
  //elect node budger node
  
  
  //----------------------------
  // run run on active node table
  // run run on previolsy active  node table
  //end run on active node table 
  // end run on previolsy active  node table
  
  // log run time to log on active run table
  // log run time to log on previous active run table
  // log solar time to log on active run table
  // log solar time to log on previous active run table
  
  // ensure run lock on active table
  // ensure run lock on previous active table
}
