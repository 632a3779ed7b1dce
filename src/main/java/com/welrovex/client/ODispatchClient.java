/*
 * Wraps an object that lives on a host, addressed by m_DispatchHostID, so Java code can call its
 * methods, read and write its properties and get wrappers for objects it hands back. Each remote
 * call first writes its arguments through the inherited OClient writers. It then calls
 * submitRequest with the host id and an opcode, and reads the reply, so the order of writes is the
 * layout of the request. Positional arguments travel in an OPropertyBag whose properties carry ids
 * 0, 1, 2 and so on. A returned object arrives as a host id, which createInstance binds to a
 * wrapper class chosen by name.
 */
package com.welrovex.client;

public class ODispatchClient extends OClient
{
	/**
	 * Opcodes that the methods below pass to submitRequest together with m_DispatchHostID.
	 */
	public final static int OP_DISPATCH_HOST = 0x100;
	public final static int OP_INVOKE_METHOD = 0x101;
	public final static int OP_GET_PROPERTIES = 0x102;
	public final static int OP_SET_PROPERTIES = 0x103;
	public final static int OP_CREATE_DISPATCHHOST_BY_GET_PROPERTY = 0x104;
	public final static int OP_CREATE_DISPATCHHOST_BY_INVOKE_METHOD = 0x105;
	public final static int OP_GET_PROPERTIES_OF_ITEM_RANGE = 0x106;
	public final static int OP_GET_PROPERTIES_OF_ITEM_RANGE2D = 0x107;

   /**
    * Sent as a short after the member name to say how the member is reached;
    * createDispatchByParametrizedGetProperty sends METHOD_GET under the same opcode that the
    * invoke-method creation uses.
    */
   public final static short METHOD_INVOKE = 0;
   public final static short METHOD_GET = 1;

   /**
    * Host-side id of the wrapped object; createInstance sets it, and every request in this class
    * is addressed to it.
    */
   int m_DispatchHostID; 

   /**
    * Uses the bag's current property count as the new id, so a bag already holding 2 properties
    * gives this one id 2; ids stay positional only while the earlier ids are 0 to n-1.
    */
   public static void addProperty(OPropertyBag args, Object arg)
   {
      int id = args.getPropertyCount();
      addProperty(args, id, arg);
   }

   /**
    * Wraps arg in an OProperty whose type code setValue picks from arg's Java class, then adds it
    * to the bag under the given id.
    */
   public static void addProperty(OPropertyBag args, int id, Object arg)
   {
      OProperty prop = new OProperty();
      prop.m_ID = id;
      prop.setValue(arg);
      args.addProperty(prop);
   }

   /**
    * Passes this wrapper to the request broker's garbage collector when the JVM finalizes it;
    * createInstance is what sets m_RequestBroker.
    */
   public void finalize()
   {
      m_RequestBroker.getGarbageCollector().onFinalize(this);
   }

   /**
    * The request is the method name, then METHOD_INVOKE, then the argument bag; the reply is read
    * back as one property bag.
    */
   public OPropertyBag invokeMethod(String name, OPropertyBag args) throws Exception
   {
      writeString(name);
      writeShort(METHOD_INVOKE);
      writePropertyBag(args);
      submitRequest(m_DispatchHostID, OP_INVOKE_METHOD);
      return readPropertyBag();
   }

   /**
    * The overloads for zero to five arguments put the arguments in a fresh bag with ids 0 to n-1
    * in argument order, then call invokeMethod; more arguments need a bag built by hand.
    */
   public OPropertyBag invoke(String name) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      return invokeMethod(name, args);
   }

   public OPropertyBag invoke(String name, Object arg0) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      return invokeMethod(name, args);
   }

   public OPropertyBag invoke(String name, Object arg0, Object arg1) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      return invokeMethod(name, args);
   }

   public OPropertyBag invoke(String name, Object arg0, Object arg1, Object arg2) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      addProperty(args, 2, arg2);
      return invokeMethod(name, args);
   }

   public OPropertyBag invoke(String name, Object arg0, Object arg1, Object arg2, Object arg3) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      addProperty(args, 2, arg2);
      addProperty(args, 3, arg3);
      return invokeMethod(name, args);
   }

   public OPropertyBag invoke(String name, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      addProperty(args, 2, arg2);
      addProperty(args, 3, arg3);
      addProperty(args, 4, arg4);
      return invokeMethod(name, args);
   }

   public boolean getBooleanProperty(String name) throws Exception
   {
      // The cast throws ClassCastException unless read turned the returned value into a Boolean.
      OProperty prop = getProperty(name);
      return ((Boolean)prop.m_Value).booleanValue();
   }

   public int getIntProperty(String name) throws Exception
   {
      // Only an Integer passes the cast, and read produces one for both TYPE_INT and TYPE_STATUS.
      OProperty prop = getProperty(name);
      return ((Integer)prop.m_Value).intValue();
   }

   public String getStringProperty(String name) throws Exception
   {
      OProperty prop = getProperty(name);
      // A date is turned into its year-month-day-hour:minute:second text; any other value must
      // already be a String, or the cast fails.
      if (prop.m_Value instanceof OOleDateTime)
         return prop.m_Value.toString();
      return (String)prop.m_Value;
   }

   public OProperty getProperty(String name) throws Exception
   {
      // Sends a request for a single name and returns the bag's property at index 0, the only one
      // asked for.
      String names[] = new String[1];
      names[0] = name;
      OPropertyBag bag = getProperties(names);
      return bag.getProperty(0);
   }

   public OPropertyBag getProperties(String names[]) throws Exception
   {
      // The request is only the name array; the single bag in the reply is then labelled with
      // those same names through setNames.
      writeStringArray(names);
      submitRequest(m_DispatchHostID, OP_GET_PROPERTIES);
      OPropertyBag bag = readPropertyBag();
      bag.setNames(names);
      return bag;
   }

   public void setProperties(OPropertyBag id_value_pairs) throws Exception
   {
      // Sends the bag's m_Names array followed by the bag itself; no reply is read back.
      writeStringArray(id_value_pairs.m_Names);
      writePropertyBag(id_value_pairs);
      submitRequest(m_DispatchHostID, OP_SET_PROPERTIES);
   }

   /**
    * Each setProperty overload puts one name and value into a fresh bag through the matching
    * OPropertyBag setter and sends it with setProperties.
    */
   public void setProperty(String name, String value) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      args.setStringProperty(name,value);
      setProperties(args);
   }

   public void setProperty(String name, int value) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      args.setIntProperty(name,value);
      setProperties(args);
   }

   public void setProperty(String name, boolean value) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      args.setBoolProperty(name,value);
      setProperties(args);
   }

   public void setProperty(String name, ODispatchClient dispatch) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      args.setDispatchClientProperty(name,dispatch);
      setProperties(args);
   }

   /**
    * Uses ODispatchClient itself as the wrapper class for the returned object.
    */
   public ODispatchClient createDispatchByGetProperty(String prop) throws Exception
   {
      return createDispatchByGetProperty(prop,"com.welrovex.client.ODispatchClient");
   }

   public ODispatchClient createDispatchByGetProperty(String prop, String dispatchtype) throws Exception
   {
      // The request is the property name, then the wrapper class name; the reply is a single int,
      // the new host id, which createInstance binds to a dispatchtype instance on the same broker.
      writeString(prop);
      writeString(dispatchtype);
      submitRequest(m_DispatchHostID, OP_CREATE_DISPATCHHOST_BY_GET_PROPERTY);
      int hostid = readInt();
      return createInstance(dispatchtype, hostid, m_RequestBroker);
   }

   /**
    * The overloads for zero to five arguments build positional bags as invoke does, and wrap the
    * object the method returns in a plain ODispatchClient.
    */
   public ODispatchClient createDispatchByInvoke(String method_name) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      return createDispatchByInvokeMethod(method_name, args);
   }

   public ODispatchClient createDispatchByInvoke(String method_name, Object arg0) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      return createDispatchByInvokeMethod(method_name, args);
   }

   public ODispatchClient createDispatchByInvoke(String method_name, Object arg0, Object arg1) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      return createDispatchByInvokeMethod(method_name, args);
   }

   public ODispatchClient createDispatchByInvoke(String method_name, Object arg0, Object arg1, Object arg2) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      addProperty(args, 2, arg2);
      return createDispatchByInvokeMethod(method_name, args);
   }

   public ODispatchClient createDispatchByInvoke(String method_name, Object arg0, Object arg1, Object arg2, Object arg3) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      addProperty(args, 2, arg2);
      addProperty(args, 3, arg3);
      return createDispatchByInvokeMethod(method_name, args);
   }

   public ODispatchClient createDispatchByInvoke(String method_name, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      addProperty(args, 2, arg2);
      addProperty(args, 3, arg3);
      addProperty(args, 4, arg4);
      return createDispatchByInvokeMethod(method_name, args);
   }

   /**
    * The overloads for one to four arguments pass them as positional ids to a property read with
    * arguments, and wrap the object it returns.
    */
   public ODispatchClient createDispatchByParametrizedGet(String propname, Object arg0) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      return createDispatchByParametrizedGetProperty(propname, args);
   }

   public ODispatchClient createDispatchByParametrizedGet(String method_name, Object arg0, Object arg1) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      return createDispatchByParametrizedGetProperty(method_name, args);
   }
	
   public ODispatchClient createDispatchByParametrizedGet(String method_name, Object arg0, Object arg1, Object arg2) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      addProperty(args, 2, arg2);
      return createDispatchByParametrizedGetProperty(method_name, args);
   }
	
   public ODispatchClient createDispatchByParametrizedGet(String method_name, Object arg0, Object arg1, Object arg2, Object arg3) throws Exception
   {
      OPropertyBag args = new OPropertyBag();
      addProperty(args, 0, arg0);
      addProperty(args, 1, arg1);
      addProperty(args, 2, arg2);
      addProperty(args, 3, arg3);
      return createDispatchByParametrizedGetProperty(method_name, args);
   }
	
   public ODispatchClient createDispatchByInvokeMethod(String method_name, OPropertyBag args) throws Exception
   {
      return createDispatchByInvokeMethod(method_name, args, "com.welrovex.client.ODispatchClient");
   }

   public ODispatchClient createDispatchByParametrizedGetProperty(String prop_name, OPropertyBag args) throws Exception
   {
      return createDispatchByParametrizedGetProperty(prop_name, args, "com.welrovex.client.ODispatchClient");
   }

   public ODispatchClient createDispatchByInvokeMethod(String method_name, OPropertyBag args, String dispatchtype) throws Exception
   {
      // Same layout as invokeMethod, followed by the wrapper class name; the reply is only the new
      // object's host id.
      writeString(method_name);
      writeShort(METHOD_INVOKE);
      writePropertyBag(args);
      writeString(dispatchtype);
      submitRequest(m_DispatchHostID, OP_CREATE_DISPATCHHOST_BY_INVOKE_METHOD);
      int hostid = readInt();
      return createInstance(dispatchtype, hostid, m_RequestBroker);
   }

   public ODispatchClient createDispatchByParametrizedGetProperty(String method_name, OPropertyBag args, String dispatchtype) throws Exception
   {
      // Sends the same request as createDispatchByInvokeMethod, opcode included, except that
      // METHOD_GET takes the place of METHOD_INVOKE as the call kind.
      writeString(method_name);
      writeShort(METHOD_GET);
      writePropertyBag(args);
      writeString(dispatchtype);
      submitRequest(m_DispatchHostID, OP_CREATE_DISPATCHHOST_BY_INVOKE_METHOD);
      int hostid = readInt();
      return createInstance(dispatchtype, hostid, m_RequestBroker);
   }

   /* Get PropertyBag for each item in a range of the collection's Item property. 
    */
   public OPropertyBag[] getPropertiesOfItemRange(short invoke_method, int first, int count, String names[]) throws Exception
   {
      // Reaches the Item member through invoke_method and asks for the named properties of items
      // first to first+count-1. The reply must hold exactly count bags in item order, since that
      // many are read. With count 0 the request is still sent, and an empty array comes back.
      writeString("Item");
      writeShort(invoke_method);
      writeInt(first);
      writeInt(count);
      writeStringArray(names);
      submitRequest(m_DispatchHostID, OP_GET_PROPERTIES_OF_ITEM_RANGE);
      OPropertyBag bags[] = new OPropertyBag[count];
      for (int i=0; i<count; i++)
         bags[i] = readPropertyBag();
      return bags;
   }

   public OPropertyBag[] getPropertiesOfItemRange2D(short invoke_method, int firstcol, int firstrow, int colcount, int rowcount, String names[]) throws Exception
   {
      writeString("Item");
      writeShort(invoke_method);
      // Order on the wire: firstcol comes before firstrow, and colcount before rowcount.
      writeInt(firstcol);
      writeInt(firstrow);
      writeInt(colcount);
      writeInt(rowcount);
      writeStringArray(names);
      submitRequest(m_DispatchHostID, OP_GET_PROPERTIES_OF_ITEM_RANGE2D);
      // Bags are read row by row and stored row-major: with colcount 3, the item at row 1, column
      // 2 goes to index 1*3+2 = 5.
      OPropertyBag bags[] = new OPropertyBag[rowcount*colcount];
      for (int i=0; i<rowcount; i++)
      for (int j=0; j<colcount; j++)
         bags[i*colcount+j] = readPropertyBag();
      return bags;
   }

   /* Creates the Java dispatch client class instance.
	*/
   public static ODispatchClient createInstance(String dispatchtype, int hostid, ORequestBroker broker) throws Exception
   {
      // Loads dispatchtype by fully qualified name and builds it through its public no-argument
      // constructor; a class that is not an ODispatchClient fails the cast with
      // ClassCastException.
      Class cls = Class.forName(dispatchtype);
      ODispatchClient instance = (ODispatchClient)cls.newInstance();
      // The host id and broker are set only after construction, so a subclass constructor cannot
      // use them yet.
      instance.m_DispatchHostID = hostid;
      instance.m_RequestBroker = broker;
      return instance;
   }
}
