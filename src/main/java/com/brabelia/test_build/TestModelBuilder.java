package com.brabelia.test_build;

/**
 * Declares no fields or methods. The notes list model-related cases.
 */
public class TestModelBuilder {

  //test models for SolleRen Broker Model Account Model Trade Model MarketData Model
  
  //model factory
  //field
  //validator
  //model call function
  //model generator
  //model builder
}
