package com.brabelia.test_lanvitec;

/**
 * Declares no fields or methods. The notes cover access and wrong-password cases.
 */
public class AdministerHostDrive {
  
  // get access to administer drive
  // administer drive with wrong password
}
