/*
 * Handles tool requests selected by the op argument. For start, it loads the named class, creates
 * and starts it only if it extends OToolThread, and prints its ID and result links. For view, it
 * returns the HTML that an OToolThread wrote under OToolThread_<id>.html in the current resource
 * manager.
 */
package com.syrarel.webhost;

import com.welrovex.apps.OApplicationClassLoader;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.OMessageAddress;
import com.welrovex.system.ResourceManager;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class OToolPage extends OPage {

    @Override
    public int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception {

        Hashtable args = broker.getRequestArgs();

        String op = (String)args.get("op");
        // A request without op gets status 200 and an empty body.
        if(op == null) {
            return 200;
        }
        if(op.equals("start")) {
            String toolclass = (String)args.get("class");

            OutputStreamWriter writer = new OutputStreamWriter(reply);
            writer.write("Tool Class=<b>" + escapeHtml(toolclass) + "</b>");

            // If the application manager has a loader for this class name, that loader is used;
            // otherwise Class.forName looks the class up.
            OApplicationClassLoader loader = OPortalXP.getInstance().getApplicationManager().getApplicationClassLoader(toolclass);

            Class cls;
            if(loader == null) {
                cls = Class.forName(toolclass);
            } else {
                cls = loader.loadClass(toolclass);
            }
            // only tool threads may be instantiated from a request
            Object o = OToolThread.class.isAssignableFrom(cls) ? cls.newInstance() : null;

            // For any other class o is null, so nothing more is written, but the status stays 200.
            if(o instanceof OToolThread) {
                OToolThread toolthread = (OToolThread)o;
                long threadid = toolthread.getToolThreadID();
                String threadrsrcpath = toolthread.getToolThreadResourcePath();
                String threadrsrcfilepath = toolthread.getToolThreadResourceFilePath();

                ((Thread) o).start();

                writer.write("<p>ToolThreadID=" + threadid + "</p>");
                writer.write("<p><a href='" + threadrsrcpath + "'>" + threadrsrcpath + ">" + threadrsrcpath + "</a></p>");
                writer.write("<p>ToolResourcePath=" + threadrsrcfilepath + "</p>");

            }

            writer.flush();
            return 200;
        } else if(op.equals("view")) {
            String toolid = (String)args.get("tid");

            // the result page of that tool thread, once it has written one
            ResourceManager rsrcman = OPortalXP.getInstance().getResourceManager(OPortalXP.getInstance().getCurrentResourceManager());
            // Long.parseLong rejects a non-numeric tid with an exception, so only a number reaches
            // the path; for example, tid=12345 reads OToolThread_12345.html.
            String result = rsrcman.getAsText("/com/syrarel/webhost/OToolThread_" + Long.parseLong(toolid) + ".html");
            // A missing result, such as one from a thread that has not yet called writeResult,
            // gives 404.
            if(result == null) {
                return 404;
            }

            OutputStreamWriter writer = new OutputStreamWriter(reply);

            writer.write(result);

            writer.flush();
            return 200;
        }

        return 200;
    }

    private static String escapeHtml(String s) {
        if (s == null) {
            return "null";
        }
        // & is replaced first so the entities added by the later replacements are not escaped
        // again; for example, a<b becomes a&lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
