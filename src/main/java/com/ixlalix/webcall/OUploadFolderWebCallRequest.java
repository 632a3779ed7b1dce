/*
 * Holds six string settings for a folder upload, each with a getter and a setter: host, port, user
 * name, password, local folder and remote folder. The upload agent passes them in that order to
 * the server's uploadFolder.
 */
package com.ixlalix.webcall;

public class OUploadFolderWebCallRequest
{
    String m_Host;
    /**
     * Kept as text, for example "21", and handed on without parsing.
     */
    String m_Port;
    String m_Username;
    String m_Password;
    /**
     * Local source folder; the tester's later download uses this same name plus _download.
     */
    String m_LocalFolder;
    String m_RemoteFolder;
    
    public String getHost()
    {
        return m_Host;
    }
    
    public void setHost(String host)
    {
        m_Host = host;
    }
    
    public String getPort()
    {
        return m_Port;
    }
    
    public void setPort(String port)
    {
        m_Port = port;
    }
    
    public String getUsername()
    {
        return m_Username;
    }
    
    public void setUsername(String username)
    {
        m_Username = username;
    }
    
    public String getPassword()
    {
        return m_Password;
    }
    
    public void setPassword(String password)
    {
        m_Password = password;
    }
    
    public String getLocalFolder()
    {
        return m_LocalFolder;
    }
    
    public void setLocalFolder(String localFolder)
    {
        m_LocalFolder = localFolder;
    }
    
    public String getRemoteFolder()
    {
        return m_RemoteFolder;
    }
    
    public void setRemoteFolder(String remoteFolder)
    {
        m_RemoteFolder = remoteFolder;
    }
}
