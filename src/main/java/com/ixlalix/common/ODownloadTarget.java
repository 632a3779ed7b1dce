/*
 * Holds one download destination as plain strings: FTP host, port, login name and password, and a
 * local and a remote folder, each with a getter and setter. Fields start null and stay null unless
 * set.
 */
package com.ixlalix.common;

public class ODownloadTarget
{
  String m_Host;
  /**
   * Kept as text rather than a number, exactly as read from the Port element.
   */
  String m_Port;
  String m_Username;
  String m_Password;
  String m_LocalFolder;
  String m_RemoteFolder;

  public
  ODownloadTarget()
  {
  }



  public String getHost()
  { return m_Host; }

  public void setHost(String host)
  { m_Host = host; }

  public String getPort()
  { return m_Port; }

  public void setPort(String port)
  { m_Port = port; }

  public String getUsername()
  { return m_Username; }

  public void setUsername(String username)
  { m_Username = username; }

  public String getPassword()
  { return m_Password; }

  public void setPassword(String password)
  { m_Password = password; }

  public String getLocalFolder()
  { return m_LocalFolder; }

  public void setLocalFolder(String folder)
  { m_LocalFolder = folder; }

  public String getRemoteFolder()
  { return m_RemoteFolder; }

  public void setRemoteFolder(String folder)
  { m_RemoteFolder = folder; }
}
