package com.brabelia.test_bravevia;

/**
 * Declares no fields or methods. The notes list backup hosts and the resource name kinds.
 */
public class BackupConfigFolder {

	// RAID 5 backup host

	// RAID 1 backup host

	// Azure backup host

	// AWS backup host
  
  //resource names
    // js config configuration property names
    // directory configuration directory names
    // file list configuration file names
    // files lis properties in service configuration file names
    // extension lis configuration extension names
    // entity names
    // web agent names
    
            
}
