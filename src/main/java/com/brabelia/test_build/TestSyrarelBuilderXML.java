/*
 * Checks that SyrarelBuilder accepts a good XML config and rejects a bad one, both read from fixed
 * Windows paths. Building with the good path must not throw, and building with the bad path must
 * throw. Each broken expectation adds an UNEXPECTED_ERROR OTestError with a description and
 * timestamp to test_result and sets the status to FAILED.
 */
package com.brabelia.test_build;

import com.syrarel.sdk.SyrarelBuilder;
import com.brabelia.test.ETestError;
import com.brabelia.test.ETestStatus;
import com.brabelia.test.ITest;
import com.brabelia.test.OTestError;
import com.brabelia.test.OTestResult;
import com.brabelia.test.OTestStatus;

public class TestSyrarelBuilderXML implements ITest {

  @Override 
  public String getName() {
    return "TestSyrarelBuilderXML";
  }
  
  @Override 
  public OTestStatus runTest() {
    
    String good_config = "C:\\numsci\\src\\com\\numberdesk\\sdk\\lang\\java\\NumberdeskSDKTools\\test\\data\\GoodNumberdeskBuilder.xml";
    String bad_config = "C:\\numsci\\src\\com\\numberdesk\\sdk\\lang\\java\\NumberdeskSDKTools\\test\\data\\BadNumberdeskBuilder.xml";
    
    OTestStatus test_status = new OTestStatus();
    test_status.setTestName(this.getName());
    test_status.setTestStatus(ETestStatus.PASSED);
    OTestResult test_result = new OTestResult();
    try {
      @SuppressWarnings("unused")
      SyrarelBuilder builder = new SyrarelBuilder(good_config);
    } catch (Exception e) {
      OTestError error = new OTestError();
      error.setTestError(ETestError.UNEXPECTED_ERROR);
      error.setDescription(e.getMessage());
      error.setTimestamp(System.currentTimeMillis());
      test_result.addError(error);
      test_status.setTestStatus(ETestStatus.FAILED);
    }      
    // Runs even if the good-config check failed. An exception here is the expected outcome and is
    // swallowed, so only a successful construction counts as a failure.
    try {
      @SuppressWarnings("unused")
      SyrarelBuilder builder = new SyrarelBuilder(bad_config);
      // reaching this point means the bad config was accepted
      OTestError error = new OTestError();
      error.setTestError(ETestError.UNEXPECTED_ERROR);
      error.setDescription("Bad config does not produce eror");
      error.setTimestamp(System.currentTimeMillis());
      test_result.addError(error);
      test_status.setTestStatus(ETestStatus.FAILED);
    } catch (Exception e) {}
    
    return test_status;
  }
}
