package com.brabelia.test_mail;

/**
 * Declares no fields or methods. The notes walk mail setup steps in order, each with good, bad or
 * empty input.
 */
public class TestMailServer {

  // create mail root path good data
  // create mail root path bad data
  // create domain data good data
  // create domain data bad data
  // create domain directory good data
  // create domain directory bad data
  // create user names no data
  // create user names good data
  // create user names bad data
  // create mail user directories good data
  // create mail user directories bad data
  // load mail for user no user
  // load mail for user no mail
  // load mail for user good data
  // load mail for user bad data
  // start mail server good data
  // start mail server bad data
  // stop mail server good data
  // stop mail server bad data
}
