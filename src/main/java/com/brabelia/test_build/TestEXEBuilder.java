/*
 * Runs the EXE builder with a null argument and reports the result as an OTestStatus, which is
 * PASSED unless construction or build throws; then the stack trace is printed and the status
 * becomes FAILED.
 */
package com.brabelia.test_build;

import com.jalladex.builder.OEXEBuilder;
import com.brabelia.test.ETestStatus;
import com.brabelia.test.OTestResult;
import com.brabelia.test.OTestStatus;

public class TestEXEBuilder  {

  public String getName() {
    return "TestEXEBuilder";
  }
  
  public OTestStatus runTest() {
    OTestStatus test_status = new OTestStatus();
    test_status.setTestName(this.getName());
    // Set to PASSED first, so only a thrown exception can change the result.
    test_status.setTestStatus(ETestStatus.PASSED);
    OTestResult test_result = new OTestResult();
    try {
      OEXEBuilder exebuilder = new OEXEBuilder(null);
      exebuilder.build();
    } catch (Exception e) {
        e.printStackTrace();
        test_status.setTestStatus(ETestStatus.FAILED);
    }      
    return test_status;
  }
  
  public static void main(String[] args) {
    TestEXEBuilder tester = new TestEXEBuilder();
    tester.runTest();
 }
}
