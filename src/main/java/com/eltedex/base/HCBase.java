/*
 * Keeps a graph of HCObject and HCArray instances persistent as an append-only text log of
 * changes. The factory methods and the object mutators each write one record per change into an
 * in-memory buffer. flush appends that buffer to the file, followed by an F line. open either
 * starts a new file whose first flushed record creates root object 0, or replays every record of
 * an existing file through the on* handlers. Those handlers change the objects' maps and lists
 * directly, so replay writes no new records. Call open before making changes, because flush does
 * nothing while no file name is set.
 */
package com.eltedex.base;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

public class HCBase
{
    public static final int MODE_RECORD = 1;
    public static final int MODE_PLAYBACK = 2;

    /**
     * One-letter record codes. Each record line starts with its code and a comma, and onLog picks
     * the handler by this first letter, so the codes must stay distinct.
     */
    public static final String NEWOBJECT = "O";
    public static final String NEWARRAY = "A";
    public static final String SETVAL = "V";
    public static final String SETREF = "R";
    public static final String INSERTELEMENT = "I";
    public static final String SETELEMENT = "E";
    public static final String DELETEELEMENT = "D";
    /**
     * F lines are written by flush and match no handler in onLog, so replay skips them.
     */
    public static final String FLUSH = "F";

    int m_Mode;
    /**
     * Id for the next created object. It starts at 0, so the root made by open for a new file gets
     * id 0. Replay raises it to one past the highest id seen.
     */
    int m_NextObjectID;

    /**
     * Records written since the last flush or load, each line ended by CRLF.
     */
    private StringWriter m_LogWriter = new StringWriter();
    /**
     * Maps id to object. It is filled while a file is replayed and used to resolve the ids in
     * later records.
     */
    private HashMap m_PlaybackObjects;
    
    /**
     * Root object. open replaces it with object 0, either created fresh or recovered by replay.
     */
    private HCObject m_Global = new HCObject();
    String m_Filename;
    
    public void dump()
    {
        HCObject obj = getGlobal();
        // The shared map marks objects already printed, so repeated objects and cycles print as
        // ref tags.
        obj.dump(new HashMap());
    }
        
    public HCObject getGlobal()
    {
        return m_Global;
    }

    public void open(String filename) throws Exception
    {
        m_Filename = filename;
        File file = new File(m_Filename);
        // For a new file, create the root and flush at once, so the file starts with the root's
        // creation record and an F line.
        if (!file.exists())
        {
            m_Global = newObject("com.eltedex.base.HCObject");
            flush();
            return;
        }
        
        FileReader freader = new FileReader(new File(filename));

        LineNumberReader linereader = new LineNumberReader(freader);

        // Replays every record, rebuilding the objects and setting both the root and the next id.
        load(linereader);

        freader.close();

        m_LogWriter = new StringWriter();
    }

    /**
     * Appends the buffered records and an F marker to the file, then empties the buffer. With no
     * file name set it returns early and the records stay buffered.
     */
    public void flush() throws Exception
    {
        if (m_Filename == null)
        {
            return;
        }

        // The true argument opens the file in append mode, so earlier records are kept.
        FileWriter fwriter = new FileWriter(new File(m_Filename), true);
        m_LogWriter.flush();
        String logs = m_LogWriter.toString();
        fwriter.write(logs);
        fwriter.write("F\r\n");
        fwriter.close();

        m_LogWriter = new StringWriter();
    }

    /**
     * Creates the named class by reflection, which needs a public no-argument constructor and a
     * subclass of HCObject. It then assigns the next id and buffers an O record.
     */
    public HCObject newObject(String classname) throws Exception
    {
        HCObject hcobject = (HCObject)Class.forName(classname).newInstance();
        hcobject.m_Base = this;
        hcobject.m_ObjectID = m_NextObjectID;
        m_NextObjectID++;

        logNewObject(hcobject.m_ObjectID, classname);

        return hcobject;
    }

    /**
     * Works like newObject for HCArray, but the A record carries no class name.
     */
    public HCArray newArray()
    {
        HCArray hcarray = new HCArray();
        hcarray.m_Base = this;
        hcarray.m_ObjectID = m_NextObjectID;
        m_NextObjectID++;

        logNewArray(hcarray.m_ObjectID);
        
        return hcarray;
    }

    /**
     * Reads the file line by line. Header lines are trimmed and dispatched, while the V handler
     * reads its own value lines from the same reader.
     */
    private void load(LineNumberReader reader) throws Exception
    {
        m_PlaybackObjects = new HashMap();
        m_NextObjectID = 0;
    
        while (true)
        {
            String line = reader.readLine();
            if (line == null)
            {
                break;    
            }

            line = line.trim();
            onLog(reader, line);
        }

        // Drops any records buffered before the replay, so the next flush appends only changes
        // made after open.
        m_LogWriter = new StringWriter();

        // The root is always the object with id 0; if the file has no record for id 0, this is
        // null.
        m_Global = (HCObject)m_PlaybackObjects.get(new Integer(0));
    }

    void writeLog(String log)
    {
        m_LogWriter.write(log);
        m_LogWriter.write("\r\n");
    }

    void logNewObject(int objectid, String classname)
    {
        writeLog(NEWOBJECT + "," + objectid + "," + classname);
    }

    void logNewArray(int objectid)
    {
        writeLog(NEWARRAY + "," + objectid);
    }

    /**
     * A value may span lines, so the header carries a line count and the raw value follows on the
     * next lines. For example, "a\nb" on object 5, property note, gives V,5,note,2 followed by two
     * lines; replay joins them back as "a\r\nb".
     */
    void logSetVal(int objectid, String prop, String val)
    {
        int linecount = getLineCount(val);
        writeLog(SETVAL + "," + objectid + "," + prop + "," + linecount);
        writeLog(val);
    }

    /**
     * Counts the lines that readLine returns; readLine treats \n, \r and \r\n as line breaks.
     */
    private int getLineCount(String s)
    {
        int linecount = 0;
        try
        {
            LineNumberReader reader = new LineNumberReader(new StringReader(s));
            while (true)
            {
                String subline = reader.readLine();
                if (subline == null)
                {
                    break;    
                }

                linecount++;
            }
        }
        catch (Exception e)
        {
             e.printStackTrace();
        }
        // a value that ends in a line break holds an empty last line
        if (s.endsWith("\n") || s.endsWith("\r"))
        {
            // For example, with "a\n" readLine yields only "a", so the count of 1 becomes 2.
            // writeLog then adds CRLF, which produces the lines "a" and an empty line, and replay
            // joins them as "a\r\n".
            linecount++;
        }

        return linecount;
    }

    void logSetRef(int objectid, String prop, int refobjectid)
    {
        writeLog(SETREF + "," + objectid + "," + prop + "," + refobjectid);
    }

    void logInsertElement(int objectid, int index, int refobjectid)
    {
        writeLog(INSERTELEMENT + "," + objectid + "," + index + "," + refobjectid);
    }

    void logSetElement(int objectid, int index, int refobjectid)
    {
        writeLog(SETELEMENT + "," + objectid + "," + index + "," + refobjectid);
    }

    void logDeleteElement(int objectid, int index)
    {
        writeLog(DELETEELEMENT + "," + objectid + "," + index);
    }

    /**
     * Picks the handler by the record's first letter. Offset 2 skips that letter and its comma.
     * Each field ends at the next comma, so a property name must not contain a comma, while a
     * class name, being the last field, may. Lines that match no code, such as F lines and blank
     * lines, are ignored.
     */
    private void onLog(LineNumberReader reader, String log) throws Exception
    {
        if (log.startsWith(NEWOBJECT))
        {
            int d_objectid = log.indexOf(',', 2);
            int objectid = Integer.parseInt(log.substring(2, d_objectid));
            String classname = log.substring(d_objectid + 1);
            onNewObject(objectid, classname);
        }
        else if (log.startsWith(NEWARRAY))
        {
            int objectid = Integer.parseInt(log.substring(2));
            onNewArray(objectid);
        }
        else if (log.startsWith(SETVAL))
        {
            int d_objectid = log.indexOf(',', 2);
            int d_prop = log.indexOf(',', d_objectid + 1);
            int objectid = Integer.parseInt(log.substring(2, d_objectid));
            String prop = log.substring(d_objectid + 1, d_prop);
            int linecount = Integer.parseInt(log.substring(d_prop + 1));

            // Reads exactly linecount raw, untrimmed lines and joins them with CRLF. With a count
            // of 0 nothing is read and the value is empty.
            StringWriter valwriter = new StringWriter();
            for (int i=0; i<linecount; i++)
            {
                if (i > 0)
                {
                    valwriter.write("\r\n");
                }
                valwriter.write(reader.readLine());
            }
            String val = valwriter.toString();

            onSetVal(objectid, prop, val);
        }
        else if (log.startsWith(SETREF))
        {
            int d_objectid = log.indexOf(',', 2);
            int d_prop = log.indexOf(',', d_objectid + 1);
            int objectid = Integer.parseInt(log.substring(2, d_objectid));
            String prop = log.substring(d_objectid + 1, d_prop);
            int refobjectid = Integer.parseInt(log.substring(d_prop + 1));
            onSetRef(objectid, prop, refobjectid);
        }
        else if (log.startsWith(SETELEMENT))
        {
            int d_objectid = log.indexOf(',', 2);
            int d_index = log.indexOf(',', d_objectid + 1);
            int objectid = Integer.parseInt(log.substring(2, d_objectid));
            int index = Integer.parseInt(log.substring(d_objectid + 1, d_index));
            int refobjectid = Integer.parseInt(log.substring(d_index + 1));
            onSetElement(objectid, index, refobjectid);
        }
        else if (log.startsWith(INSERTELEMENT))
        {
            int d_objectid = log.indexOf(',', 2);
            int d_index = log.indexOf(',', d_objectid + 1);
            int objectid = Integer.parseInt(log.substring(2, d_objectid));
            int index = Integer.parseInt(log.substring(d_objectid + 1, d_index));
            int refobjectid = Integer.parseInt(log.substring(d_index + 1));
            onInsertElement(objectid, index, refobjectid);
        }
        else if (log.startsWith(DELETEELEMENT))
        {
            int d_objectid = log.indexOf(',', 2);
            int objectid = Integer.parseInt(log.substring(2, d_objectid));
            int index = Integer.parseInt(log.substring(d_objectid + 1));
            onDeleteElement(objectid, index);
        }
    }

    private HCObject getObject(int objectid)
    {
        return (HCObject)m_PlaybackObjects.get(new Integer(objectid));
    }

    private void putObject(int objectid, HCObject obj)
    {
        m_PlaybackObjects.put(new Integer(objectid), obj);
    }

    /**
     * Rebuilds a logged object under its recorded id and keeps m_NextObjectID one past the highest
     * id seen; for example, ids 0, 1 and 4 leave it at 5. A class that cannot be created is
     * printed and skipped, which leaves that id unmapped.
     */
    private void onNewObject(int objectid, String classname)
    {
        try
        {
            HCObject hcobject = (HCObject)Class.forName(classname).newInstance();
            hcobject.m_Base = this;
            hcobject.m_ObjectID = objectid;

            putObject(objectid, hcobject);

            if (objectid >= m_NextObjectID)
            {
                m_NextObjectID = objectid + 1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();    
        }
    }

    private void onNewArray(int objectid)
    {
        HCArray hcarray = new HCArray();
        hcarray.m_Base = this;
        hcarray.m_ObjectID = objectid;

        putObject(objectid, hcarray);

        if (objectid >= m_NextObjectID)
            {
            m_NextObjectID = objectid + 1;
        }
    }
    
    /**
     * Replay writes the map directly instead of calling setVal, so no new record is buffered.
     */
    private void onSetVal(int objectid, String prop, String val)
    {
        HCObject obj = getObject(objectid);
        obj.m_Vals.put(prop, val);
    }

    private void onSetRef(int objectid, String prop, int refobjectid)
    {
        HCObject obj = getObject(objectid);

        // Records replay in file order, so the target is found whenever its creation record came
        // earlier in the file.
        HCObject refobject = getObject(refobjectid);

        obj.m_Refs.put(prop, refobject);
    }

    /**
     * The element handlers change the list directly, in recorded order, so each index means what
     * it meant when the change was made.
     */
    private void onSetElement(int objectid, int index, int refobjectid)
    {
        HCArray obj = (HCArray)getObject(objectid);
        HCObject elem = getObject(refobjectid);
        obj.m_Elements.set(index, elem);
    }

    private void onInsertElement(int objectid, int index, int refobjectid)
            {
        HCArray obj = (HCArray)getObject(objectid);
        HCObject elem = getObject(refobjectid);
        obj.m_Elements.add(index, elem);
            }

    private void onDeleteElement(int objectid, int index)
            {
        HCArray obj = (HCArray)getObject(objectid);
        obj.m_Elements.remove(index);
            }

}
