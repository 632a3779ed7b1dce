package com.brabelia.test_bravevia;

/**
 * Declares no fields or methods. The notes list backup hosts, search styles and backup formats.
 */
public class BackupHBase {

	// RAID 5 backup host

	// RAID 1 backup host

	// Azure backup host

	// AWS backup host
        
    // search using quick script, engineer figure out intellij idea for syntax tree and rules for annotation
    // search using declarative expression language, engineer figure out intellij idea for syntax tree and annotation
    // search using linux commands
    // search using mro
	// backup db using local file format copy in db save to memory
	// backup db using exposed file unzip bz zip04 format
	// backup db using distributed file streaming http hdfs format
}
