package com.brabelia.test_build;

import com.jalladex.builder.OAndroidAppBuilder;
import com.brabelia.test.ETestStatus;
import com.brabelia.test.ITest;
import com.brabelia.test.OTestResult;
import com.brabelia.test.OTestStatus;

/**
 * Runs the Android app builder with a null argument. The status is set to PASSED before the build
 * and changed to FAILED if the build throws an exception.
 */
public class TestAndroidAppBuilder implements ITest {

  @Override 
  public String getName() {
    return "TestAndroidAppBuilder";
  }
  
  @Override 
  public OTestStatus runTest() {
    OTestStatus test_status = new OTestStatus();
    test_status.setTestName(this.getName());
    test_status.setTestStatus(ETestStatus.PASSED);
    OTestResult test_result = new OTestResult();
    try {
      // The builder is constructed with null, so the build sees no config passed in from here.
      OAndroidAppBuilder appbuilder = new OAndroidAppBuilder(null);
      appbuilder.build();
    } catch (Exception e) {
        e.printStackTrace();
        test_status.setTestStatus(ETestStatus.FAILED);
    }      
    return test_status;
  }
  
  /**
   * Running the test standalone discards the returned status.
   */
  public static void main(String[] args) {
    TestAndroidAppBuilder tester = new TestAndroidAppBuilder();
    tester.runTest();
 }
}
