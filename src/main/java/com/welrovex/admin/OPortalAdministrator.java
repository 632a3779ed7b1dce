/*
 * Lets administrators be looked up by service path, and runs portal-level administration commands.
 * A single shared OPortalAdministrator keeps a name-to-administrator table, and findAdministrator
 * uses it to route "/~name/..." service paths; any other path falls back to the portal
 * administrator itself. Its doCommand dispatches an op string to one handler. Most handlers
 * forward to the portal's update manager or application manager and write a "status" (and
 * sometimes "content") property into the reply. It also applies staged file updates, and it writes
 * and restores timestamped user-home backup archives under the system directory's backup folder.
 */
package com.welrovex.admin;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.portalxp.OSH;
import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.status.OStatusManager;
import com.welrovex.sync.OPublicationDescription;
import com.welrovex.system.OMessageHandler;
import com.welrovex.webstore.OWebStorageServer;
import com.welrovex.webstore.OWebStorageUtil;
import com.welrovex.xml.ODOM;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class OPortalAdministrator implements IAdministrator 
{
    /**
     * Resolves the shared portal administrator first, so a "/~name/..." path reaches an
     * administrator registered under that name, and any other path reaches the portal
     * administrator.
     */
    public static IAdministrator getAdministrator(String userhome, String service)
    {
        return getPortalAdministrator().findAdministrator(userhome, service);
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * every registration lands in one shared table.
     */
    public static OPortalAdministrator getPortalAdministrator()
    {
        if(g_Instance == null)
        {
            g_Instance = new OPortalAdministrator();
        }
        return g_Instance;
    }
    static OPortalAdministrator g_Instance;

    /**
     * Maps each registered name to its IAdministrator. findAdministrator reads it and
     * registerAdministrator and unregisterAdministrator change it, all three under this object's
     * lock.
     */
    Hashtable m_Administrators;
    public OPortalAdministrator()
    {
        m_Administrators = new Hashtable();
    }

    public synchronized IAdministrator findAdministrator(String userhome, String service)
    {
        // services of the form "/~name/..." are handled by the administrator registered as "name"
        if(service.startsWith("/~"))
        {
            // Searching from index 1 skips the leading slash, so delim is the slash that ends the
            // name. For "/~ops/app", delim is 5 and substring(2, 5) yields "ops". For "/~ops" with
            // no second slash, delim is -1 and the portal administrator is returned.
            int delim = service.indexOf("/", 1);
            if(delim != -1)
            {
                IAdministrator admin = (IAdministrator)m_Administrators.get(service.substring(2, delim));
                if(admin != null)
                {
                    return admin;
                }
            }
        }
        return this;
    }
    
    public synchronized void registerAdministrator(String name, IAdministrator admin)
    {
        System.out.println("Register Administrator: "+name+": "+admin.toString());
        // Registering a name that is already present replaces the earlier administrator.
        m_Administrators.put(name, admin);
    }
    
    public synchronized void unregisterAdministrator(String name)
    {
        System.out.println("Unregister Administrator: "+name);
        m_Administrators.remove(name);
    }
    
    /**
     * Applies a staged update in three steps: it copies update/src over the system directory, then
     * deletes each path listed one per line in update/dlist, then removes the staging directory.
     * Deletions run after the copy, so a path that is both shipped and listed ends up deleted.
     * Relative paths in dlist resolve against the process working directory, not the system
     * directory.
     */
    public void applyUpdate() throws Exception 
    {
        OSH osh = new OSH(new String[]{});
        File updatesrc = new File(OPortalXP.g_SystemDir + "/update/src/");
        File updatetarget = new File(OPortalXP.g_SystemDir + "/");
        if(updatesrc.exists())
        {
            osh.copyDirectory(updatesrc, updatetarget);
        }
        File dlist = new File(OPortalXP.g_SystemDir + "/update/dlist");
        if(dlist.exists())
        {
            FileReader freader = new FileReader(dlist);
            LineNumberReader lreader = new LineNumberReader(freader);
            String line = lreader.readLine();
            while(line != null)
            {
                File dfile = new File(line);
                if(dfile.exists())
                {
                    dfile.delete();
                }
                line = lreader.readLine();
            }
            lreader.close();
            freader.close();
            freader = null;
            // Removing the list after processing stops the same deletions from running again on
            // the next call.
            dlist.delete();
        }
        // The staging directory goes last, after both the copy and the deletions have finished.
        if(updatesrc.exists())
        {
            osh.delDir(updatesrc);
        }
    }
    
    public void initAdministrator() throws Exception 
    {
        OPortalAdministratorStorageServer server = new OPortalAdministratorStorageServer();
        // Makes the placeholder storage server reachable under the name "welrovex" in the default
        // web storage server.
        OWebStorageServer.getDefaultInstance().registerCustomStorageServer("welrovex", server);
    }

    public void freeAdministrator() throws Exception 
    {
    }

    public String getServiceProperties(String userhome, String servicepath) throws Exception 
    {
        return null;
    }

    public String getServiceStatus(String userhome, String servicepath) throws Exception 
    {
        return null;
    }

    public void setServiceProperties(String userhome, String servicepath, String props) throws Exception 
    {
    }

    public void startService(String userhome, String servicepath) throws Exception 
    {
    }

    public void stopService(String userhome, String servicepath) throws Exception 
    {
    }

    /**
     * Matches op exactly against the known command names and calls one handler. An unrecognised op
     * does nothing and leaves the reply untouched.
     */
    public void doCommand(String userhome, String servicepath, String op, OMessageHandler p_req, OMessageHandler p_rep) throws Exception 
    {
        if(op.equals("downloadPortal"))
        {
            downloadPortal(p_req, p_rep);
        }
        else if(op.equals("isPortalUpdateAvailable"))
        {
            isPortalUpdateAvailable(p_req, p_rep);
        }
        else if(op.equals("refreshAllDistributors"))
        {
            refreshAllDistributors(p_req, p_rep);
        }
        else if(op.equals("listDistributors"))
        {
            listDistributors(p_req, p_rep);
        }
        else if(op.equals("addDistributor"))
        {
            addDistributor(p_req, p_rep);
        }
        else if(op.equals("removeDistributor"))
        {
            removeDistributor(p_req, p_rep);
        }
        else if(op.equals("listDistributorPublications"))
        {
            listDistributorPublications(p_req, p_rep);
        }
        else if(op.equals("listDistributedPublications"))
        {
            listDistributedPublications(p_req, p_rep);
        }
        else if(op.equals("getDistributedPublication"))
        {
            getDistributedPublication(p_req, p_rep);
        }
        else if(op.equals("addDistributedPublication"))
        {
            addDistributedPublication(p_req, p_rep);
        }
        else if(op.equals("removeDistributedPublication"))
        {
            removeDistributedPublication(p_req, p_rep);
        }
        else if(op.equals("listOriginalPublications"))
        {
            listOriginalPublications(p_req, p_rep);
        }
        else if(op.equals("getOriginalPublication"))
        {
            getOriginalPublication(p_req, p_rep);
        }
        else if(op.equals("addOriginalPublication"))
        {
            addOriginalPublication(p_req, p_rep);
        }
        else if(op.equals("removeOriginalPublication"))
        {
            removeOriginalPublication(p_req, p_rep);
        }
        else if(op.equals("downloadPublication"))
        {
            downloadPublication(p_req, p_rep);
        }
        else if(op.equals("uploadPublication"))
        {
            uploadPublication(p_req, p_rep);
        }
        else if(op.equals("isLoading"))
        {
            isLoading(p_req, p_rep);
        }
        else if(op.equals("installAllDownloadedPublications"))
        {
            installAllDownloadedPublications(p_req, p_rep);
        }
        else if(op.equals("uninstallPublication"))
        {
            uninstallPublication(p_req, p_rep);
        }
        else if(op.equals("backupUserHome"))
        {
            backupUserHome(p_req, p_rep);
        }
        else if(op.equals("restoreUserHome"))
        {
            restoreUserHome(p_req, p_rep);
        }
    }

    public void downloadPortal(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        OPortalXP.getInstance().getUpdateManager().downloadPortal();
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void isPortalUpdateAvailable(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        boolean available = OPortalXP.getInstance().isUpdateAvailable();
        p_rep.setPropertyValue("status", "OK");
        // Booleans are sent as the strings "true" or "false" in the "content" property.
        p_rep.setPropertyValue("content", (available)?"true":"false");
    }
    
    public void refreshAllDistributors(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        OPortalXP.getInstance().getUpdateManager().refreshAllDistributors();
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void listDistributors(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String[] distributors = OPortalXP.getInstance().getUpdateManager().listDistributors();
        p_rep.setPropertyValue("status", "OK");
        p_rep.setListPropertyValue("content", distributors);
    }
    
    public void addDistributor(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String distributor = p_req.getPropertyValue("distributor");
        OPortalXP.getInstance().getUpdateManager().addDistributor(distributor);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void removeDistributor(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String distributor = p_req.getPropertyValue("distributor");
        OPortalXP.getInstance().getUpdateManager().removeDistributor(distributor);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void listDistributorPublications(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String distributor = p_req.getPropertyValue("distributor");
        String[] publications = OPortalXP.getInstance().getUpdateManager().listDistributorPublications(distributor);
        p_rep.setPropertyValue("status", "OK");
        p_rep.setListPropertyValue("content", publications);
    }
    
    public void listDistributedPublications(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String[] publications = OPortalXP.getInstance().getUpdateManager().listDistributedPublications();
        p_rep.setPropertyValue("status", "OK");
        p_rep.setListPropertyValue("content", publications);
    }
    
    public void getDistributedPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String publication = p_req.getPropertyValue("publication");
        OPublicationDescription pubdesc = OPortalXP.getInstance().getUpdateManager().getDistributedPublication(publication);
        p_rep.setPropertyValue("status", "OK");
        // The description is serialised with unparse and sent as a blob, the same form that
        // addDistributedPublication parses back.
        p_rep.setBlobPropertyValue("content", pubdesc.unparse());
    }
    
    public void addDistributedPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        // The request blob is parsed as an XML document, and its root cursor builds the
        // publication description handed to the update manager.
        byte[] bpubdesc = p_req.getBlobPropertyValue("publication");
        ODOM odom = new ODOM();
        odom.load(new ByteArrayInputStream(bpubdesc));
        OPublicationDescription pubdesc = new OPublicationDescription(odom.newCursor());
        OPortalXP.getInstance().getUpdateManager().addDistributedPublication(pubdesc);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void removeDistributedPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String publication = p_req.getPropertyValue("publication");
        OPortalXP.getInstance().getUpdateManager().removeDistributedPublication(publication);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void listOriginalPublications(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String[] publications = OPortalXP.getInstance().getUpdateManager().listOriginalPublications();
        p_rep.setPropertyValue("status", "OK");
        p_rep.setListPropertyValue("content", publications);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void getOriginalPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String publication = p_req.getPropertyValue("publication");
        OPublicationDescription pubdesc = OPortalXP.getInstance().getUpdateManager().getOriginalPublication(publication);
        p_rep.setPropertyValue("status", "OK");
        p_rep.setBlobPropertyValue("content", pubdesc.unparse());
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void addOriginalPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        byte[] bpubdesc = p_req.getBlobPropertyValue("publication");
        ODOM odom = new ODOM();
        odom.load(new ByteArrayInputStream(bpubdesc));
        OPublicationDescription pubdesc = new OPublicationDescription(odom.newCursor());
        OPortalXP.getInstance().getUpdateManager().addOriginalPublication(pubdesc);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void removeOriginalPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String publication = p_req.getPropertyValue("publication");
        OPortalXP.getInstance().getUpdateManager().removeOriginalPublication(publication);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void downloadPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String publication = p_req.getPropertyValue("publication");
        // The download happens first, then the distributed description for the same name is
        // fetched and passed to the application manager, so that manager sees the downloaded
        // publication.
        OPortalXP.getInstance().getUpdateManager().downloadPublication(publication);
        OPublicationDescription pubdesc = OPortalXP.getInstance().getUpdateManager().getDistributedPublication(publication);
        OPortalXP.getInstance().getApplicationManager().onDownloadPublication(pubdesc);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void uploadPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String publication = p_req.getPropertyValue("publication");
        OPortalXP.getInstance().getUpdateManager().uploadPublication(publication);
        p_rep.setPropertyValue("status", "OK");
    }
    
    public void isLoading(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        boolean isloading = OPortalXP.getInstance().getUpdateManager().isLoading();
        p_rep.setPropertyValue("status", "OK");
        p_rep.setPropertyValue("content", (isloading)?"true":"false");
    }
    
    /**
     * Refuses with "Failed:loading" while the update manager is loading, or when it cannot pause
     * networking. Only after both checks pass does it install the downloaded publications.
     */
    public void installAllDownloadedPublications(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        boolean isloading = OPortalXP.getInstance().getUpdateManager().isLoading();
        if(isloading)
        {
            p_rep.setPropertyValue("status", "Failed:loading");
            return;
        }
        if(!OPortalXP.getInstance().getUpdateManager().pauseNetworking())
        {
            p_rep.setPropertyValue("status", "Failed:loading");
            return;
        }
        OPortalXP.getInstance().installAllDownloadedPublications();
    }
    
    public void uninstallPublication(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String publication = p_req.getPropertyValue("publication");
        OPortalXP.getInstance().getApplicationManager().onUninstallPublication(publication);
        p_rep.setPropertyValue("status", "OK");
    }
    
    /**
     * Writes an archive named "full<millis>.bak" or "diff<millis>.bak" into the user's backup
     * folder, using the current time in milliseconds. Archives are made as the root user. A
     * missing type means "full", and any type other than "full" or "diff" writes nothing.
     */
    public void backupUserHome(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String userhome = p_req.getPropertyValue("userhome");
        String type = p_req.getPropertyValue("type");
        String scope = p_req.getPropertyValue("scope");
        // With no scope given, the whole user home ("/") is archived.
        if(scope == null)
        {
            scope="/";
        }
        OWebStorageUtil util = new OWebStorageUtil();
        FileOutputStream fos;
        long now = System.currentTimeMillis();
        // getBackupFolder throws for a userhome that resolves outside the backup base, so no file
        // is written in that case.
        File folder = getBackupFolder(userhome);
        if(!folder.exists())
        {
            folder.mkdirs();
        }
        if(type == null || type.equals("full"))
        {
            // A full backup first deletes every file already in the folder. The folder then starts
            // a new chain: this full archive plus later diffs.
            File backups[] = folder.listFiles();
            for(int i=0; i<backups.length; i++)
            {
                if(backups[i].isFile())
                {
                    backups[i].delete();
                }
            }
            fos = new FileOutputStream(new File(folder, "full"+now+".bak"));
            IUser root = OUserManager.getInstance().getRootUser();
            // A since-time of 0 asks the archiver for everything in scope.
            util.archiveUserHome(root, userhome, scope, 0, fos);
            fos.flush();
            fos.close();
        }
        else if(type.equals("diff"))
        {
            long last_backup = 0;
            // Finds the newest timestamp among the existing archives. For full1000.bak and
            // diff2000.bak, last_backup becomes 2000, so only changes after that are archived.
            // With an empty folder it stays 0.
            File backups[] = folder.listFiles();
            for(int i=0; i<backups.length; i++)
            {
                if(backups[i].isFile())
                {
                    String name = backups[i].getName();
                    // Strips the four-character "full" or "diff" prefix and the ".bak" suffix. For
                    // "diff2000.bak" this leaves "2000", which parseLong reads as the backup time.
                    String timestamp = name.substring(4, name.length() - 4);
                    long time = Long.parseLong(timestamp);
                    if(time > last_backup)
                    {
                        last_backup = time;
                    }
                }
            }
            fos = new FileOutputStream(new File(folder, "diff"+now+".bak"));
            IUser root = OUserManager.getInstance().getRootUser();
            util.archiveUserHome(root, userhome, "/", last_backup, fos);
            fos.flush();
            fos.close();
        }
    }

    /**
     * Picks archives from the user's backup folder by type and restores each one as the root user
     * into the given scope. A missing or "full" type picks every file, while "lasthour" and
     * "lastday" pick files newer than one hour or one day. Any other type picks nothing. If the
     * folder does not exist it returns without touching the reply.
     */
    public void restoreUserHome(OMessageHandler p_req, OMessageHandler p_rep) throws Exception
    {
        String userhome = p_req.getPropertyValue("userhome");
        String type = p_req.getPropertyValue("type");
        String scope = p_req.getPropertyValue("scope");
        if(scope == null)
        {
            scope="/";
        }
        OWebStorageUtil util = new OWebStorageUtil();
        FileInputStream fis;
        long now = System.currentTimeMillis();
        File folder = getBackupFolder(userhome);
        if(!folder.exists())
        {
            return;
        }
        File backups[] = folder.listFiles();
        ArrayList backup_files = new ArrayList();
        for(int i=0; i<backups.length; i++)
        {
            if(!backups[i].isFile())
            {
                continue;
            }
            if(type == null || type.equals("full"))
            {
                backup_files.add(backups[i]);
            }
            else
            {
                String name = backups[i].getName();
                String timestamp = name.substring(4, name.length() - 4);
                long time = Long.parseLong(timestamp);
                if(type.equals("lasthour"))
                {
                    // 60*60*1000 is 3,600,000 ms, so a file qualifies if its timestamp is within
                    // the last hour.
                    if(time > now - 60*60*1000)
                    {
                        backup_files.add(backups[i]);
                    }
                }
                else if(type.equals("lastday"))
                {
                    // 24*60*60*1000 is 86,400,000 ms, which still fits in an int before being
                    // compared as a long.
                    if(time > now - 24*60*60*1000)
                    {
                        backup_files.add(backups[i]);
                    }
                }
            }
        }
        // restore the selected backups oldest first
        ArrayList restored_names = new ArrayList();
        int n = backup_files.size();
        // Runs one pass per selected file, so the n files are each restored exactly once. Each
        // pass picks the smallest timestamp whose name is not yet in restored_names. For diff3000,
        // full1000 and diff2000 the order is 1000, 2000, then 3000, so the full base is applied
        // before its diffs.
        for(int restored=0; restored<n; restored++)
        {
            // Starts each pass above the current time, so any unrestored file with a past
            // timestamp replaces it.
            long first_unrestored = System.currentTimeMillis() + 9999999L;
            File first_unrestored_file = null;
            for(int i=0; i<n; i++)
            {
                String name = ((File)backup_files.get(i)).getName();
                if(restored_names.indexOf(name) == -1)
                {
                    String timestamp = name.substring(4, name.length() - 4);
                    long time = Long.parseLong(timestamp);
                    if(time < first_unrestored)
                    {
                        first_unrestored = time;
                        first_unrestored_file = (File)backup_files.get(i);
                    }
                }
            }
            fis = new FileInputStream(first_unrestored_file);
            IUser root = OUserManager.getInstance().getRootUser();
            util.restoreUserHome(root, userhome, scope, fis);
            fis.close();
            // Recording the name excludes this file from every later pass.
            restored_names.add(first_unrestored_file.getName());
        }
    }

    /**
     * Builds the backup folder as backup/<userhome>/ under the system directory. It compares
     * canonical paths and accepts only the base itself or a path beneath it. For example, a
     * userhome of "../x" resolves beside the backup folder and raises IllegalArgumentException.
     */
    private static File getBackupFolder(String userhome) throws IOException
    {
        File base = new File(OPortalXP.g_SystemDir + "/backup/");
        File folder = new File(OPortalXP.g_SystemDir + "/backup/"+userhome+"/");
        String basePath = base.getCanonicalPath();
        String folderPath = folder.getCanonicalPath();
        if(!folderPath.equals(basePath) && !folderPath.startsWith(basePath + File.separator))
        {
            throw new IllegalArgumentException("Invalid userhome: " + userhome);
        }
        return folder;
    }

    public String getStatus(String property) throws Exception
    {
        // Status properties are read from and written to the shared status manager rather than
        // kept in this object.
        return OStatusManager.getInstance().getStatus(property);
    }

    public void setStatus(String property, String value) throws Exception
    {
        OStatusManager.getInstance().setStatus(property, value);
    }

}
