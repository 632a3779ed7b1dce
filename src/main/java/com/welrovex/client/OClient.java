package com.welrovex.client;

/**
 * Base of the desktop request clients. Arguments are written into m_Request, handed to the request
 * broker by submitRequest, and the reply is read back from m_Reply. Values are coded
 * little-endian by OTypeCoder: a string is an int byte count and its UTF-8 bytes, a date a short
 * year and six bytes (month, day, hour, minute, second, timezone), a currency its 8-byte value.
 */
public class OClient
{
    protected ORequestBroker m_RequestBroker;
    byte[] m_Request = new byte[256];
    int m_RequestWritePos;
    byte[] m_Reply;
    int m_ReplyReadPos;

    public OClient() {}

    public void setRequestBroker(ORequestBroker broker)
    {m_RequestBroker = broker;}

    public ORequestBroker getRequestBroker()
    {return m_RequestBroker;}

    /**
     * A reply (or a request of the host to be answered) starts a new exchange: reading starts at
     * its first byte and the request buffer is empty again.
     */
    public void setReply(byte[] reply)
    {
        m_Reply = reply;
        m_ReplyReadPos = 0;
        m_RequestWritePos = 0;
    }

    public void submitRequest(int hostid, int opcode) throws Exception
    {
        byte[] reply = null;
        try
        {
            reply = m_RequestBroker.invoke(hostid, opcode, m_Request, 0, m_RequestWritePos);
        }
        finally
        {
            setReply(reply);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Writing the request
    // ---------------------------------------------------------------------------------------------
    private int reserve(int len)
    {
        int pos = m_RequestWritePos;
        if (pos + len > m_Request.length)
        {
            byte[] buf = new byte[Math.max(m_Request.length * 2, pos + len)];
            System.arraycopy(m_Request, 0, buf, 0, pos);
            m_Request = buf;
        }
        m_RequestWritePos = pos + len;
        return pos;
    }

    public void writeBool(boolean val)
    {writeByte((byte)(val ? 1 : 0));}

    public void writeByte(byte val)
    {int pos = reserve(1); m_Request[pos] = val;}

    public void writeShort(short val)
    {int pos = reserve(2); OTypeCoder.toBytes(val, m_Request, pos);}

    public void writeInt(int val)
    {int pos = reserve(4); OTypeCoder.toBytes(val, m_Request, pos);}

    public void writeFloat(float val)
    {int pos = reserve(4); OTypeCoder.toBytes(val, m_Request, pos);}

    public void writeDouble(double val)
    {int pos = reserve(8); OTypeCoder.toBytes(val, m_Request, pos);}

    public void writeDate(OOleDateTime val)
    {
        writeShort(val.m_Year);
        writeByte(val.m_Month);
        writeByte(val.m_Day);
        writeByte(val.m_Hour);
        writeByte(val.m_Minute);
        writeByte(val.m_Second);
        writeByte(val.m_Timezone);
    }

    public void writeCurrency(OOleCurrency val)
    {int pos = reserve(8); OTypeCoder.toBytes(val.m_Currency, m_Request, pos);}

    public void writeString(String val)
    {
        byte[] bytes = OTypeCoder.toBytes(val);
        writeInt(bytes.length);
        int pos = reserve(bytes.length);
        System.arraycopy(bytes, 0, m_Request, pos, bytes.length);
    }

    /**
     * The count goes out as a short, as bag counts do; a null array is sent as an empty one.
     */
    public void writeStringArray(String[] val)
    {
        int n = val == null ? 0 : val.length;
        writeShort((short)n);
        for (int i=0; i < n; i++)
            writeString(val[i]);
    }

    public void writePropertyBag(OPropertyBag bag)
    {bag.write(this);}

    // ---------------------------------------------------------------------------------------------
    // Reading the reply
    // ---------------------------------------------------------------------------------------------
    private int advance(int len)
    {
        int pos = m_ReplyReadPos;
        m_ReplyReadPos = pos + len;
        return pos;
    }

    public boolean readBool()
    {return readByte() != 0;}

    public byte readByte()
    {return m_Reply[advance(1)];}

    public short readShort()
    {return OTypeCoder.toShort(m_Reply, advance(2));}

    public int readInt()
    {return OTypeCoder.toInt(m_Reply, advance(4));}

    public float readFloat()
    {return OTypeCoder.toFloat(m_Reply, advance(4));}

    public double readDouble()
    {return OTypeCoder.toDouble(m_Reply, advance(8));}

    public OOleDateTime readDate()
    {
        short year = readShort();
        return new OOleDateTime(year, readByte(), readByte(), readByte(), readByte(), readByte(), readByte());
    }

    public OOleCurrency readCurrency()
    {return new OOleCurrency(OTypeCoder.toLong(m_Reply, advance(8)));}

    /**
     * Returns null when the reply is empty or fully read.
     */
    public String readString()
    {
        if (m_Reply == null || m_ReplyReadPos >= m_Reply.length)
            return null;
        int len = readInt();
        byte[] bytes = new byte[len];
        readBytes(bytes, 0, len);
        return OTypeCoder.toString(bytes);
    }

    public OPropertyBag readPropertyBag()
    {
        OPropertyBag bag = new OPropertyBag();
        bag.read(this);
        return bag;
    }

    public void readBytes(byte[] buf, int off, int len)
    {System.arraycopy(m_Reply, advance(len), buf, off, len);}

    public byte[] readBinaryFile()
    {
        int size = readInt();
        byte[] buf = new byte[size];
        readBytes(buf, 0, size);
        return buf;
    }
}
