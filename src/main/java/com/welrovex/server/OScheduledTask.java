/*
 * Holds one scheduled job. It records when the job may run (begin and expire times in
 * milliseconds), what triggers it (a type naming either a system event or a period), and which
 * class to instantiate with which string parameters. The class may be loaded through an
 * application's class loader, and the job may be limited to one portal phase. getXML and parseXML
 * convert these settings to and from a ScheduledTask element for storage. A caller asks isDue with
 * an event name and the time, then startTask creates a fresh IScheduledTask; isRunning polls that
 * instance, and isObsolete tells when the job can be discarded.
 */
package com.welrovex.server;

import com.welrovex.apps.OApplicationClassLoader;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.StringUtil;
import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OScheduledTask extends Thread {

    public static final String PORTAL_START = "PORTAL_START";
    public static final String PORTAL_SHUTDOWN = "PORTAL_SHUTDOWN";
    public static final String PORTAL_RESTART = "PORTAL_RESTART";
    public static final String USER_LOGIN = "USER_LOGIN";
    public static final String USER_LOGOUT = "USER_LOGOUT";
    public static final String EVERY_X_MINUTES = "EVERY_X_MINUTE";
    public static final String EVERY_MINUTE = "EVERY_MINUTE";
    public static final String HOURLY = "HOURLY";
    public static final String DAILY = "DAILY";
    public static final String WEEKLY = "WEEKLY";
    public static final String ONCE = "ONCE";
    public static final String IDLE = "IDLE";

    protected String m_AppName;
    protected String m_Type;
    protected String m_ClassName;
    /**
     * String parameters passed to the task in order; an empty list is passed as null.
     */
    protected ArrayList m_Params = new ArrayList();
    long m_BeginTime=0;
    long m_ExpireTime =0;
    /**
     * Used only by the EVERY_X_MINUTE type, where zero leaves the task with no period.
     */
    long m_PeriodInMinutes = 0;
    /**
     * Start time of the latest run in milliseconds. isDue compares it with the latest period
     * boundary, and for ONCE tasks a positive value marks the task as run.
     */
    protected long m_LastRunTime=0;
    /**
     * The instance from the latest startTask. It is null when none was created or once it has been
     * found finished.
     */
    IScheduledTask m_RunningTask;
    String m_TaskID;
    /**
     * The task starts only while the portal is in this phase.
     */
    int m_PortalPhase = OPortalXP.PHASE_NORMAL;

    public OScheduledTask(){
    }

    public OScheduledTask(XMLCursor cursor)throws Exception
    {
        parseXML(cursor);
    }

    public OScheduledTask(String type, 
        long begins, long expires, 
        String classname, String comma_delimited_params,
        String app_name)
    {
        m_Type = type;
        m_BeginTime = begins;
        m_ExpireTime = expires;
        m_ClassName = classname;
        m_AppName = app_name;
        // Parameters are split on commas, and a null string leaves the list empty. The id defaults
        // to the class name.
        if (comma_delimited_params != null) {
            String[] params = 
                StringUtil.tokenizeList(comma_delimited_params, ',');
            for(int i=0;i<params.length;i++)
            {
                m_Params.add(params[i]);
            }
        }
        m_TaskID = classname;
    }

    public String getTaskID()
    {
        return m_TaskID;
    }


    public void setTaskID(String taskID)
    {
        m_TaskID = taskID;
    }

    public String getType()
    {
        return m_Type;
    }

    public void setType(String type)
    {
        m_Type = type;
    }

    public String getClassName()
    {
        return m_ClassName;
    }

    public void setClassName(String classname)
    {
        m_ClassName = classname;
    }

    public ArrayList getParams()
    {
        return m_Params;
    }

    public void setParams(ArrayList params)
    {
        m_Params = params;
    }

    public String getAppName()
    {
        return m_AppName;
    }

    public void setAppName(String appname)
    {
        m_AppName = appname;
    }

    public long getLastRunTime()
    {
        return m_LastRunTime;
    }

    public void setLastRunTime(long lastruntime)
    {
        m_LastRunTime = lastruntime;
    }

    public long getBeginTime()
    {
        return m_BeginTime;
    }

    public void setBeginTime(long begintime)
    {
        m_BeginTime = begintime;
    }

    public long getExpireTime()
    {
        return m_ExpireTime;
    }

    public void setExpireTime(long expiretime)
    {
        m_ExpireTime = expiretime;
    }

    public long getPeriodInMinutes()
    {
        return m_PeriodInMinutes;
    }

    public void setPeriodInMinutes(long mins)
    {
        m_PeriodInMinutes = mins;
    }

    /**
     * Writes the elements in this order: type, id, lastrun, begins, expires, period and class. It
     * then adds app only when set, portalphase only when not the normal phase, and params only
     * when non-empty. parseXML reads them back by element name.
     */
    public String getXML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<ScheduledTask>");
        sb.append("<type>");
        sb.append(m_Type);
        sb.append("</type>");
        sb.append("<id>");
        sb.append(m_TaskID);
        sb.append("</id>");
        sb.append("<lastrun>");
        sb.append(m_LastRunTime);
        sb.append("</lastrun>");
        sb.append("<begins>");
        sb.append(m_BeginTime);
        sb.append("</begins>");
        sb.append("<expires>");
        sb.append(m_ExpireTime);
        sb.append("</expires>");
        sb.append("<period>");
        sb.append(m_PeriodInMinutes);
        sb.append("</period>");
        sb.append("<class>");
        sb.append(m_ClassName);
        sb.append("</class>");
        if (m_AppName !=null){
            sb.append("<app>");
            sb.append(m_AppName);
            sb.append("</app>");
        }
        // The phase is written by name and turned back into a number by parseXML.
        if (m_PortalPhase != OPortalXP.PHASE_NORMAL){
            sb.append("<portalphase>");
            sb.append(OPortalXP.getInstance().
                getPortalPhaseName(m_PortalPhase));
            sb.append("</portalphase>");
        }
        if (!m_Params.isEmpty())
        {
            sb.append("<params>");
            for(int i=0;i<m_Params.size();i++)
            {
                sb.append("<param>");
                sb.append(m_Params.get(i));
                 sb.append("</param>");
            }
            sb.append("</params>");
        }
        sb.append("</ScheduledTask>");
        return sb.toString();
    }

    /**
     * Child elements may come in any order, and unknown ones are skipped. Absent elements keep
     * their current values, and non-numeric time or period text makes Long.parseLong throw.
     */
    public void parseXML(XMLCursor cursor) throws Exception
    {
        if (!cursor.getElementNameString().equals("ScheduledTask"))
            throw new Exception("Invalid scheduled Task Spec");
        XMLCursor child = cursor.getChild(0);
        while(!child.isNull())
        {
            if (child.isElement())
            {
                String elem = child.getElementNameString();
               if (elem.equals("id")){
                   m_TaskID = child.getElementStringValue();
                }
                else if (elem.equals("type")){
                    m_Type = child.getElementStringValue();
                }
                else if (elem.equals("lastrun")){
                    m_LastRunTime= Long.parseLong(child.getElementStringValue());
                }
                else if (elem.equals("begins")){
                    m_BeginTime=Long.parseLong(child.getElementStringValue());
                }
                else if (elem.equals("expires")){
                    m_ExpireTime=Long.parseLong(child.getElementStringValue());
                }
                else if (elem.equals("period")){
                    m_PeriodInMinutes=Long.parseLong(child.getElementStringValue());
                }
                else if (elem.equals("class")){
                    m_ClassName=child.getElementStringValue();
                }
                else if (elem.equals("app")){
                    m_AppName=child.getElementStringValue();
                }
                else if (elem.equals("portalphase")){
                    m_PortalPhase = OPortalXP.getInstance()
                        .getPortalPhaseByName(child.getElementStringValue());
                }
                else if (elem.equals("params"))
                {
                    // Each param element is appended to the existing list in document order; other
                    // children are ignored.
                    XMLCursor param = child.getChild(0);
                    while(!param.isNull())
                    {
                        if (param.isElement())
                        {
                            elem = param.getElementNameString();
                            if (elem.equals("param")){
                                m_Params.add(param.getElementStringValue());
                            }
                        }
                        param.gotoNextSibling();
                    }
                }
            }
             child.gotoNextSibling();
        }
    }

    public boolean isDue(String system_event_type, long now)
    {
        //check event:
        if (now < m_BeginTime) return false;
        // Outside the begin and expire window nothing is due, and an expire time of zero or less
        // means no expiry.
        if ((m_ExpireTime > 0) && (now > m_ExpireTime)) return false;
        // ONCE tasks are due on every event inside the window; the last run time is not checked
        // here.
        if (m_Type.equals(ONCE)){
            return true;
        }
        else if (system_event_type.equals(IDLE)){
            //if event is IDLE,
            //then only IDLE tasks and Periodical tasks are due
            long period_time = getPeriod(m_Type);
            if (period_time == 0){
                //tasks without a period are due on IDLE only if they are IDLE tasks
                return m_Type.equals(IDLE);
            }
            // Example: begin 1,000,000, HOURLY period 3,600,000 and now 8,500,000. The total of
            // 7,500,000 holds two whole periods, so the last boundary is 1,000,000 + 7,200,000 =
            // 8,200,000. The task is due if it last ran before that, and after a run at 8,500,000
            // it is next due at 11,800,000.
            long total_time = now - m_BeginTime;
            long last_due = (total_time / period_time) * period_time + m_BeginTime;
            return (m_LastRunTime < last_due);
        }else{
            //other events only trigger tasks of the same type
            if (m_Type.equals(system_event_type)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the period in milliseconds for periodic types and 0 for all others. The product
     * 86400000*7 is 604,800,000, which still fits in an int.
     */
    private long getPeriod(String type)
    {
        if (type.equals(EVERY_MINUTE)){
            return 60000;
        }
        else if (type.equals(HOURLY)){
            return 3600000;
        }
        else if (type.equals(DAILY)){
            return 86400000;
        }
        else if (type.equals(WEEKLY)){
            return 86400000*7;
        }
        else if (type.equals( EVERY_X_MINUTES)){
            // 60000 is an int and m_PeriodInMinutes is a long, so the product is computed as a
            // long.
            return 60000 * m_PeriodInMinutes;
        }
        else return 0;
    }

    /**
     * Clearing the finished instance makes later checks return false at once and lets startTask
     * create a new one.
     */
    public boolean isRunning()
    {
        if (m_RunningTask == null) return false;
        else if (m_RunningTask.isRunning()) {
            return true;
        }else {
            m_RunningTask = null;
            return false;
        }
    }

    public void startTask()
    {
        try{
            // In another phase the method returns without creating an instance or touching the
            // last run time.
            if (m_PortalPhase !=
                OPortalXP.getInstance().
                    getPortalPhase())
            {
                //if portal phase ain't match, then don't run this task:
                return;
            }
            if (m_AppName != null){
                // class loader:
                OApplicationClassLoader classloader =    
                    OPortalXP.getInstance().getApplicationManager().
                    getApplicationClassLoader(m_AppName);
                if (classloader == null){
                    throw new Exception("Application " + m_AppName + " not loaded.");
                }
                // The class must implement IScheduledTask and have a no-argument constructor
                // usable by newInstance; otherwise the exception is caught below.
                Class c = classloader.loadClass(m_ClassName);
                m_RunningTask = (IScheduledTask)c.newInstance();
            }
            else{
                Class c = Class.forName(m_ClassName);
                m_RunningTask = (IScheduledTask)c.newInstance();
            }
            String[] params = null;
            if (!m_Params.isEmpty()){
                params = new String[m_Params.size()];
                m_Params.toArray(params);
            }
            // Recorded before starting, so the time is kept even if startTask throws.
            m_LastRunTime = System.currentTimeMillis();
            m_RunningTask.startTask(params);
        }catch(Exception e)
        {
            e.printStackTrace();
            // After any failure there is no running instance, so isRunning returns false and the
            // task can be tried again when next due.
            m_RunningTask = null;
        }
    }

    public void stopTask()
    {
        if (m_RunningTask != null){
            m_RunningTask.stopTask();
        }
    }

    public boolean isObsolete(long now)
    {
        // Without an expiry, only a ONCE task that has run at least once is obsolete. Tasks with
        // an expiry become obsolete strictly after it.
        if (m_ExpireTime <= 0) return m_Type.equals(ONCE) && m_LastRunTime > 0;
        return (now > m_ExpireTime);
    }

    public String generateID(){
        // Example: class Job at 12345 ms gives "Job_12345", and two calls within the same
        // millisecond give the same id.
        return m_ClassName + "_" + System.currentTimeMillis();
    }
}
