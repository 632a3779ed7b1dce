/*
 * Sets up a forwarding mailbox profile for one recipient unless a profile already exists. args[0]
 * is the recipient and also the document name under the profile folder in the root user's storage.
 * args[1] becomes the recipients value. An existing profile is only printed; otherwise the
 * "class:...|recipients:..." text is saved and then loaded back to show what was stored.
 */
package com.welrovex.tests;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

public class TestForwardingMailbox {
    public static void main(String[] args){
        try{
            OPortalXP.g_SystemDir = "c:/openspotxp/";

            // With no arguments this throws ArrayIndexOutOfBoundsException, which the catch
            // prints. args[1] is read only when no profile exists.
            String recipient = args[0];
            String profile_path = "/data/com/welrovex/server/OMailBoxManager/mbprofile/";
            IUser rootuser = OUserManager.getInstance().getRootUser();
            String home = rootuser.getUserID();
            //check recipient id mailbox profile
            IStorageServer storage = OWebStorageServer.getStorageServer(home, profile_path);
            // The document path is the profile folder plus the recipient name, e.g. "bob" gives
            // ".../mbprofile/bob".
            if(storage.hasDocument(rootuser, home, profile_path+recipient)){
                String mailbox_profile = storage.loadDocumentAsText(rootuser, home, profile_path+recipient);
                System.out.println("mailbox profile already exists: "+mailbox_profile);
            }else{
                //create recipient's ForwardingMailBox
                String profile = "class:OForwardingMailBox|recipients:"+args[1];
                System.out.println("Saving profile: "+profile);
                storage.saveDocumentAsText(rootuser, home, profile_path+recipient, profile);
                //check profile
                String mailbox_profile = storage.loadDocumentAsText(rootuser, home, profile_path+recipient);
                System.out.println("Loading mailbox profile: "+mailbox_profile);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
