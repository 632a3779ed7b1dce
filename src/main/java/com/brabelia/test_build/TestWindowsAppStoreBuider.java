/*
 * Runs the Windows app store builder with a null argument and returns an OTestStatus that stays
 * PASSED unless construction or build throws; then the stack trace is printed and the status is
 * set to FAILED.
 */
package com.brabelia.test_build;

import com.jalladex.builder.OWindowsAppStoreBuilder;
import com.brabelia.test.ETestStatus;
import com.brabelia.test.OTestResult;
import com.brabelia.test.OTestStatus;

public class TestWindowsAppStoreBuider {

  public String getName() {
    return "TestWindowsAppStoreBuider";
  }
  
  public OTestStatus runTest() {
    OTestStatus test_status = new OTestStatus();
    test_status.setTestName(this.getName());
    // Set before the build, so a normal return leaves the test passed.
    test_status.setTestStatus(ETestStatus.PASSED);
    OTestResult test_result = new OTestResult();
    try {
      OWindowsAppStoreBuilder builder = new OWindowsAppStoreBuilder(null);
      builder.build();
    } catch (Exception e) {
        e.printStackTrace();
        test_status.setTestStatus(ETestStatus.FAILED);
    }      
    return test_status;
  }
  
  public static void main(String[] args) {
    TestWindowsAppStoreBuider tester = new TestWindowsAppStoreBuider();
    tester.runTest();
 }
}
