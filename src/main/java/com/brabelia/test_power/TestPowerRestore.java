package com.brabelia.test_power;

/**
 * Declares no fields or methods. The notes list restore logging and reverting node roles.
 */
public class TestPowerRestore {

  // output power restore to logs active node
  // output power restore to logs prevuouslt active node
  
  // idle budger node
  // active solar budger node
  
  // revert graceful node server prevuouslt active node
  // reued buffered mail engine on wakeup reset coirrect reading position byte off and regex 
  
  // revert budger node as power applied started
}
