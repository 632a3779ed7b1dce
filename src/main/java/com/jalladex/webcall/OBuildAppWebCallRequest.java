/*
 * Input to a build call: the app name, its type and an optional builder class name.
 */
package com.jalladex.webcall;

public class OBuildAppWebCallRequest
{
  public String m_App;
  public String m_AppType;
  public String m_AppBuilderClass;
}
