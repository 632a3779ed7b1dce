package com.welrovex.network;

 /**
  * Declares no constants, so an EHardwareError field can only ever hold null.
  */
 public enum EHardwareError
    {
        ; //TODO: writeme
    }
