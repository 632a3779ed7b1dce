package com.brabelia.test_bravevia;

/**
 * Declares no fields or methods. The notes list backup hosts and good and bad pair cases.
 */
public class BackupSrcFolder {

	// RAID 5 backup host

	// RAID 1 backup host

	// Azure backup host

	// AWS backup host

	// discover project source files
	// for each Service file extension pair in program code segment good pair
	// for each Service file extension pair in program code segment bad pair
}
