package com.brabelia.test;

public enum ETestStatus {
	PASSED,
	FAILED
}
