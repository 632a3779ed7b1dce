package com.brabelia.test_sameversion;

/**
 * Declares no fields or methods. The notes list backup hosts and good and bad pair cases.
 */
public class BackupSrcFolder {

  // RAID 5 backup host
  // RAID 1 backup host
  // cloud backup host
  // delta backup host

  // discover local project data archive project source
  // for each Service file extension pair in program code segment good pair
  // for each Service file extension pair in program code segment bad pair
}
