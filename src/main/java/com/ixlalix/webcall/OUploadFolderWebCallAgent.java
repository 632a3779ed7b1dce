/*
 * Serves the upload-folder web call by passing the six request settings to uploadFolder on the
 * server object returned by OFTPPadServer.getInstance. It answers with status SUCCESS, or with
 * FAIL plus the exception message. Exceptions raised inside the try, including a request of the
 * wrong type, become a reply rather than propagating.
 */
package com.ixlalix.webcall;

import com.ixlalix.server.OFTPPadServer;
import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class OUploadFolderWebCallAgent implements IWebCallAgent
{
    public Object service(OWebCall webcall, Object request) throws Exception
    {
        System.out.println("OUploadFolderWebCallAgent: service");
        
        OUploadFolderWebCallReply reply = new OUploadFolderWebCallReply();
        
        try
        {
            OUploadFolderWebCallRequest wcrequest = (OUploadFolderWebCallRequest)request;
            
            OFTPPadServer ftpserver = OFTPPadServer.getInstance();
            ftpserver.uploadFolder(wcrequest.getHost(), wcrequest.getPort(), wcrequest.getUsername(), wcrequest.getPassword(), wcrequest.getLocalFolder(), wcrequest.getRemoteFolder());
            
            reply.setStatus("SUCCESS");
        }
        catch (Exception e)
        { 
            reply.setStatus("FAIL");
            // getMessage may return null, so callers should rely on the status to detect failure.
            reply.setErrorMessage(e.getMessage());    
        }
                
        return reply;    
    }
}
