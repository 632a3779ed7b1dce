package com.brabelia.test_sameversion;

/**
 * Declares no fields or methods. The notes cross REST and RPC operations with select, insert,
 * update and delete cases, good and bad.
 */
public class BackupConfigFolder {

  // RAID 5 backup host
  // RAID 1 backup host
  // cloud backup host
  // delta backup host
  // discover local project config archive project source
  // for each service interface resource class operation good service name select
  // for each service interface resource class operation bad service name select
  // for each service interface resource class operation good paging select
  // for each service interface resource class operation bad paging select
  // for each service interface resource class operation good sorting select
  // for each service interface resource class operation bad sorting select
  // for each service interface resource class operation good filtering select
  // for each service interface resource class operation bad filtering select
  // for each service interface resource class operation good attribute head select
  // for each service interface resource class operation bad attribute head select
  
  // for each service REST interface operation get selebct
  // for each service RPC interface operation get selebct
  // for each service REST interface operation get list by datetime range selebct
  // for each service RPC interface operation get list by datetime range selebct
  // for each service REST interface operation interface operation get list by numeric range selebct
  // for each service RPC interface operation get list by numeric range selebct
  // for each service REST interface operation get list by string prefix selebct
  // for each service RPC interface operation get list by string prefix selebct
  // for each service REST interface operation get list by geo shape selebct
  // for each service RPC interface operation get list by geo shape selebct
  // for each service interface resource class operation get without exception selebct
  // for each service interface resource class operation get with exception selebct
  
  // for each service REST interface operation post single insert
  // for each service REST interface operation post list insert
  // for each service REST interface operation put single update
  // for each service REST interface operation put list update
  // for each service REST interface operation delete single update
  // for each service REST interface operation delete list update
  
  // for each service RPC interface operation post single insert
  // for each service RPC interface operation post list insert
  // for each service RPC interface operation put single update
  // for each service RPC interface operation put list update
  // for each service RPC interface operation delete single update
  // for each service RPC interface operation delete list update
  
  
  // for each service REST interface operation post single insert
  // for each service REST interface operation post list insert
  // for each service REST interface operation put single update
  // for each service REST interface operation put list update
  // for each service REST interface operation delete single update
  // for each service REST interface operation delete list update
  
  // for each service RPC interface operation post single insert
  // for each service RPC interface operation post list insert
  // for each service RPC interface operation put single update
  // for each service RPC interface operation put list update
  // for each service RPC interface operation delete single update
  // for each service RPC interface operation delete list update
}
