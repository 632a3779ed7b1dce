/*
 * A thread whose run writes an HTML result into a per-thread resource that OToolPage's view branch
 * reads back. The constructor fixes the ID, the resource name, its file path and its URL path, so
 * the getters are valid right after construction. run writes a fixed page, and subclasses can
 * override run and call writeResult themselves.
 */
package com.syrarel.webhost;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.ResourceManager;

import java.io.Writer;
import java.util.Hashtable;

// Represents a request to run a Tool
// When run method is invoked, it writes its result to a resource (HTML)

public class OToolThread extends Thread {

    /**
     * Milliseconds at construction time, so two threads created in the same millisecond share an
     * ID and a result file.
     */
    long m_ToolThreadID = System.currentTimeMillis();
    String m_ToolThreadResourceFilePath;
    String m_ToolThreadResourcePath;
    String m_ToolThreadResource;

    /**
     * Null until setArgs is called, so calling getArg before that throws a NullPointerException.
     */
    Hashtable m_Args;

    public OToolThread() {
        String current_rsrcman = OPortalXP.getInstance().getCurrentResourceManager();
        ResourceManager rsrcman = OPortalXP.getInstance().getResourceManager(current_rsrcman);
        // the webpage file the result is written to
        m_ToolThreadResource = "/com/syrarel/webhost/OToolThread_" + m_ToolThreadID + ".html";
        // Local file path of the same resource in the system context.
        m_ToolThreadResourceFilePath = rsrcman.getResourcePath(ResourceManager.SYSTEM_CONTEXT, m_ToolThreadResource);
        // URL path at which the portal serves the resource, e.g.
        // /~0.0.0/webhost/com.welrovex.webhost.OResource/com/syrarel/webhost/OToolThread_12345.html for ID 12345.
        m_ToolThreadResourcePath = "/~0.0.0/webhost/com.welrovex.webhost.OResource" + m_ToolThreadResource;
    }

    public void setArgs(Hashtable args) {
        m_Args = args;
    }

    public Hashtable getArgs() {
        return m_Args;
    }

    public String getArg(String arg) {
        return (String)m_Args.get(arg);
    }

    public long getToolThreadID() {
        return m_ToolThreadID;
    }

    public String getToolThreadResourcePath() {
        return m_ToolThreadResourcePath;
    }

    public String getToolThreadResourceFilePath() {
        return m_ToolThreadResourceFilePath;
    }

    public void writeResult(String resulthtml) {
        ResourceManager rsrcman = OPortalXP.getInstance().getResourceManager( OPortalXP.getInstance().getCurrentResourceManager());
        try {
            Writer writer = rsrcman.getWriter(ResourceManager.SYSTEM_CONTEXT, m_ToolThreadResource);
            writer.write(resulthtml);
            writer.close();
        } catch (Exception e) {
            // A failed write is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        writeResult("<b>Done!</b>");
    }

}
