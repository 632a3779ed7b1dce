package com.brabelia.test_build;

/**
 * Declares no fields or methods. The notes list form builder cases.
 */
public class TestFormBuilder {

  // form builder no config
  // form builder good config
  // form builder bad config
  
  // form builder call form fatory
}
