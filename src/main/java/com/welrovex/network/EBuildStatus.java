/*
 * Lists the stages and final outcomes a build can be recorded in.
 */
package com.welrovex.network;

public enum EBuildStatus {
      PENDING,  
      BUILDING,
      ABORTED,
      SUCCESS,
      FAILED; 
                   
  }
