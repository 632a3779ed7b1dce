package com.welrovex.client;

import com.welrovex.system.ObjectArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ORemoteORB extends ORequestBroker
{
    OSystemClient m_SystemClient;
    OTypeInfoClient m_TypeInfoClient;
    OScriptingClient m_ScriptingClient;
    OSystemIconClient m_SystemIconClient;
    ODesktopManager m_DesktopManager;
    OClipboardClient m_ClipboardClient;
    ORegistryManager m_RegistryManager;
    OFileManager m_FileManager;
    OWebClient m_WebClient;
    ONATManager m_NATManager;
    Socket  m_Socket;
    InetAddress m_IP;
    int m_Port;
    InputStream m_In;
    OutputStream m_Out;
    byte[] m_Buf = new byte[8];
    byte[] m_ReplyBuffer;
    ObjectArray m_ScriptingClients = new ObjectArray();
    int m_TimeoutPeriod = 0;

    public ORemoteORB() {}
    public ORemoteORB(Socket socket) {m_Socket = socket;}

    public OSystemClient getSystemClient()
    {return m_SystemClient;}

    public OTypeInfoClient getTypeInfoClient()
    {return m_TypeInfoClient;}

    public OScriptingClient getScriptingClient()
    {return m_ScriptingClient;}

    public OSystemIconClient getSystemIconClient()
    {return m_SystemIconClient;}

    public ODesktopManager getDesktopManager()
    {return m_DesktopManager;}

    public OClipboardClient getClipboardClient()
    {return m_ClipboardClient;}

    public ORegistryManager getRegistryManager()
    {return m_RegistryManager;}

    public OFileManager getFileManager()
    {return m_FileManager;}

    public OWebClient getWebClient()
    {return m_WebClient;}

    public ONATManager getNATManager()
    {return m_NATManager;}

    public IGarbageCollector getGarbageCollector()
    {return m_SystemClient;}

    public synchronized void setHostLocation(InetAddress ip, int port)
    {
        m_IP = ip;
        m_Port = port;
    }

    public synchronized void setTimeoutPeriod(int timeout)
    {
        m_TimeoutPeriod = timeout;
    }

    public synchronized void initSession()
      throws IOException
    {
        if (m_Socket == null)
            m_Socket = new Socket(m_IP, m_Port);
        m_In = m_Socket.getInputStream();
        m_Out = m_Socket.getOutputStream();

        m_SystemClient = new OSystemClient();
        m_SystemClient.setRequestBroker(this);
        m_TypeInfoClient = new OTypeInfoClient();
        m_TypeInfoClient.setRequestBroker(this);
        m_ScriptingClient = new OScriptingClient();
        m_ScriptingClient.setRequestBroker(this);
        m_ScriptingClients.append(m_ScriptingClient);
        m_SystemIconClient = new OSystemIconClient();
        m_SystemIconClient.setRequestBroker(this);
        m_DesktopManager = new ODesktopManager();
        m_DesktopManager.setRequestBroker(this);
        m_ClipboardClient = new OClipboardClient();
        m_ClipboardClient.setRequestBroker(this);
        m_RegistryManager = new ORegistryManager();
        m_RegistryManager.setRequestBroker(this);
        m_FileManager = new OFileManager();
        m_FileManager.setRequestBroker(this);
        m_WebClient = new OWebClient();
        m_WebClient.setRequestBroker(this);
        m_NATManager = new ONATManager();
        m_NATManager.setRequestBroker(this);
    }

    public synchronized byte[] invoke(int hostid, int opcode, byte[] content, int offset, int len)
      throws Exception
    {
        m_Out.write(MSG_REQUEST);
        OTypeCoder.toBytes(hostid, m_Buf, 0);
        m_Out.write(m_Buf, 0, 4);
        OTypeCoder.toBytes(opcode, m_Buf, 0);
        m_Out.write(m_Buf, 0, 4);
        OTypeCoder.toBytes(len, m_Buf, 0);
        m_Out.write(m_Buf, 0, 4);
        m_Out.write(content, offset, len);
        m_Out.flush();
        for (;;)
        {
            int msg = -1;
            m_Socket.setSoTimeout(m_TimeoutPeriod);
            for (;;)
            {
                try
                {
                    msg = m_In.read();
                }
                catch (SocketTimeoutException timeout_exception)
                {
                    // If we reach here then the read timed out waiting to
                    // receive a callback.
                    // Raise on timeout event to resume

                    onTimeout();
                    continue;
                } // try/catch
                break;
            }
            m_Socket.setSoTimeout(0);  // Turn-off socket timeout again
            switch (msg)
            {
                case MSG_REPLY:
                    return readReply();
                case MSG_REQUEST:
                    onRequest();
                    break;
                case MSG_REPLY_ERROR:
                {
                    m_In.read(m_Buf, 0, 4);
                    int status = OTypeCoder.toInt(m_Buf, 0);
                    throw new ORequestBrokerException(status);
                }
            }
        }
    }

    private byte[] readReply()
      throws IOException
    {
        m_In.read(m_Buf, 0, 4);
        int reply_len = OTypeCoder.toInt(m_Buf, 0);
        if (reply_len == 0)
            return null;
        m_ReplyBuffer = new byte[reply_len];
        for (int n=0; n < reply_len;)
            n += m_In.read(m_ReplyBuffer, n, reply_len - n);
        return m_ReplyBuffer;
    }

    private void onRequest() throws Exception
    {
        m_In.read(m_Buf, 0, 4);
        int clientid = OTypeCoder.toInt(m_Buf, 0);
        m_In.read(m_Buf, 0, 4);
        int opcode = OTypeCoder.toInt(m_Buf, 0);
        m_In.read(m_Buf, 0, 4);
        int len = OTypeCoder.toInt(m_Buf, 0);
        byte[] content = new byte[len];
        m_In.read(content, 0, len);
        OScriptingClient client = (OScriptingClient)m_ScriptingClients.getElement(clientid);
        if (client != null)
        {
            client.onRequest(opcode, content);
            m_Out.write(ORequestBroker.MSG_REPLY);
            client.sendReply(m_Out);
        } // if
    }

    private void onTimeout() throws Exception
    {
        if (m_Listener != null)
            m_Listener.onRequestBrokerTimeout(this);
    }

    public synchronized void endSession() throws Exception
    {
        m_SystemClient.runFinalization();
        m_In.close();
        m_Out.close();
        m_Socket.close();
    }
}
