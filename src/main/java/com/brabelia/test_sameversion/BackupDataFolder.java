package com.brabelia.test_sameversion;

/**
 * Declares no fields or methods. The notes list backup hosts.
 */
public class BackupDataFolder {

  // RAID 5 backup host
  // RAID 1 backup host
  // cloud backup host
  // delta backup host
  // discover local project data archive project source
}
