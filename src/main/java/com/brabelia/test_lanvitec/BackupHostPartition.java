package com.brabelia.test_lanvitec;

/**
 * Declares no fields or methods. The notes list backup targets.
 */
public class BackupHostPartition {

  // RAID 1 backup host
  // Azure backup host
  // AWS backup host
}
