package com.brabelia.test;

/**
 * A test the QA bench runs: runTest() does the work and returns its status.
 */
public interface ITest {

	public String getName();

	public OTestStatus runTest();

}
