/*
 * Holds FTP connection settings and one client object, and copies single files or folder contents
 * between local disk and the server through the library's copy routine. A constructor sets host,
 * port and credentials. connect must run before any transfer, because every transfer builds its
 * remote file handle on the same client; disconnect ends the session. Folder transfers gather the
 * entries of the source folder into an array and pass the array to a single copy call.
 */
package com.ixlalix.client;

import cz.dhl.ftp.Ftp;
import cz.dhl.ftp.FtpConnect;
import cz.dhl.ftp.FtpFile;
import cz.dhl.io.CoFile;
import cz.dhl.io.CoLoad;
import cz.dhl.io.LocalFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OFTPPad {
    String m_Host;
    /**
     * Default FTP port, kept when the no-argument constructor is used.
     */
    int m_Port=21;
    String m_Username;
    String m_Password;
    Ftp m_Client = new Ftp();
    FtpConnect m_Connection;

    public OFTPPad() {
    }

    public OFTPPad(String host, String port, String username, String password) {
        m_Host = host;
        // A port string that is not an integer throws NumberFormatException; "2121" gives 2121.
        m_Port = Integer.parseInt(port);
        m_Username = username;
        m_Password = password;
    }

    public OFTPPad(String host, int port, String username, String password) {
        m_Host = host;
        m_Port = port;
        m_Username = username;
        m_Password = password;
}
    public void connect() throws IOException {
        m_Client.connect(m_Host, m_Port);
        // Login runs only when a username is set, so without one the client stays connected but
        // does not log in.
        if(m_Username != null)
        {
            m_Client.login(m_Username, m_Password);
        }
    }

    public void disconnect() {
        m_Client.disconnect();
    }

    public boolean uploadFile(String localpath, String remotepath)
    {
        // The remote target is passed first and the local source second, and downloadFile swaps
        // that order; the copy's boolean result is returned unchanged.
        return CoLoad.copy(new FtpFile(remotepath, m_Client), new LocalFile(localpath));
    }
    public boolean uploadFolder(String localpath, String remotepath) throws Exception
    {
        File folder = new File(localpath);
        // A missing path, or one that names a plain file, throws IllegalArgumentException and
        // copies nothing.
        if(folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            LocalFile[] localfiles = new LocalFile[files.length];
            for(int i=0;i<files.length;i++)
            {
                // Absolute paths make each entry independent of the process working directory.
                localfiles[i]= new LocalFile(files[i].getAbsolutePath());
            }
            return CoLoad.copy(new FtpFile(remotepath, m_Client), localfiles);
        }
        else
            throw new IllegalArgumentException("Folder does not exist: " + localpath);
    }
    public boolean downloadFile(String remotepath, String localpath)
    {
        return CoLoad.copy(new LocalFile(localpath), new FtpFile(remotepath, m_Client));
    }
    public boolean downloadFolder(String remotepath, String localpath)
    {
        FtpFile folder = new FtpFile(remotepath, m_Client);
        // The remote folder is listed over the live connection, and its entries are copied into
        // the local path in one call.
        CoFile[] remotefiles = folder.listCoFiles();
        return CoLoad.copy(new LocalFile(localpath), remotefiles);
    }
    public List<String> listRemoteFolder(String remotepath)
    {
        return null;
    }
    public List<String> listLocalFolder(String localpath)
    {
        return null;
    }
}
