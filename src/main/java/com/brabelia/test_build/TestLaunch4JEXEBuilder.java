package com.brabelia.test_build;

/**
 * Declares no fields or methods. The notes list valid and invalid parameter cases.
 */
public class TestLaunch4JEXEBuilder {

  // invoke launch 4j with valid parameters
  // invoke launch 4j with invalid parameters
  
}
