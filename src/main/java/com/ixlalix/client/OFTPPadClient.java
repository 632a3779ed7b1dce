/*
 * Command-line loop that, at a fixed interval, rereads a config file and sends one folder-transfer
 * request per upload or download target to a remote agent through a web call, without moving files
 * itself. main checks the two arguments and hands them to run. run repeats for as long as the
 * interval is positive, with all uploads done before any download on each pass. A failed call or
 * an error reply ends the loop, and main prints the stack trace.
 */
package com.ixlalix.client;

import com.ixlalix.common.ODownloadTarget;
import com.ixlalix.common.OFTPPadConfig;
import com.ixlalix.common.OUploadTarget;
import com.ixlalix.webcall.ODownloadFolderWebCallReply;
import com.ixlalix.webcall.ODownloadFolderWebCallRequest;
import com.ixlalix.webcall.OUploadFolderWebCallReply;
import com.ixlalix.webcall.OUploadFolderWebCallRequest;
import com.welrovex.webcall.OWebCall;

import java.util.List;

public class OFTPPadClient{

    public static void main(String args[]) {
        try {
            String config_file = "C:\\deployspot\\config\\ftppad.xml";
            int run_interval = 30000;

            // Both arguments are required; with fewer than two the program exits with status 1
            // before anything runs.
            if(args.length < 2) {
                System.out.println("Usage: OFTPPadClient <config_file> <run_interval>");
                System.exit(1);
            }
            config_file = args[0];
            // The interval is in milliseconds, so 30000 waits 30 seconds between passes; a
            // non-number throws and is caught below.
            run_interval = Integer.parseInt(args[1]);

            OFTPPadClient ixlalix = new OFTPPadClient();
            ixlalix.run(config_file, run_interval);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    public void run(String config_file, int run_interval) throws Exception {
        // The interval never changes inside the loop: a positive value repeats until an exception,
        // and zero or a negative value returns at once.
        while(run_interval > 0) {
            OFTPPadConfig config = new OFTPPadConfig();
            // The config is reloaded on every pass, so edits take effect on the next cycle.
            config.load(config_file);
            List<OUploadTarget> uploadtargets = config.getUploadTargets();
            for(OUploadTarget target: uploadtargets) {
                uploadTarget(target);
            }

            List<ODownloadTarget> downloadtargets = config.getDownloadTargets();
            for(ODownloadTarget target: downloadtargets) {
                downloadTarget(target);
            }

            sleep(run_interval);
        }
    }
    public void uploadTarget(OUploadTarget uploadtarget) throws Exception {
        System.out.println("Call uploadTarget");

        OUploadFolderWebCallRequest request = new OUploadFolderWebCallRequest();
        request.setHost(uploadtarget.getHost());
        request.setPort(uploadtarget.getPort());
        request.setUsername(uploadtarget.getUsername());
        request.setPassword(uploadtarget.getPassword());
        request.setLocalFolder(uploadtarget.getLocalFolder());
        request.setRemoteFolder(uploadtarget.getRemoteFolder());

        // The agent is named by a class-name string, and the reply is cast to the upload reply
        // type, so any other reply type throws ClassCastException.
        OUploadFolderWebCallReply reply = (OUploadFolderWebCallReply)OWebCall.invoke("com.ixlalix.webcall.OUploadFolderWebCallAgent", request);
        System.out.println("reply status="+ reply.getStatus());

        // A non-null error message becomes an exception, which skips the remaining targets and
        // ends the run loop.
        if(reply.getErrorMessage() != null) throw new Exception("Error uploading folder: " + reply.getErrorMessage());
    }
    public void downloadTarget(ODownloadTarget downloadtarget) throws Exception {
        System.out.println("Call downloadtarget");

        ODownloadFolderWebCallRequest request = new ODownloadFolderWebCallRequest();
        request.setHost(downloadtarget.getHost());
        request.setPort(downloadtarget.getPort());
        request.setUsername(downloadtarget.getUsername());
        request.setPassword(downloadtarget.getPassword());
        request.setLocalFolder(downloadtarget.getLocalFolder());
        request.setRemoteFolder(downloadtarget.getRemoteFolder());

        // Same request pattern as uploadTarget, sent to the download agent and cast to the
        // download reply type.
        ODownloadFolderWebCallReply reply = (ODownloadFolderWebCallReply)OWebCall.invoke("com.ixlalix.webcall.ODownloadFolderWebCallAgent", request);
        System.out.println("reply status="+reply.getStatus());

        if(reply.getErrorMessage() != null) throw new Exception("Error downloading folder: " + reply.getErrorMessage());
    }
    /**
     * Waits on this object's monitor for the given milliseconds; an interrupt ends the wait early
     * and is swallowed, so the loop continues.
     */
    private void sleep(int msec) { try { synchronized(this) { this.wait(msec);}} catch(InterruptedException e) { ;}}
}
