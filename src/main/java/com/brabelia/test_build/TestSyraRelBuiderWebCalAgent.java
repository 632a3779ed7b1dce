package com.brabelia.test_build;

/**
 * Declares no fields or methods. The notes list build job steps.
 */
public class TestSyraRelBuiderWebCalAgent {

  // build good config behind https tls port
  // build bad config behind https tls port

  // logical test for build status

  // get host slave port
  // en queue build job
  // get build status and output
  
}
