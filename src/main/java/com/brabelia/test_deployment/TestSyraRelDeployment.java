package com.brabelia.test_deployment;

/**
 * Declares no fields or methods. The notes list installation steps and progress and error
 * reporting.
 */
public class TestSyraRelDeployment {

  // LanviTec installation
  // Push Amazon Azure QueryCloud Desktop installation
  // Push Amazon AWS QueryCloud Desktop installation
  // Push HP QueryCloud Desktop installation
  // Launch SyraRel Builder ui 
	// invoke installation npm install
	// invoke installation Launch 4j
	// invoke installation PEBuilder
	// invoke installation IIS Express
	// invoke installation Apache
	// show deployment progress
  // invoke installation compile source code 
	// show deployment progress
	// show deployment errors
}
