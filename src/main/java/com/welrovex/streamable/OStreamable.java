/*
 * Base type for logged objects. Each typed logCall encodes one argument into a small payload and
 * writes it as a record under this object's instance id and the action name's symbol id. It writes
 * through the stream that OStreamableManager returns for m_StreamID. Strings and byte arrays go
 * first as a NEWBLOB record plus 8-byte chunks. Argument arrays go as a NEWARRAY record plus one
 * ADD record per element, so the call record always follows its data. readLog calls onBeforeCall
 * and onAfterCall around each replayed call.
 */
package com.welrovex.streamable;

import com.welrovex.client.OTypeCoder;

import java.io.Serializable;

public class OStreamable
  implements Serializable
{
  /**
   * Remember these are protocal codes, CHANGE NOT!
  **/
  
  String
    m_StreamableFactory;

  /**
   * OStream sets these fields; the instance id is both this object's slot in the stream's table
   * and the target id of its records.
   */
  int
    m_StreamID,
    m_StreamableInstanceID;
  
  
  /**
   * Action ids for records aimed at ROOT_INSTANCEID. NEW_ACTIONID shares the value 0 with
   * ROOT_INSTANCEID, but one is an action and the other an instance id.
   */
  public static final int
    ROOT_INSTANCEID = 0,
    NEW_ACTIONID = 0,
    NEWARRAY_ACTIONID = 1,
    NEWBLOB_ACTIONID = 2,
    ADDSTREAMABLE_ACTIONID = 3,
    ADDINT_ACTIONID = 4,
    ADDFLOAT_ACTIONID = 5,
    ADDLONG_ACTIONID = 6,
    ADDDOUBLE_ACTIONID = 7,
    ADDSTRING_ACTIONID = 8,
    ADDBYTEARRAY_ACTIONID = 9,
    ADDBLOBCHUNK_ACTIONID = 10,
    ADDCHAR_ACTIONID = 11,
    ADDBOOLEAN_ACTIONID = 12,
    ADDSHORT_ACTIONID = 13,
    ADDBYTE_ACTIONID = 14,
    SETENV_ACTIONID = 15;
  
  
  /**
   * Add Finalize hook to tell OStream that I am gone.
  **/
  @Override
  public void finalize()
  {
    OStream
      stream = OStreamableManager.getInstance().getStream(m_StreamID);
    
    // If no stream is registered under m_StreamID, nothing happens.
    if(stream != null)
    {
      stream.onStreamableFinalize(m_StreamableInstanceID);
    }
  }
  
  public String getStreamableFactory()
  {
    return m_StreamableFactory;
  }

  public int getStreamID()
  {
    return m_StreamID;
  }
  
  public int getStreamableInstanceID()
  {
    return m_StreamableInstanceID;
  }
  
  
  /**
   * 
   * return 'TRUE' to cancel processing.
   **/
  public boolean onBeforeCall(
    OStream stream, 
    String actionname, 
    byte[] log) throws Exception
  {
    // Even when this returns true, readLog still calls onAfterCall.
    return false; //allow processing
  }
  
  public void onAfterCall(
    OStream stream, 
    String actionname, 
    byte[] log) throws Exception
  {
  
  }
  
  
  public void logCall(
    String actionname, 
    int idata) throws Exception
  {
    byte[]
      buf = new byte[4];
    
    // A 4-byte payload that doCall reads back from byte 8 of the record.
    OTypeCoder.toBytes(idata, buf, 0);
    writeLog(actionname,buf);
  }
  
  public void logCall(
    String actionname, 
    char cdata) throws Exception
  {
    logCall(actionname,(int)cdata);
  }
  
  public void logCall(
    String actionname, 
    boolean bdata) throws Exception
  {
    // Sent as 1 or 0; replay treats only 1 as true.
    logCall(actionname, (bdata ? 1 : 0));
  }
  
  public void logCall(
    String actionname, 
    short sdata) throws Exception
  {
    // Sign-extended, so -5 is sent as the int -5 and narrowed back to -5 on replay.
    logCall(actionname,(int)sdata);
  }
  
  public void logCall(
    String actionname, 
    byte bdata) throws Exception
  {
    logCall(actionname,(int)bdata);
  }
  
  
  public void logCall(
    String actionname, 
    float fdata) throws Exception
  {
    byte[]
      buf = new byte[4];
    
    OTypeCoder.toBytes(fdata, buf, 0);
    writeLog(actionname,buf);
  }
  
  public void logCall(
    String actionname, 
    long ldata) throws Exception
  {
    byte[]
      buf = new byte[8];
    
    // long and double fill 8 bytes, read back from bytes 8 to 15.
    OTypeCoder.toBytes(ldata, buf, 0);
    writeLog(actionname,buf);
  }
  
  public void logCall(
    String actionname, 
    double ddata) throws Exception
  {
    byte[]
      buf = new byte[8];
    
    OTypeCoder.toBytes(ddata, buf, 0);
    writeLog(actionname,buf);
  }


  public void logCall(
    String actionname, 
    OStreamable streamable) throws Exception
  {
    byte[]
      buf = new byte[4];
    
    // Only the instance id is sent; replay looks it up in the replaying stream's table.
    OTypeCoder.toBytes(streamable.m_StreamableInstanceID, buf, 0);
    writeLog(actionname,buf);
  }
  
  
  /**
   * Write a BLOB
  **/
  public void logCall(
    String actionname, 
    byte[] blob) throws Exception
  {
    byte[]
      buf = new byte[4];    
    
    // The blob records come before the call record because replay hands the call the current blob;
    // the zero 4-byte payload is not read for a byte[] parameter.
    writeBLOB(blob);
    writeLog(actionname,buf);
  }
  
  /**
   * Write a String.
   * This converts it to bytes.
  **/
  public void logCall(
    String actionname, 
    String s) throws Exception
  {
    byte[]
      buf = new byte[4];
    
    byte[]
      blob = OTypeCoder.toBytes(s);
    
    writeBLOB(blob);
    writeLog(actionname,buf);
  }
    
  
  /**
   * Logs a call with an array of parameters.
   * NOTE YOU CAN NOT NEST ARRAYS!
  **/
  public void logCall(
    String actionname, 
    Object[] array) throws Exception
  {
    OStream 
      stream = OStreamableManager.getInstance().getStream(m_StreamID);
      
    byte[]
      buf = new byte[4];
    
    // The element count; replay fills the array from the ADD records in this order.
    OTypeCoder.toBytes(array.length, buf, 0);
    stream.writeLog(ROOT_INSTANCEID, NEWARRAY_ACTIONID, buf);
    
    for(int i=0;i<array.length;i++)
    {
      Object 
        o = array[i];
      
      if(o instanceof Integer)
      {
        OTypeCoder.toBytes(((Integer)o).intValue(), buf, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDINT_ACTIONID, buf);
      }
      else if(o instanceof Character)
      {
        OTypeCoder.toBytes((int)((Character)o).charValue(), buf, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDCHAR_ACTIONID, buf);
      }
      else if(o instanceof Boolean)
      {
        OTypeCoder.toBytes(((Boolean)o).booleanValue() ? 1 : 0, buf, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDBOOLEAN_ACTIONID, buf);
      }
      else if(o instanceof Short)
      {
        OTypeCoder.toBytes((int)((Short)o).shortValue(), buf, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDSHORT_ACTIONID, buf);
      }
      else if(o instanceof Byte)
      {
        OTypeCoder.toBytes((int)((Byte)o).byteValue(), buf, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDBYTE_ACTIONID, buf);
      }
      else if(o instanceof Float)
      {
        OTypeCoder.toBytes(((Float)o).floatValue(), buf, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDFLOAT_ACTIONID, buf);
      }
      else if(o instanceof Long)
      {
        byte[] b = new byte[8];
        OTypeCoder.toBytes(((Long)o).longValue(), b, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDLONG_ACTIONID, b);
      }
      else if(o instanceof Double)
      {
        byte[] b = new byte[8];
        OTypeCoder.toBytes(((Double)o).doubleValue(), b, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDDOUBLE_ACTIONID, b);
      }
      else if(o instanceof String)
      {
        byte[]
          blob = OTypeCoder.toBytes((String)o);
          
        writeBLOB(blob);
        // Replay does not read this record's payload, so the bytes left in buf do not matter.
        stream.writeLog(ROOT_INSTANCEID, ADDSTRING_ACTIONID, buf);    
      }
      else if(o instanceof byte[])
      {
        byte[]
          blob = (byte[])o;
        
        writeBLOB(blob);
        stream.writeLog(ROOT_INSTANCEID, ADDBYTEARRAY_ACTIONID, buf);    
      }
      else //this must be a streamable
      {
        // Unmatched elements are cast to OStreamable: a null fails with NullPointerException at
        // the field read, and other types fail with ClassCastException.
        OStreamable
          streamable = (OStreamable)o;
        
        int 
          streamableid = streamable.m_StreamableInstanceID;
        
        OTypeCoder.toBytes(streamableid, buf, 0);
        stream.writeLog(ROOT_INSTANCEID, ADDSTREAMABLE_ACTIONID, buf);
      }
    }
    
    int
      actionid = stream.m_StreamableFactory.registerName(actionname);
      
    // The call record goes last, so replay passes the finished array as the arguments.
    stream.writeLog(m_StreamableInstanceID, actionid, buf);
  }
  
  
  /**
   * Encode a BLOB of bytes
   * 
   * Takes a BLOB and sends it in 8 byte chunks
  **/
  protected void writeBLOB(byte[] blob) throws Exception
  {
    OStream 
      stream = OStreamableManager.getInstance().getStream(m_StreamID);
    
    byte[]
      buf = new byte[4];
    
    byte[]
      chunk = new byte[8];
    
    // Example: 20 bytes give chunks of 8, 8 and 4. The third record also carries 4 stale bytes
    // from the previous chunk, which replay ignores. An empty blob sends only the NEWBLOB record.
    OTypeCoder.toBytes(blob.length, buf, 0);
    stream.writeLog(ROOT_INSTANCEID, NEWBLOB_ACTIONID, buf);
    
    for(int written = 0;written < blob.length;)
    {
      int
        to_write = blob.length - written;
        
      if(to_write > chunk.length)
      {
        to_write = chunk.length;
      }
      
      System.arraycopy(blob, written, chunk, 0, to_write);
      
      stream.writeLog(ROOT_INSTANCEID, ADDBLOBCHUNK_ACTIONID, chunk);
      
      written += to_write;
    }
  }


  /**
   * This converts an action string to an action id.
   * It then calls the OStream.writeLog method.
  **/
  protected void writeLog(
    String actionname, 
    byte[] bdata) throws Exception
  {
    OStream 
      stream = OStreamableManager.getInstance().getStream(m_StreamID);
    
    // The first use of a name adds it with a new id; later uses get the same id.
    int
      actionid = stream.m_StreamableFactory.registerName(actionname);  
    
    stream.writeLog(m_StreamableInstanceID, actionid, bdata);
  }
  
}
