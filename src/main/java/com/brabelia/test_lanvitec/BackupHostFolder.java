package com.brabelia.test_lanvitec;

/**
 * Declares no fields or methods. The notes list backup targets.
 */
public class BackupHostFolder {

  // RAID 5 backup host
  // Azure backup host
  // AWS backup host
}
