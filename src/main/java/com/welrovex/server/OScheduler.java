/*
 * Keeps the process-wide list of scheduled tasks and stores each one, as the root user, as an XML
 * document named by its task id in a folder of the web storage server. The constructor reloads
 * every stored task, and addTask, removeTask and saveTask keep the list and the storage in step.
 * onEvent, and onIdle for the IDLE event, start due tasks and discard obsolete ones at most once
 * per minimum interval. These methods are synchronized on the scheduler.
 */
package com.welrovex.server;

import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;
import com.welrovex.xml.ODOM;

import java.util.ArrayList;

public class OScheduler {

    /**
     * Public and not final, so the throttle in onEvent can be changed at runtime.
     */
    public static long MINIMUM_EXECUTION_INTERVAL_MILLISEC = 60000;
    public static final String ROOT = "root";
    public static final String TASKS = "/data/com/welrovex/server/OScheduler/ScheduledTasks/";
    static OScheduler g_Instance;
    ArrayList m_Tasks = new ArrayList();

    /**
     * Created lazily on the first call, and the constructor reads all stored tasks at that point.
     */
    public static OScheduler getInstance(){
        if (g_Instance == null){
            g_Instance = new OScheduler();
        }
        return g_Instance;
    }

    long m_LastExecutionTime = 0;
    IStorageServer m_StorageServer;
    /**
     * Constructor
     */
    OScheduler()
    {
        try{
            IUser rootuser = OUserManager.getInstance().getRootUser();
            m_StorageServer =
                OWebStorageServer.getStorageServer(ROOT, "/");
            // The tasks folder is created on first use, so loading it below does not fail on a new
            // store.
            if (!m_StorageServer.hasFolder(rootuser, ROOT, TASKS)){
                m_StorageServer.newFolder(rootuser,ROOT, TASKS);
            }
            IFolder tasks =    
                m_StorageServer.loadFolder(rootuser, ROOT, TASKS);
            IItem[] items = tasks.listDocuments(new String[0]);
            for(int i = 0; i < items.length; i++)
            {
                // A document that fails to load or parse is printed and skipped; the other tasks
                // still load.
                try{
                String name = items[i].getName();
                String taskxml =
                    m_StorageServer.loadDocumentAsText(rootuser, ROOT,
                    TASKS + name);
                ODOM dom = new ODOM();
                dom.load(taskxml);
                OScheduledTask task = new OScheduledTask(dom.newCursor());
                m_Tasks.add(task);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch (Exception e)
        {
            // If the storage setup fails, the scheduler starts with whatever tasks were loaded so
            // far.
            e.printStackTrace();
        }
    }

    public synchronized String addTask(
        OScheduledTask task) throws Exception
    {
        String taskxml = task.getXML();
        String taskid = task.getTaskID();
        // A missing id gets a generated one, and the XML is rebuilt so the stored copy carries
        // that id.
        if (taskid == null || taskid.length() ==0)
        {
            taskid =  task.generateID();
            task.setTaskID(taskid);
            taskxml = task.getXML();
        }
        IUser rootuser = OUserManager.getInstance().getRootUser();
        m_Tasks.add(task);
        m_StorageServer.newDocument(rootuser, ROOT,
                TASKS + taskid);
        m_StorageServer.saveDocumentAsText(rootuser, ROOT,
                TASKS + taskid, taskxml);
        return taskid;

    }

    public synchronized void removeTask(OScheduledTask task)throws Exception
    {
        removeTask(task.getTaskID());
    }

    public synchronized void removeTask(String taskid) throws Exception
    {
        int n = m_Tasks.size();
        // Only the first match from the end is removed. The stored document is deleted even when
        // no task in the list has this id.
        for(int i=n-1;i>=0;i--)
        {
            OScheduledTask task = (OScheduledTask)m_Tasks.get(i);
            if (task.getTaskID().equals(taskid))
            {
                //stop the task if it is running:
                if (task.isRunning())
                {
                    task.stopTask();
                }
                m_Tasks.remove(i);
                break;
            }
        }
        IUser rootuser = OUserManager.getInstance().getRootUser();
        m_StorageServer.deleteDocument(rootuser, ROOT,
        TASKS + taskid);
    }

    public synchronized void onIdle() throws Exception
    {
        onEvent(OScheduledTask.IDLE);
    }

    public synchronized void onEvent(String event) throws Exception
    {
        long now = System.currentTimeMillis();
        // Calls within the interval after the last accepted one are dropped whatever the event.
        // With 60,000 ms, a USER_LOGIN 30,000 ms after an IDLE starts nothing.
        if (now - m_LastExecutionTime < MINIMUM_EXECUTION_INTERVAL_MILLISEC){
            return;
        }
        m_LastExecutionTime = System.currentTimeMillis();
        int n = m_Tasks.size();
        //Start all the tasks:
        for(int i=0;i<n;i++)
        {
            OScheduledTask task = (OScheduledTask)m_Tasks.get(i);
            if (task.isRunning()) continue;
            if (task.isDue(event, now)){
                // The last run time is set here, before startTask, so a task that fails or is
                // skipped for its portal phase still counts as run.
                task.setLastRunTime(m_LastExecutionTime);
                task.startTask();
                //persist changes:
                saveTask(task);
            }
        }
        //Stop and remove all obsolete tasks:
        for(int i=n-1;i>=0;i--)
        {
            // Walking backwards keeps the remaining indexes valid while removeTask deletes
            // entries. n still matches the list size because only this loop removes tasks.
            OScheduledTask task = (OScheduledTask)m_Tasks.get(i);
            if (task.isObsolete(now)){
                if (task.isRunning()){
                    task.stopTask();
                }
                // removeTask re-enters this object's monitor, which Java allows, and also deletes
                // the stored document.
                removeTask(task);
            }
        }
    }

    protected synchronized void saveTask(OScheduledTask task)
        throws Exception
    {
        IUser rootuser = OUserManager.getInstance().getRootUser();
        String taskid = task.getTaskID(); 
        String taskxml = task.getXML();
        // Overwrites the document named by the task id, so the new last run time is kept in
        // storage and reloaded when the scheduler is next created.
        m_StorageServer.saveDocumentAsText(rootuser, ROOT,
            TASKS + taskid, taskxml);
    }


}
