/*
 * Command-line check that sends an upload-folder web call and then a download-folder web call with
 * the same connection settings. main runs this round trip once against the local host on port 21.
 * It prints any exception, and it prints the DONE line either way. A non-null error message in
 * either reply throws an exception, so a failed upload skips the download.
 */
package com.ixlalix.test;

import com.ixlalix.webcall.ODownloadFolderWebCallReply;
import com.ixlalix.webcall.ODownloadFolderWebCallRequest;
import com.ixlalix.webcall.OUploadFolderWebCallReply;
import com.ixlalix.webcall.OUploadFolderWebCallRequest;
import com.welrovex.webcall.OWebCall;

import java.io.File;

public class OFTPPadTester
{
    public static void main(String[] args)
    {
        try
        {
            OFTPPadTester ftppdtester = new OFTPPadTester();
            ftppdtester.testUploadFolder("localhost", "21", "spotadmin", "<password>", "c:\\testffs", "/testffs");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        System.out.println("OFTPPadTester DONE");
    }

    public void testAddUser(String username, String password) throws Exception
    {

    }

    public void testUploadFolder(String host, String port, String username, String password, String localfolder, String remotefolder) throws Exception
    {
        System.out.println("WebCall to upload folder");

        OUploadFolderWebCallRequest request = new OUploadFolderWebCallRequest();
        request.setHost(host);
        request.setPort(port);
        request.setUsername(username);
        request.setPassword(password);
        request.setLocalFolder(localfolder);
        request.setRemoteFolder(remotefolder);

        // Passes the agent's fully qualified class name, together with the request, to
        // OWebCall.invoke and casts the result to the upload reply type.
        OUploadFolderWebCallReply reply = (OUploadFolderWebCallReply)OWebCall.invoke("com.ixlalix.webcall.OUploadFolderWebCallAgent", request);
        System.out.println("reply status=" + reply.getStatus());
        // Only the error message decides failure here; the status is printed but not tested.
        if (reply.getErrorMessage() != null)
        {
            throw new Exception("Error uploading folder: " + reply.getErrorMessage());
        }

        System.out.println("WebCall to download folder");

        ODownloadFolderWebCallRequest downloadrequest = new ODownloadFolderWebCallRequest();
        downloadrequest.setHost(host);
        downloadrequest.setPort(port);
        downloadrequest.setUsername(username);
        downloadrequest.setPassword(password);
        // The download goes into a sibling folder named after the source plus _download, so it
        // lands beside the source rather than in it; for example, data becomes data_download.
        downloadrequest.setLocalFolder(localfolder + "_download");
        downloadrequest.setRemoteFolder(remotefolder);

        ODownloadFolderWebCallReply downloadreply = (ODownloadFolderWebCallReply)OWebCall.invoke("com.ixlalix.webcall.ODownloadFolderWebCallAgent", downloadrequest);
        System.out.println("reply status=" + downloadreply.getStatus());
        if (downloadreply.getErrorMessage() != null)
        {
            throw new Exception("Error download folder: " + downloadreply.getErrorMessage());
        }

        File uploadfolder = new File(localfolder);
        File downloadfolder = new File(localfolder + "_download");
    }
}
