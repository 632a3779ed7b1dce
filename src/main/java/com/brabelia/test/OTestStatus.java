package com.brabelia.test;

/**
 * The outcome of one test run, printed by the QA bench as "name: status".
 */
public class OTestStatus {

	String m_TestName;
	ETestStatus m_TestStatus;

	public void setTestName(String name) {
		m_TestName = name;
	}

	public void setTestStatus(ETestStatus status) {
		m_TestStatus = status;
	}

	@Override
	public String toString() {
		return m_TestName + ": " + m_TestStatus;
	}

}
