package com.ixlalix.server;

import com.welrovex.portalxp.OPortalXP;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.StringWriter;

/**
 * Entry points for folder transfers. The static methods are synchronized on the class, so only one
 * transfer or timestamp update runs at a time.
 */
public class OFTPPadServer
{
  static OFTPPadServer g_Instance;

  public static
  OFTPPadServer getInstance()
  {
    if(g_Instance == null)
      g_Instance = new OFTPPadServer();

    return g_Instance;
  }


  private
  OFTPPadServer()
  {
  }

  public static void addUser(String username, String password) throws Exception
  {
  }

  public static synchronized void uploadFolder(String host, String port, String username, String password, String localfolder, String remotefolder) throws Exception
  {
    try
    {
      // Upload only the folder files that have been modified since
      // the last upload.

      OFTPService.getInstance();
      boolean status = OFTPService.uploadFolder(host, port, username, password, localfolder, remotefolder, getLastUploadTimestamp(localfolder));
      // The stored time only moves forward when uploadFolder returns true. Otherwise the next run
      // passes the old timestamp again.
      if(status)
        setLastUploadTimestamp(localfolder, System.currentTimeMillis());
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }

  public static synchronized void downloadFolder(String host, String port, String username, String password, String localfolder, String remotefolder) throws Exception
  {
      // Download the whole remote folder onto the local folder.

      OFTPService.getInstance();
      OFTPService.downloadFolder(host, port, username, password, localfolder, remotefolder);
  }

  /**
   * Reads ixlalix.lastupload from the system dir. It holds one "folder|millis" line per folder, for
   * example "/site|123456", and folders are matched ignoring case. Returns 0 when the file or the
   * entry is missing, or on any exception.
   */
  static synchronized long getLastUploadTimestamp(String folderpath)
  {
    try
    {
      File file = new File(OPortalXP.getSystemDir()+"/ixlalix.lastupload");
      if(file.exists())
      {
        LineNumberReader linereader = new LineNumberReader(new FileReader(file));
        String line = linereader.readLine();
        String timestampText = null;
        for(;line != null;line = linereader.readLine())
        {
          // A line without "|" yields the whole line as the folder. If such a line matches,
          // reading index 1 throws and 0 is returned.
          String entryFolder = line.split("\\|")[0];
          if(folderpath.equalsIgnoreCase(entryFolder))
          {
            timestampText = line.split("\\|")[1];
            break;
          }
        }
        linereader.close();
        if(timestampText != null)
        {
          long ts = Long.parseLong(timestampText);
          return ts;
        }
      }
      else
      {
        return 0;
      }
    }
    catch(Exception ex)
    {
    }

    return 0;
  }

  /**
   * Rewrites the whole file with CRLF line ends. A matching entry is replaced, other lines are
   * copied unchanged, and a new entry is appended when none matched. Errors are dropped silently.
   */
  static synchronized void setLastUploadTimestamp(String folderpath, long timestamp)
  {
    try
    {
      StringWriter sw = new StringWriter();
      File file = new File(OPortalXP.getSystemDir()+"/ixlalix.lastupload");
      if(file.exists())
      {
        boolean found = false;
        LineNumberReader linereader = new LineNumberReader(new FileReader(file));
        String line = linereader.readLine();
        String timestampText = null;
        for(;line != null;line = linereader.readLine())
        {
          // Check if the line holds the previous value of the
          // local folder. If it does replace. If the folder
          // is not in the list then add it.
          String entryFolder = line.split("\\|")[0];
          if(folderpath.equalsIgnoreCase(entryFolder))
          {
            found = true;
            sw.write(folderpath+"|"+String.valueOf(timestamp)+"\r\n");
          }
          else
            sw.write(line+"\r\n");
        }
        linereader.close();
        if(!found)
          sw.write(folderpath+"|"+String.valueOf(timestamp)+"\r\n");
      }
      else
      {
        sw.write(folderpath+"|"+String.valueOf(timestamp)+"\r\n");
      }

      FileWriter writer = new FileWriter(OPortalXP.getSystemDir()+"/ixlalix.lastupload");
      writer.write(sw.toString());
      writer.close();
    }
    catch(Exception ex)
    {
    }
  }
}
