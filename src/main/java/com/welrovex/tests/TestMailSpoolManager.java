/*
 * Inspects and cleans the mail spool manager's storage as the root user. The constructor fixes the
 * system directory, the root user, its home and five folder paths. main prints every document in
 * the queue, spool and mail folders, in that order, then deletes one named mailbox folder when an
 * argument is given. The three dump methods share one pattern: list the folder, print each
 * document's text, and delete it when flush is true. A failing item is printed and the loop goes
 * on. listMailBoxes only prints names and is not called from main.
 */
package com.welrovex.tests;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

public class TestMailSpoolManager {
    /**
     * m_User and m_Home name the owner passed to every storage call. Each path field ends in "/",
     * so item names are appended directly.
     */
    IUser m_User;
    String m_Home;
    String m_MailPath;
    String m_QueuePath;
    String m_SpoolPath;
    String m_MailBoxes;
    String m_MailBoxProfiles;
    public static void main(String[] args){
        try{
            // flush is fixed at false, so main only prints; true would also delete each printed
            // item.
            boolean flush = false;
            TestMailSpoolManager test = new TestMailSpoolManager();
            test.dumpQueue(flush);
            test.dumpSpool(flush);
            test.dumpMail(flush);
            // args[0] is a mailbox folder name under m_MailBoxes; without it nothing is deleted.
            if(args.length>0){
                test.deleteMailbox(args[0]);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public TestMailSpoolManager(){
        OPortalXP.g_SystemDir = "c:/lanvitec/bin/welrovex/";
        m_User = OUserManager.getInstance().getRootUser();
        m_Home = m_User.getUserID();
        m_MailPath = "/data/com/welrovex/smtp/OMailSpoolManager/mail/";
        m_QueuePath = "/data/com/welrovex/smtp/OMailSpoolManager/queue/";
        m_SpoolPath = "/data/com/welrovex/smtp/OMailSpoolManager/spool/";
        m_MailBoxProfiles = "/data/com/welrovex/server/OMailBoxManager/mbprofile/";
        m_MailBoxes = "/data/com/welrovex/server/OWebStorageMailBox/";
    }

    public void dumpMail(boolean flush) throws Exception{
        // The storage server is looked up per path, so each method fetches its own for the folder
        // it reads.
        IStorageServer storage = OWebStorageServer.getStorageServer(m_Home, m_MailPath);
        IFolder queue_folder = storage.loadFolder(m_User, m_Home, m_MailPath);
        IItem[] items = queue_folder.listDocuments(null);
        String mail_itemname, queue_item;
        for(int i=0; i<items.length; i++){
            // The per-item try lets one unreadable or undeletable document be reported without
            // stopping the rest.
            try{
                mail_itemname = items[i].getName();
                queue_item = storage.loadDocumentAsText(m_User, m_Home, m_MailPath+mail_itemname);
                System.out.println(queue_item);
                if(flush){
                    storage.deleteDocument(m_User, m_Home, m_MailPath+mail_itemname);
                    System.out.println("deleted mail: "+mail_itemname);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // The printed count is the number listed, including items that failed above.
        System.out.println("Done dumpMail: "+items.length);

    }//end dumpMail()

    /**
     * Same steps as dumpMail, applied to m_QueuePath with its own messages.
     */
    public void dumpQueue(boolean flush) throws Exception{
        IStorageServer storage = OWebStorageServer.getStorageServer(m_Home, m_QueuePath);
        IFolder queue_folder = storage.loadFolder(m_User, m_Home, m_QueuePath);
        IItem[] items = queue_folder.listDocuments(null);
        String mail_itemname, queue_item;
        for(int i=0; i<items.length; i++){
            try{
                mail_itemname = items[i].getName();
                queue_item = storage.loadDocumentAsText(m_User, m_Home, m_QueuePath+mail_itemname);
                System.out.println(queue_item);
                if(flush){
                    storage.deleteDocument(m_User, m_Home, m_QueuePath+mail_itemname);
                    System.out.println("deleted queue item: "+mail_itemname);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        System.out.println("Done dumpQueue: "+items.length);

    }//end dumpQueue()

    /**
     * Same steps as dumpMail, applied to m_SpoolPath with its own messages.
     */
    public void dumpSpool(boolean flush) throws Exception{
        IStorageServer storage = OWebStorageServer.getStorageServer(m_Home, m_SpoolPath);
        IFolder spool_folder = storage.loadFolder(m_User, m_Home, m_SpoolPath);
        IItem[] items = spool_folder.listDocuments(null);
        String mail_itemname, queue_item;
        for(int i=0; i<items.length; i++){
            try{
                mail_itemname = items[i].getName();
                queue_item = storage.loadDocumentAsText(m_User, m_Home, m_SpoolPath+mail_itemname);
                System.out.println(queue_item);
                if(flush){
                    storage.deleteDocument(m_User, m_Home, m_SpoolPath+mail_itemname);
                    System.out.println("deleted spool item: "+mail_itemname);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        System.out.println("Done dumpSpool: "+items.length);

    }//end dumpSpool()

    /**
     * Two passes, first the profile folder and then the mailbox folder, each printing every item
     * name and a count.
     */
    public void listMailBoxes() throws Exception{
        IStorageServer storage = OWebStorageServer.getStorageServer(m_Home, m_MailBoxProfiles);
        IFolder profile_folder = storage.loadFolder(m_User, m_Home, m_MailBoxProfiles);
        IItem[] items = profile_folder.listDocuments(null);
        String itemname;
        for(int i=0; i<items.length; i++){
            try{
                itemname = items[i].getName();
                System.out.println(itemname);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        System.out.println("Done m_MailBoxProfiles: "+items.length);

        // A second lookup is needed because the mailbox folder is a different path.
        storage = OWebStorageServer.getStorageServer(m_Home, m_MailBoxes);
        IFolder mboxes_folder = storage.loadFolder(m_User, m_Home, m_MailBoxes);
        items = mboxes_folder.listDocuments(null);
        for(int i=0; i<items.length; i++){
            try{
                itemname = items[i].getName();
                System.out.println(itemname);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        System.out.println("Done m_MailBoxes: "+items.length);
    }//end listMailBoxes()

    /**
     * The folder path is the mailbox root plus the name and "/", e.g. "bob" gives
     * ".../OWebStorageMailBox/bob/". An unknown name does nothing because of the hasFolder check.
     */
    public void deleteMailbox(String mailbox) throws Exception{
        IStorageServer storage = OWebStorageServer.getStorageServer(m_Home, m_MailBoxes);
        String folder = "/data/com/welrovex/server/OWebStorageMailBox/"+mailbox+"/";
        if(storage.hasFolder(m_User, m_Home, folder)){
            IFolder mail_folder = storage.loadFolder(m_User, m_Home, folder);
            IItem[] items = mail_folder.listDocuments(null);
            String itemname;
            for(int i=0; i<items.length; i++){
                try{
                    itemname = items[i].getName();
                    storage.deleteDocument(m_User, m_Home, folder+itemname);
                    System.out.println("Deleted document: "+itemname);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Documents are removed one by one first, and the folder delete runs even if some of
            // those deletes failed.
            storage.deleteFolder(m_User, m_Home, folder);
            System.out.println("Deleted folder: "+folder);
        }// end if(has folder)
    }
}
