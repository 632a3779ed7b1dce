package com.brabelia.test_mail;

/**
 * Declares no fields or methods. The notes pair send and receive with good and bad data per
 * provider.
 */
public class TestMailClient {
  
  // test send mail good data
  // test send mail bad data
  // test receive mail good data
  // test receive mail bad data
  // test send mail gmail good data
  // test send mail gmail bad data
  // test send mail netcomet good data
  // test send mail netcomet bad data
  // test receive mail gmail good data
  // test receive mail gmail bad data
  // test receive mail netcomet good data
  // test receive mail netcomet bad data
}
