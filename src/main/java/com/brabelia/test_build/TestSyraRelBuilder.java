package com.brabelia.test_build;

/**
 * Declares no fields or methods. The notes list good, bad and empty data cases.
 */
public class TestSyraRelBuilder {

  // test npm init good data
  // test npm init bad data
  // test npm init no data
  // test npm install good data
  // test npm install bad data
  // test npm install no data
  
  // build good SyraRel config
  // build bad SyraRel config
}
