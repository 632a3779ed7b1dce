/*
 * Keeps a registry of tasks keyed by ID and drives them by posting OMessage commands through each
 * task's sendMessage, with this manager as the reply target. Public operations first check the
 * task's current state, then post a create, pause, resume or query message, start a new Thread on
 * the task, or throw an OPelmeVikException with a specific code. Query replies arrive
 * asynchronously through replyMessage. They wait in m_QueryReplies, under the ticket number
 * queryTask handed out, until pollQueryResult collects them. The registry is also loaded from and
 * saved to XML, and start launches a thread per task after loading.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class OTaskManager implements IMessageReplyTarget, IXMLEntity
{
    boolean m_Live = true;
    
    /**
     * Maps task ID to task. Entries come from createTask or from the ID attribute of each child
     * element in load, and leave only through deleteTask.
     */
    Hashtable<String,OTask> m_Tasks = new Hashtable<String,OTask>();
    /**
     * Last ticket handed out. It starts at 0, so the first query gets ticket 1.
     */
    int m_NextTicketID;
    /**
     * Maps ticket number to reply text. replyMessage fills it and pollQueryResult drains it, so
     * each entry is read at most once.
     */
    Hashtable<Integer,String> m_QueryReplies = new Hashtable<Integer,String>();
        
    public synchronized boolean isLive()
    {
        return m_Live;
    }
    
    public synchronized void createTask(int tasktype, 
                                        String taskid, 
                                        String task_specification_uri) 
    	throws OPelmeVikException
    {
        // The duplicate check comes before anything is built, so a reused label throws without
        // creating a task or a thread.
        if (m_Tasks.get(taskid)!=null)
            throw new OPelmeVikException(OPelmeVikException.TASK_LABEL_ALREADY_EXISTED, "Task label already existed.");

        OTask task = null;
        
        switch(tasktype)
        {
            case OType.OBackTestTask:
                task = new OBackTestTask();
                break;
                
            case OType.OLiveTestTask:
                task = new OLiveTestTask();
                break;
                
            case OType.OSimulationTask:
                task = new OSimulationTask();
                break;
            
            case OType.OProductionTask:
                task = new OProductionTask();
                break;
            
            default:
                break;
        }
        
        // Reached through the default case, for any tasktype outside the four OType values handled
        // above.
        if (task==null)
            throw new OPelmeVikException(OPelmeVikException.TASK_TYPE_UNKNOWN, "Task type unknown.");
        
        task.setID(taskid);
        task.setSpecificationURI(task_specification_uri);
        
        // Send INIT command first to the task.
        OMessage msg = new OMessage();
        // The create message is posted before the task is added to m_Tasks and before it runs on
        // its own thread.
        msg.setOpID(OMessage.OP_CREATE);
        task.sendMessage(msg, this);
        
        // The task is registered before its thread starts, so once this synchronized method
        // returns, every other operation can find it.
        m_Tasks.put(taskid,task);
        
        Thread t = new Thread(task);
        t.start();
    }
    
    public synchronized String[] listTasks()
    {
        // Built under the manager lock, so the array length matches the number of keys enumerated.
        // An empty registry gives an empty array.
        String[] array = new String[m_Tasks.size()];
        Enumeration<String> e = m_Tasks.keys();
        int id = 0;
        while(e.hasMoreElements())
        {
            array[id++] = e.nextElement();
        }
        
        return array;
    }
    
    
    /**
     * Results line up by index with taskids: {"a","b"} yields {state of a, state of b}. Unlike the
     * other operations, this one does not take the manager lock.
     */
    public int[] listTaskStates(String[] taskids)
    {
        int[] states = new int[taskids.length];
        for(int i=0; i<taskids.length; i++)
        {
            OTask task = m_Tasks.get(taskids[i]);
            states[i] = task.getCurrentState();
        }    
        
        return states;
    }
    
    
    
    public synchronized void pauseTask(String taskid)
        throws OPelmeVikException
    {
        OTask task = m_Tasks.get(taskid);
        if (task==null)
            throw new OPelmeVikException(OPelmeVikException.TASK_DOES_NOT_EXIST,"Task does not exist.");
        
        int state = task.getCurrentState();
        
        // Pausing or already paused is a no-op, so repeated pause calls do nothing more. Only a
        // running task gets a PAUSE message, and every other state throws TASK_IS_NOT_RUNNING.
        switch(state)
        {
            case OTask.STATE_PAUSING:
            case OTask.STATE_PAUSED:
            {
                // Do nothing.
                return;
            }
            
            case OTask.STATE_RUNNING:
            {
                // Send a PAUSE command to the task.
                OMessage msg = new OMessage();
                msg.setOpID(OMessage.OP_PAUSE);
                task.sendMessage(msg, this);
                
                return;
            }
            
            default:
                throw new OPelmeVikException(OPelmeVikException.TASK_IS_NOT_RUNNING, "Task is not running.");
        }
    }
    
    
    public synchronized void resumeTask(String taskid)
        throws OPelmeVikException
    {
        OTask task = m_Tasks.get(taskid);
        if (task==null)
            throw new OPelmeVikException(OPelmeVikException.TASK_DOES_NOT_EXIST,"Task does not exist.");
        
        int state = task.getCurrentState();
        
        // Only STATE_PAUSED leads to a restart. Running or resuming returns quietly, and any other
        // state throws TASK_IS_NOT_PAUSED.
        switch(state)
        {
            case OTask.STATE_RUNNING:
            case OTask.STATE_RESUMING:
                // Do nothing - task is running already.
                return;
            
            case OTask.STATE_PAUSED:
                // Send a RESUME command to the task.
                OMessage msg = new OMessage();
                // The RESUME message is posted and task.m_Live is set before the new thread
                // starts, and Thread.start makes that write visible to the new thread.
                msg.setOpID(OMessage.OP_RESUME);
                task.sendMessage(msg, this);
                
                // Restart the task.
                task.m_Live = true;
                Thread t = new Thread(task);
                t.start();
                
                return;
                
            default:
                throw new OPelmeVikException(OPelmeVikException.TASK_IS_NOT_PAUSED, "Task is not paused.");
        }
    }
    
    
    public synchronized void deleteTask(String taskid)
        throws OPelmeVikException
    {
        // Unlike pause, resume and query, an unknown ID is not an error here and returns quietly.
        OTask task = m_Tasks.get(taskid);
        if (task==null)
            return;
        
        int state = task.getCurrentState();
        
        switch(state)
        {
            // Only a paused task may be removed, and removal drops just the registry entry.
            case OTask.STATE_PAUSED:
                // Delete it.
                m_Tasks.remove(taskid);
                return;
                
            default:
                throw new OPelmeVikException(OPelmeVikException.TASK_IS_NOT_PAUSED, "Task is not paused.");
        }
    }
    
    
    public synchronized String queryTask(String taskid, String query)
        throws OPelmeVikException
    {
        OTask task = m_Tasks.get(taskid);
        if (task==null)
            throw new OPelmeVikException(OPelmeVikException.TASK_DOES_NOT_EXIST,"Task does not exist.");
        
        int state = task.getCurrentState();
        // Queries go only to a running task, so a paused or pausing one is refused.
        if (state!=OTask.STATE_RUNNING)
            throw new OPelmeVikException(OPelmeVikException.TASK_IS_NOT_RUNNING, "Task is not running.");
        
        OMessage msg = new OMessage();
        msg.setOpID(OMessage.OP_QUERY);
        msg.setStringValue(query);
        // The ticket is drawn under the manager lock, so concurrent queries get distinct numbers.
        // It travels on the message so replyMessage can file the answer under it.
        int ticketid = generateTicketID();
        msg.setTicketID(ticketid);
        
        task.sendMessage(msg, this);
        
        // Returned as decimal text: the third query on a fresh manager returns "3". Pass it
        // unchanged to pollQueryResult.
        return String.valueOf(ticketid);
    }
    
    
    /**
     * Called only from the synchronized queryTask, whose lock keeps the increment from racing.
     */
    private int generateTicketID()
    {
        return ++m_NextTicketID;
    }
    
    
    public synchronized String pollQueryResult(String query_ticketid)
    {
        // A ticket that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        Integer iticketid = new Integer(Integer.parseInt(query_ticketid));
        
        // Null until the task has replied. A found reply is removed, so a second poll for the same
        // ticket also returns null.
        String content = m_QueryReplies.get(iticketid);
        if (content!=null)
            m_QueryReplies.remove(iticketid);
        
        return content;
    }
    
    
    // ============================
    // IMessageReplyTarget
    // ============================
    
    @Override
    public void replyMessage(OMessage reply, OMessage sent_message, IMessageQueue replier)
    {
        // Runs on whichever thread the task replies from and does not take the manager lock; it
        // relies on Hashtable's own synchronized put. Only OP_QUERYREPLY is handled. The ticket is
        // read from the message that was sent, not from the reply.
        int opid = reply.m_OpID;
        
        switch(opid)
        {
            case OMessage.OP_QUERYREPLY:
            {
                // The reply is to a query previously sent.
                int ticketid = sent_message.m_TicketID;
                String content = reply.m_StringValue;
                
                m_QueryReplies.put(new Integer(ticketid), content);
                
                break;
            }
            
            default:
                break;
        }
    }
    
    
    
    /**
     * Starts one new thread per registered task without sending any message first, as needed after
     * load fills the registry. It does not take the manager lock.
     */
    public void start()
    {
        // Loop through the tasks and start a thread for each task.
        
        Iterator iter = m_Tasks.keySet().iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();
            OTask task = m_Tasks.get(key);
            
            Thread t = new Thread(task);
            t.start();
        }
    }
    
    
    /**
     * Treats every task alike regardless of state: each gets a RESUME message, then m_Live set to
     * true, then a fresh thread, in that order.
     */
    public void restart()
    {
        Iterator iter = m_Tasks.keySet().iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();
            OTask task = m_Tasks.get(key);
            
            OMessage msg = new OMessage();
            msg.setOpID(OMessage.OP_RESUME);
            task.sendMessage(msg,this);
                        
            task.m_Live = true;
            Thread t = new Thread(task);
            t.start();
        }
    }
    
    
    public void stop()
    {
        Iterator iter = m_Tasks.keySet().iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();
            OTask task = m_Tasks.get(key);
            
            // Pauses by calling the task directly instead of posting OP_PAUSE as pauseTask does.
            task.doPause();
        }
    }
    
    
    //=============================
    // IXMLEntity
    //=============================
    
    
    @Override
    public String getElementTag() throws Exception
    {
        return "OTaskManager";
    }
    
    @Override
    public void load(XMLCursor element) throws Exception
    {
        // Walks the child elements in order. Non-element nodes and unknown tags are skipped, and a
        // later task with the same ID replaces an earlier one.
        XMLCursor child = element.getChild(0);
        while(!child.isNull())
        {
            if (child.isElement())
            {
                String tag = child.getElementNameString();
                
                OTask task = null;
                if (tag.equals("OBackTestTask"))
                    task = new OBackTestTask();
                else if (tag.equals("OLiveTestTask"))
                    task = new OLiveTestTask();
                else if (tag.equals("OSimulationTask"))
                    task = new OSimulationTask();
                else if (tag.equals("OProductionTask"))
                    task = new OProductionTask();
                
                String taskid = child.getAttributeStringValue("ID");
                
                if (task!=null)
                {
                    // The task loads its own element before it is registered. No thread is started
                    // here; that is left to start.
                    task.load(child);
                    m_Tasks.put(taskid, task);
                }
            }
            
            child.gotoNextSibling();
        }
    }
    
    @Override
    public void save(Writer writer) throws Exception
    {
        // Tasks are written in Hashtable key order, which is unspecified, so the saved order need
        // not match creation or load order.
        writer.write("<"+getElementTag()+">");
        
        Iterator iter = m_Tasks.keySet().iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();
            OTask task = m_Tasks.get(key);            
            task.save(writer);
        }
        
        writer.write("</"+getElementTag()+">");
    }
    
    @Override
    public IXMLEntity createChild(String tag) throws Exception
    {
        return null;
    }
}
