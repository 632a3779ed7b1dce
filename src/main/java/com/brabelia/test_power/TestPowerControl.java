package com.brabelia.test_power;

/**
 * Declares no fields or methods. The notes pair each stop or shutdown event with good and bad
 * nodes, graceful or not.
 */
public class TestPowerControl {

  //on stop set timer to off event good node
  //on stop set timer to shutdown bad node
  
  // on event shutdown good node
  // on event shutdown bad node
  
  // on event cancel timer good node
  // on event cancel timer bad node
  
  // on event shutdown graceful good node
  // on event shutdown non graceful good node
  // on event shutdown graceful bad node
  // on event shutdown non graceful bad node
  
  // on event shutdown graceful good node
  // on event shutdown non graceful good node
  // on event shutdown graceful bad node
  // on event shutdown non graceful bad node
}
