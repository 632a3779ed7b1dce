package com.brabelia.test_bravevia;

/**
 * Declares no fields or methods. The notes list backup hosts and per-pair and per-node cases.
 */
public class BackupDataFolder {

	// RAID 5 backup host

	// RAID 1 backup host

	// Azure backup host

	// AWS backup host
        
    // dscover project source files
    // for each Type pair in partitioning strategy good pairs
    // for each Type pair in partitioning strategy bad pairs
    // for node in cloud clone node data local data
    // for node in cloud clone node data remote data
}
