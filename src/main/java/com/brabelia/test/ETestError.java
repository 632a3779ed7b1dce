package com.brabelia.test;

public enum ETestError {
	UNEXPECTED_ERROR
}
