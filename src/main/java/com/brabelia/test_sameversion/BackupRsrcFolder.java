package com.brabelia.test_sameversion;

/**
 * Declares no fields or methods. The notes list backup hosts and per-pair and per-node cases.
 */
public class BackupRsrcFolder {

  // RAID 5 backup host
  // RAID 1 backup host
  // cloud backup host
  // delta backup host

  // discover local project data archive project source
  // for each Type pair in partitioning strategy good pairs
  // for each Type pair in partitioning strategy bad pairs
  // for node in cloud clone node data local data
  // for node in cloud clone node data remote data
}
