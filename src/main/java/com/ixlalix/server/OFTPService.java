/*
 * Moves files between local folders and an FTP server through one shared static Ftp client.
 * getInstance must run before any static method, because only the private constructor creates
 * m_Client, and connect uses it directly. uploadFolder, downloadFile and downloadFolder each
 * connect, transfer and disconnect on their own. uploadFile and listRemoteFolder use the client as
 * it stands, so the caller must connect first.
 */
package com.ixlalix.server;

import com.welrovex.sync.OArchiveManager;

import cz.dhl.ftp.Ftp;
import cz.dhl.ftp.FtpConnect;
import cz.dhl.ftp.FtpFile;
import cz.dhl.io.CoFile;
import cz.dhl.io.CoLoad;
import cz.dhl.io.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OFTPService 
{
  String m_Host;
  int m_Port = 21;
  String m_Username;
  String m_Password;
  /**
   * Static and shared by every call. It is null until getInstance has run the constructor.
   */
  static Ftp m_Client;
  FtpConnect m_Connection;
  boolean m_isConnected;
  
  static OFTPService g_Instance;
  
  public static
  OFTPService getInstance()
  {
    if(g_Instance == null)
    {
      g_Instance = new OFTPService();
    }
    
    return g_Instance;
  }
  
  private
  OFTPService()
  {
    m_Client = new Ftp();
  }
  
  public static void connect(String host, String port, String username, String password) throws Exception
  {
    // Connect the FTP client.    

    if(!m_Client.connect(host, Integer.parseInt(port)))
      throw new Exception("FTP connection failed");
    // A null username skips login entirely. A non-numeric port makes parseInt throw before any
    // connection is tried.
    if(username != null && !m_Client.login(username, password))
      throw new Exception("FTP login failed");
  }
  
  public static void disconnect()
  {
    m_Client.disconnect();
  }

  public boolean uploadFile(String localpath, String remotepath, long lastuploadtimestamp)
  {
    // Upload only if the local file has been changed since the supplied lastupload 
    // timestamp.
    LocalFile f = new LocalFile(localpath);
    // Only strictly newer files are sent, so a file modified at 1000 with a stored time of 1000 is
    // skipped. A skipped file counts as success.
    if(f.lastModified() > lastuploadtimestamp)
    {
      return CoLoad.copy(new FtpFile(remotepath, m_Client), new LocalFile(localpath));
    }
    
    return true;
  }

  public static boolean uploadFolder(String host, String port, String username, String password, String localpath, String remotepath, long lastuploadtimestamp) throws Exception
  {
    // Upload the local folder recursively only if the files 
    // have been modified since the supplied lastuploadtimestamp.
    
    File folder = new File(localpath);
    if(folder.exists() && folder.isDirectory())
    {
      ArrayList<LocalFile> uploadfiles = new ArrayList<LocalFile>();
      ArrayList<String> modifiedfiles = OArchiveManager.listAllModifiedFiles(localpath, lastuploadtimestamp, null, null);
      for(int i = 0;i < modifiedfiles.size();i++)
      {
        // Each entry is joined to localpath, and later to remotepath, by plain concatenation with
        // no separator added, so each pair must combine into a valid path as given.
        uploadfiles.add(new LocalFile(localpath + modifiedfiles.get(i)));
      }

      boolean success = true;
      // When nothing was modified, the server is never contacted and the result is true, which
      // lets OFTPPadServer record a new upload time.
      if(!modifiedfiles.isEmpty())
      {
        LocalFile[] localfiles = new LocalFile[uploadfiles.size()];
        uploadfiles.toArray(localfiles);
        
        connect(host, port, username, password);
        
        for(int i = 0;i < modifiedfiles.size();i++)
        {
           FtpFile remotefile = new FtpFile(remotepath + modifiedfiles.get(i), m_Client);        
           LocalFile localfile = new LocalFile(localpath + modifiedfiles.get(i));
           // Any failed file makes the whole upload fail.
           if(!CoLoad.copy(remotefile, localfile))
           {
               // The loop goes on after a failure, so later files are still tried before false is
               // returned.
               success = false;
               System.out.println("ERROR uploading: "+modifiedfiles.get(i));
           }
        }
        
        disconnect();
      }
      
      return success;
    }
    else
    {
      // A missing path or a plain file is rejected before any connection is made.
      throw new IllegalArgumentException("Folder does not exist: " + localpath);
    }
  }

  public static boolean downloadFile(String host, String port, String username, String password, String localpath, String remotepath) throws Exception
  {
    // Create the local folder.
    
    File folder = new File(localpath);
    // Creates localpath and any missing parents as directories before connecting.
    folder.mkdirs();
    
    connect(host, port, username, password);        
        
    boolean status = CoLoad.copy(new LocalFile(localpath), new FtpFile(remotepath, m_Client));
       
    disconnect();
    
    return status;
  }



  public static boolean downloadFolder(String host, String port, String username, String password, String localpath, String remotepath) throws Exception
  {
    File localfolder = new File(localpath);
    localfolder.mkdirs();
    
    connect(host, port, username, password);  
    
    FtpFile folder = new FtpFile(remotepath, m_Client);
    // Copies the entries listed directly under remotepath into localpath in one call, and returns
    // the boolean from CoLoad.copy unchanged.
    CoFile[] remotefiles = folder.listCoFiles();
    boolean status = CoLoad.copy(new LocalFile(localpath), remotefiles);
    
    disconnect();
    
    return status;
  }
  
  public List<String> listRemoteFolder(String remotepath)
  {
    ArrayList<String> remotefilelist = new ArrayList<String>();
    
    FtpFile folder = new FtpFile(remotepath, m_Client);
    CoFile[] remotefiles = folder.listCoFiles();
    // A null listing gives an empty list. Only bare names are returned, not full paths.
    if(remotefiles != null)
    {
      for(int i = 0;i < remotefiles.length;i++)
      {
        remotefilelist.add(remotefiles[i].getName());
      }
    }
    
    return remotefilelist;
  }
  
  public List<String> listLocalFolder(String localpath)
  {
    ArrayList<String> filelist = new ArrayList<String>();
    
    File folder = new File(localpath);
    // listFiles gives null when the path is not a directory or cannot be read, which again gives
    // an empty list. Subfolders appear as names but are not entered.
    File[] localfiles = folder.listFiles();
    if(localfiles != null)
    {
      for(int i = 0;i < localfiles.length;i++)
      {
        filelist.add(localfiles[i].getName());
      }
    }
    
    return filelist;
  }
}
