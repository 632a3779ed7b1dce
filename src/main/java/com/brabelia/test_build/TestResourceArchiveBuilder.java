package com.brabelia.test_build;

/**
 * Declares no fields or methods. The notes pair each archive format with good and bad configs.
 */
public class TestResourceArchiveBuilder {

  // build good config jar
  // build bad config jar
  
  // build good config zip
  // build bad config zip
  
  // build good config war
  // build bad config war
  
  // build good config ear
  // build bad config ear
  
  // build good config tar gz
  // build bad config tar gz
  
  // build good config Nuget
  // build bad config Nuget
}
