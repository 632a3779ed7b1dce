package com.welrovex.relaytunnel;

import com.welrovex.portalxp.OPortalXP;

import java.util.Vector;

// This is basically a data structure representing a thread

public class ORelayTunnelSession extends Thread
{
    public static Vector g_IdleSessions;
    public static int g_ActiveSession = 0;

    /**
     * Hands the runnable to an idle pooled thread, or starts a new one. Threads are never removed
     * from the pool.
     */
    public static void runSession(Runnable runnable)
    {
        // Static for server shared ORelayTunnelSession pool
        if(g_IdleSessions == null) g_IdleSessions = new Vector();

        synchronized(g_IdleSessions)
        {
            g_ActiveSession++;

            // Removal happens under the lock, so each idle thread receives at most one runnable.
            if(g_IdleSessions.size() > 0)
            {
                // Grab an existing session
                ORelayTunnelSession session = (ORelayTunnelSession)g_IdleSessions.remove(0);

                // The reused thread notices the runnable on its next poll, up to 100 ms later.
                session.setRunnable(runnable);

                return;
            }

            // Create new session
            ORelayTunnelSession session = new ORelayTunnelSession();

            session.setRunnable(runnable);

            session.start();
        }
    }

    private ORelayTunnelSession()   // Nobody can create this but myself
    { }

    public void run()
    {
        OPortalXP portal = OPortalXP.getInstance();

        // Threads exit only once the portal stops being live; with no portal they keep polling.
        while(portal == null || portal.isLive())
        {
            // Find something to do
            if(getRunnable() != null)
            {    doSession();}

            // Wait briefly before checking for work again
            try
            {
                synchronized(this)
                {
                    // setRunnable does not notify, so this wait is only a poll interval.
                    wait(100);
                }
            }catch(InterruptedException e){}
        }
    }

    public void doSession()
    {
        // Go for it
        try
        {
            m_Runnable.run();

        }catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            // Return ourself to the pool *** IMPORTANT ***
            m_Runnable=null;

            synchronized(g_IdleSessions)
            {
                g_IdleSessions.add(this);
                // Counts runnables handed out and not yet finished.
                g_ActiveSession--;
            }
        }
    }

    public synchronized Runnable getRunnable()
    {
        return m_Runnable;
    }

    public synchronized void setRunnable(Runnable runnable)
    {
        m_Runnable = runnable;
    }

    Runnable m_Runnable;
}
