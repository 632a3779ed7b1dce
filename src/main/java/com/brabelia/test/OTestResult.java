package com.brabelia.test;

import java.util.ArrayList;

/**
 * The errors a test run found, in the order they were added.
 */
public class OTestResult {

	ArrayList<OTestError> m_Errors = new ArrayList<OTestError>();

	public void addError(OTestError error) {
		m_Errors.add(error);
	}

}
