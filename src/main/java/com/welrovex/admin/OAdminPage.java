/*
 * Admin endpoint that treats GET requests as simple status get and set calls on the portal
 * administrator. Any other request is parsed as a message whose "op" is sent to the IAdministrator
 * found for its "userhome" and "path". Replies are written straight to the output stream, and the
 * method returns 200 whenever it completes, including when the command fails. The reply's "status"
 * property tells OK apart from EXCEPTION.
 */
package com.welrovex.admin;

import com.welrovex.system.OMessageAddress;
import com.welrovex.system.OMessageHandler;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;

public class OAdminPage extends OPage
{
    public OAdminPage()
    {
    }

    public IAdministrator getAdministrator(String userhome, String adr)
    {
        return OPortalAdministrator.getAdministrator(userhome, adr);
    }

    protected int outputReply(OWebBrowserServiceBroker brk, OMessageAddress adr, OutputStream reply) throws Exception
    {
        byte[] bmsg = null;
        if("GET".equalsIgnoreCase(brk.getRequestOp()))
        {
            brk.getRequestHeader("Host");
            Hashtable params = brk.getRequestArgs();
            String op = (String) params.get("op");
            // The writer buffers, so the flush below is what pushes the text into reply. An op
            // other than getStatus or setStatus writes nothing and still gets 200.
            OutputStreamWriter writer = new OutputStreamWriter(reply);
            if("getStatus".equals(op))
            {
                String key = (String) params.get("key");
                doGetStatus(key, writer);
            }
            else if("setStatus".equals(op))
            {
                String key = (String) params.get("key");
                String value = (String) params.get("value");
                doSetStatus(key, value, writer);
            }
            writer.flush();
            return 200;
        }
        else
        {
            // Copies only this request's body, which starts at getRequestContentBegin inside the
            // buffer returned by getRequestContent.
            bmsg = new byte[brk.getRequestContentLength()];
            System.arraycopy(brk.getRequestContent(), brk.getRequestContentBegin(), bmsg, 0, brk.getRequestContentLength());
            OMessageHandler msg = new OMessageHandler();
            msg.parse(bmsg);
            String op = msg.getPropertyValue("op");
            try
            {
                // An op of "noop" returns 200 with an empty body and never looks up an
                // administrator.
                if(!op.equals("noop"))
                {
                    String userhome = msg.getPropertyValue("userhome");
                    String path = msg.getPropertyValue("path");
                    IAdministrator adm = getAdministrator(userhome, path);
                    OMessageHandler rep = new OMessageHandler();
                    adm.doCommand(userhome, path, op, msg, rep);
                    rep.setPropertyValue("status", "OK");
                    reply.write(rep.unparse());
                }
                return 200;
            }
            catch(Exception ex)
            {
                // The reply carries the exception's class name and message, so a client sees the
                // failure in the body while the HTTP status stays 200.
                ex.printStackTrace();
                OMessageHandler rep = new OMessageHandler();
                rep.setPropertyValue("status", "EXCEPTION");
                rep.setPropertyValue("class", ex.getClass().getName());
                rep.setPropertyValue("content", ex.getMessage());
                reply.write(rep.unparse());
                return 200;
            }
        }
    }

    public void doGetStatus(String key, Writer writer) throws Exception
    {
        String value = OPortalAdministrator.getPortalAdministrator().getStatus(key);
        // A null or empty value is reported as the text "No Status".
        if(value == null || value.length() == 0)
            writer.write("No Status");
        else
        {
            writer.write(value);
        }
    }

    public void doSetStatus(String key, String value, Writer writer) throws Exception
    {
        OPortalAdministrator.getPortalAdministrator().setStatus(key, value);
        writer.write("OK");
    }
}
