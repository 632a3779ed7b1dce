/*
 * Runs the Windows phone app builder with a null argument and returns an OTestStatus that stays
 * PASSED unless construction or build throws; then the stack trace is printed and the status is
 * set to FAILED.
 */
package com.brabelia.test_build;

import com.jalladex.builder.OWindowsPhoneAppBuilder;
import com.brabelia.test.ETestStatus;
import com.brabelia.test.OTestResult;
import com.brabelia.test.OTestStatus;

public class TestWindowsPhoneAppBuilder {
  
  public String getName() {
    return "TestWindowsPhoneAppBuilder";
  }
  
  public OTestStatus runTest() {
    OTestStatus test_status = new OTestStatus();
    test_status.setTestName(this.getName());
    // Set before the build, so a normal return leaves the test passed.
    test_status.setTestStatus(ETestStatus.PASSED);
    OTestResult test_result = new OTestResult();
    try {
      OWindowsPhoneAppBuilder builder = new OWindowsPhoneAppBuilder(null);
      builder.build();
    } catch (Exception e) {
        e.printStackTrace();
        test_status.setTestStatus(ETestStatus.FAILED);
    }      
    return test_status;
  }
  
  public static void main(String[] args) {
    TestWindowsPhoneAppBuilder tester = new TestWindowsPhoneAppBuilder();
    tester.runTest();
 }
}
