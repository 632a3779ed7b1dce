package com.brabelia.test_power;

/**
 * Declares no fields or methods. The notes cover stop logging and shutdown timers.
 */
public class TestGeneratorStop {

  // show stop to log
  // output stop to log file active node
  // output stop to log file previously off node
  
  //run run on  active table
  // log solar time to log on active run table
  
  // start shutdown timer for virtual appliance
  // set tiny ups shutdown after
}
