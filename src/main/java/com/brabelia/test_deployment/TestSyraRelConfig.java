package com.brabelia.test_deployment;

/**
 * Declares no fields or methods. The notes pair each get, set and delete by key or name with good
 * and bad inputs.
 */
public class TestSyraRelConfig {

	// push deployment
	// get config setting by key good
	// get config setting by key bad
	// get config setting by name good
	// get config setting by name bad
	// set config setting by key good
	// set config setting by key bad
	// set config setting by name good
	// set config setting by name bad
	// show config change on screen
	// print config settings
	// delete setting by name good
	// delete setting by key good
	// delete setting by name bad
	// delete setting by key bad
}
