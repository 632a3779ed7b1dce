/*
 * Answers a gateway shell request by treating the "op" argument as the name of a public
 * no-argument method on this class and invoking it by reflection. serviceReply first copies the
 * session, spot, path, args, headers and request into fields, because the op methods take no
 * parameters and read them from there. Each op writes into a writer backed by an in-memory buffer,
 * and whatever it wrote (HTML, XML or a JavaScript call) comes back as a text/html CacheObject,
 * even for unknown or failing ops.
 */
package com.welrovex.relaytunnel;

import com.welrovex.system.CacheManager;
import com.welrovex.system.CacheObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Hashtable;

public class ORelayTunnelGatewayShell implements IRelayTunnelGatewayExtension
{
    ORelayTunnelGatewaySession m_RelayTunnelGatewaySession;
    String m_Method;
    String m_Spot;
    String m_Path;
    Hashtable m_Args;
    HashMap  m_Headers;
    CacheObject m_Request;
    Writer m_Reply;

    public CacheObject serviceReply(ORelayTunnelGatewaySession session, String method, String spot, String path, Hashtable args, HashMap headers, CacheObject request) throws Exception
    {
        m_RelayTunnelGatewaySession = session;
        m_Method = method;
        m_Spot = spot;
        m_Path = path;
        m_Args = args;
        m_Headers = headers;
        m_Request = request;

        // With no "op" entry this is null, getMethod then fails with a NullPointerException, and
        // the general catch below turns that into the internal error page.
        String op = (String)args.get("op");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        m_Reply = new OutputStreamWriter(bos);

        try
        {
            // Dispatch the call
            Method call = getClass().getMethod(op);

            // getMethod also finds public methods inherited from Object, such as toString, so
            // those are refused as unknown; private helpers like writeReply and escapeHtml are
            // never found.
            if(call.getDeclaringClass() == Object.class)
            {    throw new NoSuchMethodException(op);}

            call.invoke(this);
        }
        catch(NoSuchMethodException e)
        {
            // Unknown method
            m_Reply.write("<html><body>Unknown Method</body></html>");
        }
        catch(Exception e)
        {
            m_Reply.write("<html><body><pre>");
            e.printStackTrace();
            m_Reply.write("Internal error");
            m_Reply.write("</pre></body></html>");
        }

        // Flushing pushes the writer's buffered characters into bos; without it toByteArray could
        // return a partial or empty body.
        m_Reply.flush();

        byte[] content = bos.toByteArray();

        return new CacheObject("text/html", content);
    }

    private void writeReply(String title, String detail) throws Exception
    {
        m_Reply.write("<html><head><title>"+title+"</title></head><body>"+detail+"</body></html>");
    }

    /**
     * Replaces the five HTML-sensitive characters with entities, so "a<b & 'c'" becomes "a&lt;b
     * &amp; &#39;c&#39;"; null yields the literal text null.
     */
    private static String escapeHtml(String text)
    {
        if(text == null) return "null";

        StringBuilder sb = new StringBuilder(text.length());

        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            switch(c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }

        return sb.toString();
    }

    public void reset() throws Exception
    {
        CacheManager.getInstance().resetCacheObject(m_Path, m_Spot);

        writeReply("Reset", escapeHtml(m_Spot+m_Path)+" is reset.");
    }

    public void getSpotInfo() throws Exception
    {
        String host = ORelayTunnelGateway.g_Instance.getSpotHost(m_Spot);
        int port = ORelayTunnelGateway.g_Instance.getSpotPort(m_Spot);

        m_Reply.write("<spot host='"+host+"' port='"+port+"'/>");
    }

    public void getSpotInfoCallback() throws Exception
    {
        String host = ORelayTunnelGateway.g_Instance.getSpotHost(m_Spot);
        int port = ORelayTunnelGateway.g_Instance.getSpotPort(m_Spot);

        // Get the callback IP
        InetSocketAddress socket_address = (InetSocketAddress)m_RelayTunnelGatewaySession.m_Socket.getRemoteSocketAddress();

        // The callback IP is the remote address of this session's own socket, the peer that sent
        // the request, in textual form.
        String callbackip = socket_address.getAddress().getHostAddress();

        m_Reply.write("<spot host='"+host+"' port='"+port+"' callbackip='"+callbackip+"'/>");
    }

    public void getSpotInfoJS() throws Exception
    {
        String host = ORelayTunnelGateway.g_Instance.getSpotHost(m_Spot);
        int port = ORelayTunnelGateway.g_Instance.getSpotPort(m_Spot);

        m_Reply.write("onReplySpotInfo('"+host+"',"+port+");");
    }

}
