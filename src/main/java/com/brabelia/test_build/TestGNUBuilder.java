package com.brabelia.test_build;

/**
 * Declares no fields or methods. The notes pair each target with good and bad configs.
 */
public class TestGNUBuilder {
  
  // build GNU debian good config
  // build GNU debian bad config
  // build GNU ubuntu good config
  // build GNU ubuntu bad config
  // build Linux WinPE good config
  // build Linux WinPE bad config
  // build Linux LiveCD good config
  // build Linux LiveCD bad config
  // build Mac OSX good config
  // build Mac OSX bad config
  // build Solaris good config
  // build Solaris good config
}
