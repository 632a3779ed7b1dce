/*
 * Keeps one stream's table of streamables by instance id and turns object creation, environment
 * settings and method calls into log records; readLog replays those records. The table holds each
 * streamable only through a WeakReference, and the root always takes slot 0. During replay,
 * NEWARRAY, NEWBLOB and the ADD records build up shared state in m_ObjectArray and m_BLOB. A later
 * call record then hands that state to doCall, which invokes the method by name through
 * reflection. So the data records of a call must come before the call record itself.
 */
package com.welrovex.streamable;

import com.welrovex.client.OTypeCoder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

/*
Streams have a URI
*/

public class OStream
{
  
  /**
   * The constructor sets m_Type to one of these from the mode string "r" or "w"; any other string
   * leaves m_Type at 0.
   */
  public static int TYPE_READ = 1;
  public static int TYPE_WRITE = 2;
  
  /**
   * The index is the streamable instance id; each entry is null or a WeakReference.
   */
  ArrayList 
    m_Streamables;
  
  OStreamableFactory
    m_StreamableFactory;    //maintains class factory symbol table and hashmap
  
  ORootStreamable
    m_Root;
  
  int
    m_StreamID,
    m_SmallestEmptySlot,
    m_Type;
  
  boolean
    m_Append;
    
  String
    m_URI;
  
  OStream(OStreamableFactory factory, String uri, int streamid, String read_write, boolean append)
  {
    m_StreamableFactory = factory;
    m_URI = uri;
    m_StreamID = streamid;
    
    m_Streamables = new ArrayList();
    m_SmallestEmptySlot = 0;
    
    // The root is numbered before anything else, so it takes slot 0, which is
    // OStreamable.ROOT_INSTANCEID and the id readLog treats as system calls.
    m_Root = new ORootStreamable();
    newStreamableInstanceID(m_Root);
    
    if(read_write.equals("r"))
    {
      m_Type = TYPE_READ;
    }
    else if(read_write.equals("w"))
    {
      m_Type = TYPE_WRITE;      
    }
    
    m_Append = append;
    
  }
  
  
  /**
   * Creates a streamable of the given class and logs its creation.
   * 
   * The payload holds the class id followed by the stream id.
  **/
  public OStreamable newStreamable(String classname) throws Exception
  {
    // Class.forName plus newInstance needs a class with an accessible no-argument constructor.
    OStreamable 
      streamable = (OStreamable)Class.forName(classname).newInstance();
    
    streamable.m_StreamableFactory = m_StreamableFactory.getClass().getCanonicalName();
    streamable.m_StreamID = m_StreamID;
    
    newStreamableInstanceID(streamable);
    
    int
      classid = m_StreamableFactory.registerName(classname);
    
    byte[] 
      buf = new byte[8];
    
    OTypeCoder.toBytes(classid, buf, 0);
    OTypeCoder.toBytes(m_StreamID, buf, 4);
    
    writeLog(OStreamable.ROOT_INSTANCEID,OStreamable.NEW_ACTIONID, buf);
    
    return streamable;
  }
  
  
  /**
   * Sets the variable on the root first, then logs the variable's symbol id and the streamable's
   * instance id at payload bytes 0 and 4. readLog reads them at 8 and 12 because each record
   * starts with an 8-byte header.
   */
  public void setenvStreamable(String envvar, OStreamable streamable) throws Exception
  {
    m_Root.setenvStreamable(envvar, streamable);
    
    byte[]
      buf = new byte[8];
    
    int 
      envvar_id = m_StreamableFactory.registerName(envvar),
      instance_id = streamable.m_StreamableInstanceID;
    
    OTypeCoder.toBytes(envvar_id, buf, 0);
    OTypeCoder.toBytes(instance_id, buf, 4);
    
    writeLog(OStreamable.ROOT_INSTANCEID,OStreamable.SETENV_ACTIONID,buf);
  }
  
  
  public OStreamable getenvStreamable(String envvar)
  {
    return m_Root.getenvStreamable(envvar);
  }
  
  
  /**
   * Gives the streamable the lowest free slot, then moves m_SmallestEmptySlot forward to the next
   * null entry or cleared WeakReference, which it nulls. Example: slots [R, null, B live],
   * smallest 1, size 3: the new streamable takes slot 1, the scan finds B live and stops at 3, so
   * the next call appends.
   */
  synchronized void newStreamableInstanceID(OStreamable streamable)
  {
    int 
      size = m_Streamables.size();
    
    if(m_SmallestEmptySlot == size)
    {
      streamable.m_StreamableInstanceID = m_SmallestEmptySlot;
      m_SmallestEmptySlot++;
      m_Streamables.add(new WeakReference(streamable));
    }
    else
    {
      streamable.m_StreamableInstanceID = m_SmallestEmptySlot;
      m_Streamables.set(streamable.m_StreamableInstanceID, new WeakReference(streamable));
      
      for(m_SmallestEmptySlot++; m_SmallestEmptySlot < size; m_SmallestEmptySlot++)
      {
        Object
          slot = m_Streamables.get(m_SmallestEmptySlot);
        
        if(slot == null)
        {
          return;
        }
        else if(slot instanceof WeakReference)
        {
          if(((WeakReference)slot).get() == null)
          {
            m_Streamables.set(m_SmallestEmptySlot, null);
            return;
            
          }
          
        }
        
      }      
      
      
    }
    
  }
  
  
  /**
   * Only nulls the slot; m_SmallestEmptySlot is left as it is.
   */
  synchronized void onStreamableFinalize(int streamable_instance_id)
  {
    m_Streamables.set(streamable_instance_id, null);
  }
  
  /**
   * Requests a collection, then sizes the result to the last live slot plus one. Example: [R, A
   * live, null, B cleared] gives length 2. Null or cleared slots below that point come back as
   * null elements.
   */
  public synchronized OStreamable[] getStreamableList()
  {
    Runtime.getRuntime().gc();  // clean'em up
    
    WeakReference weakref;
    int realsize = 0;
    
    for(int i=(m_Streamables.size()-1);i>=0;i--)
    {
      weakref = (WeakReference)m_Streamables.get(i);
      if(weakref != null && weakref.get() != null)
      {
        realsize = i+1; //index start at 0
        break;
      }
    }
    
    
    OStreamable[] 
      streamable_list = new OStreamable[realsize];
    
    for(int i=0;i<streamable_list.length;i++)
    {
      weakref = (WeakReference)m_Streamables.get(i);
      streamable_list[i] = (weakref == null) ? null : (OStreamable)weakref.get();
    }
    
    return streamable_list;
  }
  
  /**
   * Element 0 becomes the root, so it must be an ORootStreamable; every element keeps its array
   * index as its slot.
   */
  public void setStreamableList(OStreamable[] streamable)
  {
    m_Root = (ORootStreamable)streamable[0];
    
    m_Streamables = new ArrayList();
    
    for(int i=0;i<streamable.length;i++)
    {
      if(streamable[i] == null)
      {
        m_Streamables.add(null); 
      }
      else
      {
        m_Streamables.add(new WeakReference(streamable[i]));
      }
    }
  }
  
  
  public void writeLog(
    int streamable_instance_id, 
    int action_id, 
    byte[] data) throws Exception
  {
  }
  
  
  /**
   * A ring of strong references to the eight objects most recently created by readLog, since the
   * table holds them only weakly; the ninth overwrites slot 0.
   */
  Object[]
    m_NewObjectHolder = new Object[8];
  
  int
    m_NewObjectHolderCounter = 0;
  
  /**
   * Replays a single log record.
  **/
  public void readLog(byte[] log) throws Exception
  {
    // Every record has the target instance id at byte 0 and the action id at byte 4, with any
    // payload from byte 8.
    int 
      streamable_instance_id = OTypeCoder.toInt(log, 0), 
      action_id = OTypeCoder.toInt(log, 4);
    
    if(streamable_instance_id == OStreamable.ROOT_INSTANCEID) //system calls
    {
      if(action_id == ORootStreamable.NEW_ACTIONID)
      {
        int 
          class_id = OTypeCoder.toInt(log, 8),
          instance_id = OTypeCoder.toInt(log, 12);
        
        // Pads with nulls until instance_id is a valid index; for example, size 3 and instance_id
        // 5 add three nulls.
        while(m_Streamables.size() <= instance_id)
        {
          m_Streamables.add(null);
        }
        
        String
          classname = m_StreamableFactory.lookupName(class_id);
          
        OStreamable
          streamable = (OStreamable)Class.forName(classname).newInstance();
        
        holdNewObject(streamable);
 
        streamable.m_StreamableFactory = m_StreamableFactory.getClass().getCanonicalName();
        streamable.m_StreamID = m_StreamID;
        streamable.m_StreamableInstanceID = instance_id;
        
        m_Streamables.set(instance_id, new WeakReference(streamable));
      }
      else if(action_id == ORootStreamable.NEWARRAY_ACTIONID)
      {
        // The ADD records that follow fill this array in order; more ADD records than size
        // overflow it.
        int size = OTypeCoder.toInt(log, 8);
        m_ObjectArray = new Object[size];
        m_ObjectArrayUsed = 0;
      }
      else if(action_id == ORootStreamable.NEWBLOB_ACTIONID)
      {
        int size = OTypeCoder.toInt(log, 8);
        m_BLOB = new byte[size];
        m_BLOBUsed = 0;
      }
      else if(action_id == ORootStreamable.ADDSTREAMABLE_ACTIONID)
      {
        int instance_id = OTypeCoder.toInt(log, 8);
        WeakReference
          weak_ref = (WeakReference)m_Streamables.get(instance_id);
        
        // A slot never set or already finalized is null here; a cleared WeakReference passes this
        // check and adds a null element.
        if(weak_ref == null)
        {
          System.out.println("Error refering to null WeakReference!");
          return;
        }
        
        m_ObjectArray[m_ObjectArrayUsed] = (OStreamable)weak_ref.get();
        m_ObjectArrayUsed++;
      }
      else if(action_id == ORootStreamable.ADDINT_ACTIONID)
      {
        int idata = OTypeCoder.toInt(log, 8);
        m_ObjectArray[m_ObjectArrayUsed] = new Integer(idata);
        m_ObjectArrayUsed++;
      }
      else if(action_id == ORootStreamable.ADDFLOAT_ACTIONID)
      {
        float fdata = OTypeCoder.toFloat(log, 8);
        m_ObjectArray[m_ObjectArrayUsed] = new Float(fdata);
        m_ObjectArrayUsed++;
      }
      else if(action_id == ORootStreamable.ADDLONG_ACTIONID)
      {
        long ldata = OTypeCoder.toLong(log, 8);
        m_ObjectArray[m_ObjectArrayUsed] = new Long(ldata);
        m_ObjectArrayUsed++;
      }
      else if(action_id == ORootStreamable.ADDDOUBLE_ACTIONID)
      {
        double ddata = OTypeCoder.toDouble(log, 8);
        m_ObjectArray[m_ObjectArrayUsed] = new Double(ddata);
        m_ObjectArrayUsed++;   
      }
      else if(action_id == ORootStreamable.ADDCHAR_ACTIONID)
      {
        int idata = OTypeCoder.toInt(log, 8);
        m_ObjectArray[m_ObjectArrayUsed] = new Character((char)idata);
        m_ObjectArrayUsed++;   
      }
      else if(action_id == ORootStreamable.ADDBOOLEAN_ACTIONID)
      {
        int idata = OTypeCoder.toInt(log, 8);
        // Only 1 gives true, matching the 1 or 0 that logCall writes.
        m_ObjectArray[m_ObjectArrayUsed] = new Boolean(idata == 1);
        m_ObjectArrayUsed++;   
      }
      else if(action_id == ORootStreamable.ADDBLOBCHUNK_ACTIONID)
      {
        // Copies at most 8 bytes, and no more than the blob still lacks. Example: a 20-byte blob
        // takes chunks of 8, 8 and 4, and only 4 bytes of the last record are used.
        int chunksize = m_BLOB.length - m_BLOBUsed;
        if(chunksize > 8)
        {
          chunksize = 8; 
        }
        
        System.arraycopy(log, 8, m_BLOB, m_BLOBUsed, chunksize);
        m_BLOBUsed += chunksize;
      }
      else if(action_id == ORootStreamable.ADDSTRING_ACTIONID)
      {
        // Decodes the whole blob, so all of its chunks must arrive before this record.
        m_ObjectArray[m_ObjectArrayUsed] = OTypeCoder.toString(m_BLOB);
        m_ObjectArrayUsed++;
      }
      else if(action_id == ORootStreamable.ADDBYTEARRAY_ACTIONID)
      {
        // Stores the blob array itself; the next NEWBLOB assigns a new array, so this element is
        // not overwritten.
        m_ObjectArray[m_ObjectArrayUsed] = m_BLOB;
        m_ObjectArrayUsed++;
      }
      else if(action_id == ORootStreamable.ADDSHORT_ACTIONID)
      {
        int idata = OTypeCoder.toInt(log, 8);
        m_ObjectArray[m_ObjectArrayUsed] = new Short((short)idata);
        m_ObjectArrayUsed++;   
      }
      else if(action_id == ORootStreamable.ADDBYTE_ACTIONID)
      {
        int idata = OTypeCoder.toInt(log, 8);
        m_ObjectArray[m_ObjectArrayUsed] = new Byte((byte)idata);
        m_ObjectArrayUsed++;   
      }
      else if(action_id == OStreamable.SETENV_ACTIONID)
      {
        int envvar_id = OTypeCoder.toInt(log, 8);
        int instance_id = OTypeCoder.toInt(log, 12);
        
        String
          envvar = m_StreamableFactory.lookupName(envvar_id);
        
        int streamable_id = instance_id;
        
        WeakReference
          weak_ref = (WeakReference)m_Streamables.get(streamable_id);
        
        if(weak_ref == null)
        {
          System.out.println("Error refering to null WeakReference!");
          return;
        }
        
        OStreamable
          streamable = (OStreamable)weak_ref.get();
        m_Root.setenvStreamable(envvar, streamable);
        
      }
    }
    else  //regular calls
    {
      WeakReference
        weak_ref = (WeakReference)m_Streamables.get(streamable_instance_id);
      
      if(weak_ref == null)
      {
        System.out.println("Error refering to null WeakReference!");
        return;
      }
      
      OStreamable
        streamable = (OStreamable)weak_ref.get();
      
      if(streamable == null)
      {
        System.out.println("Error refering to null Streamable Ref!");
        return;
      }
      
      String 
        action = m_StreamableFactory.lookupName(action_id);
      
      // A true result skips doCall, but onAfterCall still runs.
      boolean 
        cancel = streamable.onBeforeCall(this, action, log);
      
      if(cancel == false)   // do the call
      {
        doCall(streamable, action, log);
      }
      
      streamable.onAfterCall(this, action, log);  // do anything that streamable needs to do
    }
  }


  Object[]
    m_ObjectArray;
  
  int
    m_ObjectArrayUsed = 0;
  
  byte[]
    m_BLOB;
  
  int
    m_BLOBUsed = 0;
  
  /**
   * Invokes every public method, inherited ones included, whose name matches, so several overloads
   * may run. One-parameter methods get a value decoded from the record or the blob. Any other
   * parameter count gets m_ObjectArray as the whole argument list, so its length and types must
   * match.
   */
  public void doCall(OStreamable streamable, String actionname, byte[] log) throws Exception
  {
    Class
      c = streamable.getClass();
      
    Method[]
      methods = c.getMethods();
    
    for(int i=0;i<methods.length;i++)
    {
      if(methods[i].getName().equals(actionname))
      {
        Method
          method = methods[i];
        
        Class[]
          parameter_types = method.getParameterTypes();
        
        if(parameter_types.length == 1)
        {
          Object []
            params = new Object[1];
          
          // Only byte[] parameters are handled; they receive the current blob.
          if(parameter_types[0].isArray())
          {
            if(parameter_types[0] == byte[].class)
            {
              method.invoke(streamable, new Object[]{m_BLOB});
            }
          }
          else if(parameter_types[0].isPrimitive())
          {
            // Reads from byte 8; long and double read 8 bytes, and the others narrow a 4-byte int.
            if(parameter_types[0] == int.class)
            {
              params[0] = new Integer(OTypeCoder.toInt(log, 8));
              method.invoke(streamable, params);
            }
            else if(parameter_types[0] == float.class)
            {
              params[0] = new Float(OTypeCoder.toFloat(log, 8));
              method.invoke(streamable, params);
            }
            else if(parameter_types[0] == long.class)
            {
              params[0] = new Long(OTypeCoder.toLong(log, 8));
              method.invoke(streamable, params);
            }
            else if(parameter_types[0] == double.class)
            {
              params[0] = new Double(OTypeCoder.toDouble(log, 8));
              method.invoke(streamable, params);
            }
            else if(parameter_types[0] == boolean.class)
            {
              params[0] = new Boolean(OTypeCoder.toInt(log, 8) == 1);
              method.invoke(streamable, params);
            }
            else if(parameter_types[0] == char.class)
            {
              params[0] = new Character((char)OTypeCoder.toInt(log, 8));
              method.invoke(streamable, params);
            }
            else if(parameter_types[0] == short.class)
            {
              params[0] = new Short((short)OTypeCoder.toInt(log, 8));
              method.invoke(streamable, params);
            }
            else if(parameter_types[0] == byte.class)
            {
              params[0] = new Byte((byte)OTypeCoder.toInt(log, 8));
              method.invoke(streamable, params);
            }
          }
          else if(parameter_types[0].isInstance(""))
          {
            method.invoke(streamable, new Object[]{OTypeCoder.toString(m_BLOB)});
          }
          else  //this must be a streamable instance
          {
            // Any other single parameter is resolved as a streamable id at byte 8; the returns
            // below end doCall, skipping later overloads.
            int
              streamable_id = OTypeCoder.toInt(log, 8);
            
            WeakReference
              weak_ref = (WeakReference)m_Streamables.get(streamable_id);
            
            if(weak_ref == null)
            {
              System.out.println("Error refering to null WeakReference!");
              return;
            }
            
            OStreamable
              streamable_arg = (OStreamable)weak_ref.get();
            
            if(streamable_arg == null)
            {
              System.out.println("Error refering to null Streamable Ref!");
              return;
            }
            
            method.invoke(streamable, streamable_arg);
          }
        }
        else
        {
          method.invoke(streamable, m_ObjectArray);
        }
      }
    }
    
  }
  
  
  private void holdNewObject(Object object)
  {
    m_NewObjectHolder[m_NewObjectHolderCounter] = object;
    m_NewObjectHolderCounter++;
    if(m_NewObjectHolderCounter == m_NewObjectHolder.length)
    {
      m_NewObjectHolderCounter = 0; 
    }
  }
  
}
