package com.welrovex.client;

abstract public class ORequestBroker
{
    public IRequestBrokerListener m_Listener;

    public final static byte MSG_REQUEST = 1;
    public final static byte MSG_REPLY = 2;
    public final static byte MSG_REPLY_ERROR = 3;

    public final static int HOSTID_SYSTEM = 0;
    public final static int HOSTID_TYPEINFO = 1;
    public final static int HOSTID_SCRIPTING = 2;
    public final static int HOSTID_SYSTEMICON = 3;
    public final static int HOSTID_DESKTOPMANAGER = 4;
    public final static int HOSTID_CLIPBOARD = 5;
    public final static int HOSTID_REGISTRYMANAGER = 6;
    public final static int HOSTID_FILEMANAGER = 7;
    public final static int HOSTID_WEB = 8;
    public final static int HOSTID_NATMANAGER = 9;

    public abstract void initSession() throws Exception;
    public abstract void setTimeoutPeriod(int period_millsec) throws Exception;
    public abstract byte[] invoke(int hostid, int opcode, byte[] content, int offset, int len) throws Exception;
    public abstract IGarbageCollector getGarbageCollector();
    public abstract void endSession() throws Exception;
    public void setListener(IRequestBrokerListener listener)
    {m_Listener = listener;}
}
