package com.brabelia.test_bravevia;

/**
 * Declares no fields or methods. The notes list backup hosts and formats.
 */
public class BackupBDB {
  
  // RAID 5 backup host

	// RAID 1 backup host

	// Azure backup host

	// AWS backup host
  
  // backup db using local file format copy in db save to memory
  // backup db using exposed file unzip bz zip04 format
  // backup db using distributed file streaming http hdfs format
}
