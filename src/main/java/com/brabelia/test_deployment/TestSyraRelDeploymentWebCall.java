package com.brabelia.test_deployment;

/**
 * Declares no fields or methods. The notes list build job steps.
 */
public class TestSyraRelDeploymentWebCall {

	// get host slave port
	// en queue build job
	// get build status and output
}
