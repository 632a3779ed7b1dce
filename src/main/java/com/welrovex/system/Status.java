/*
 * Holds shared status constants and wraps an optional property bag, where a null bag means
 * success, so toBoolean gives true and toString gives "OK", and any bag means failure.
 */
package com.welrovex.system;

import com.welrovex.client.OPropertyBag;

public class Status 
{
  public static final int TRUE = 1;
  public static final int FALSE = 0;
  public static final int INVALID = -1;

  public static final int NOERROR = 0x0;
  public static final int NULL = 0x01;
  public static final int ERROR_INVALID_FORMAT = 0x10;
  public static final int ERROR_SUBSTRING_NOT_FOUND = 0x11;
  public static final int ERROR_INVALID_OP = 0x12;
  public static final int ERROR_INVALID_TYPE = 0x13;
  public static final int ERROR_EXCEPTION = 0x14;

  OPropertyBag m_StatusPropertyBag;

  /**
   * Leaves the bag null, which gives a success status.
   */
  public Status()
  {
  }

  public Status(OPropertyBag status)
  {
    m_StatusPropertyBag = status;
  }
  
  public Boolean toBoolean()
  {
    if(m_StatusPropertyBag == null)
      return new Boolean(true);
    return new Boolean(false);
  }

  public String toString()
  {
    if(m_StatusPropertyBag == null)
      return "OK";

    return "Error";
  }

  public OPropertyBag getPropertyBag()
  {
    return m_StatusPropertyBag;
  }
 
}
