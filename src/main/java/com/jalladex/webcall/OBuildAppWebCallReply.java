/*
 * Result of a build call: status OK or FAIL, plus the error text on failure.
 */
package com.jalladex.webcall;

public class OBuildAppWebCallReply
{
  public String m_BuildStatus;
  public String m_BuildErrors;
}
