package com.brabelia.test_build;

/**
 * Declares no fields or methods. The note lists the per-fact-type stages.
 */
public class TetLearnerBuilder {
  
  // for each fact type generate global model data simulation model execution trading agent configuration trading
  // agent runtime instance
  
}
