package com.brabelia.test_networkconfig;

/**
 * Declares no fields or methods. The notes list address, node and shutdown cases.
 */
public class TestNetworkConfig {

  // get local ip address
  // may be on multiple directions single direction loop back
  
  // get remote ip address
  // get node type
  // get node id
  
  // apply to localspot
  // apply to cluster acess specfic cluster
  
  // shutdown from ui
  // shutdown from commangd line
}
