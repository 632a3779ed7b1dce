package com.brabelia.test_power;

/**
 * Declares no fields or methods. The notes cover each node kind listening for start and the
 * logging of start events.
 */
public class TestGeneratorStart {

  // physical node listen to power controller
  // vm node listen to power controller
  // virtual appliance listen to power controller and start shutodwn timer
  
  // show start on screen
  // output start to log file active node
  // output start to log file previously active node
  // log gen on time to log
  // log solar on time to log
  // log node graceful down to log
  // log node ungraceful down to log
  // confirm node grace node 
  // confirm node o node 
  
  // clear active gen time logged
  
  //run run on active table
  //end run on active table
}
