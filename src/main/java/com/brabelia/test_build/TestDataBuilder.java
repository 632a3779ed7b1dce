package com.brabelia.test_build;

/**
 * Declares no fields or methods. The notes list builder targets by kind.
 */
public class TestDataBuilder {
  
  // loop test files per directory search strings for errors and match teach builder against their directories
  
  // test resource builder
  // test data archive builder
  
  // configuration builder bad properties
  // model and model factory builder
  // form and form factory builder
  // application builder
  
  // debian builder
  // ubuntu builder
  // RHEL builder
  
  // windows PE builder
  // linux live CD builder
  // mac OSX builder
  
  // exe builder
  // msi builder
  // RPM builder
  // DMG builder
  
  // apk builder
  // appx builder
  
  // launch 4j exe builder
 
  // iis express builder
  // apache builder
}
