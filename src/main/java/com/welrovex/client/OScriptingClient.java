package com.welrovex.client;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class OScriptingClient extends OClient
{
    public static final int HOSTID_SCRIPTING = 2;

    public static final int OP_ADD_CODE = 1;
    public static final int OP_ADD_OBJECT = 2;
    public static final int OP_EXEC_STATEMENT = 3;
    public static final int OP_EVAL = 4;
    public static final int OP_RESET = 5;
    public static final int OP_BEGIN_SESSION = 6;
    public static final int OP_END_SESSION = 7;

    public static final int FIRST_CUSTOM_TYPEID = 256;

    public static final int REQUEST_INVOKE_METHOD = 1;

    public static final int RETURN_NULL = 1;
    public static final int RETURN_VALUE = 2;
    public static final int RETURN_DISPATCH = 3;
    public static final int RETURN_DISPATCH_WITH_TYPEINFO = 4;

    private ArrayList m_Types = new ArrayList();
    private ArrayList m_Objects = new ArrayList();

    public void addCode(String code) throws Exception
    {
        writeString(code);
        submitRequest(HOSTID_SCRIPTING, OP_ADD_CODE);
    }

    public void addObject(String name, Object obj) throws Exception
    {
        writeString(name);
        writeScriptableObject(obj);
        submitRequest(HOSTID_SCRIPTING, OP_ADD_OBJECT);
    }

    public void execStatement(String statement) throws Exception
    {
        writeString(statement);
        submitRequest(HOSTID_SCRIPTING, OP_EXEC_STATEMENT);
    }

    public OProperty eval(String expression) throws Exception
    {
        writeString(expression);
        submitRequest(HOSTID_SCRIPTING, OP_EVAL);
        OProperty prop = new OProperty();
        prop.read(this);
        return prop;
    }

    public void reset() throws Exception
    {submitRequest(HOSTID_SCRIPTING, OP_RESET);}

    public void beginSession() throws Exception
    {
        submitRequest(HOSTID_SCRIPTING, OP_BEGIN_SESSION);
    }

    public void endSession() throws Exception
    {submitRequest(HOSTID_SCRIPTING, OP_END_SESSION);}

    public void onRequest(int opcode, byte[] content) throws Exception
    {
        setReply(content);
        switch (opcode)
        {
            case REQUEST_INVOKE_METHOD:
                onInvokeMethod();
                break;
        } // switch
    }

    public void sendReply(OutputStream out) throws Exception
    {
        byte[] buf = new byte[4];
        OTypeCoder.toBytes(m_RequestWritePos, buf, 0);
        out.write(buf, 0, 4);
        out.write(m_Request, 0, m_RequestWritePos);
    }

    protected void onInvokeMethod() throws Exception
    {
        int objid = readInt();   // Get Object id
        int methodid = readInt();  // Get Method id
        OPropertyBag bag = readPropertyBag();  // Get the arguments as a propbag
        Object obj = getObject(objid);
        Object[] args = bag.getValues();
        // Find the Dispatch interfaces and replace with java object
        for (int i=0; i < args.length; i++)
            if (args[i] instanceof OOleDispatch)
                args[i] = getObject(((OOleDispatch)args[i]).m_Dispatch);
        Method[] methods = obj.getClass().getMethods();
        if (methodid < 0 || methodid >= methods.length)
            throw new IllegalArgumentException("Unknown method id: " + methodid);
        Method method = methods[methodid];
        if (method.getDeclaringClass() == Object.class && method.getName().equals("getClass"))
            throw new IllegalAccessException("Method not available to scripts: " + method.getName());
        Object retval = method.invoke(obj, args);
        if (retval == null)
            writeReturnNull();
        else
            writeScriptableObject(retval);
    }

    protected void writeScriptableObject(Object obj) throws Exception
    {
        Class c = obj.getClass();
        if (writeReturnValue(obj))
            return;
        int typeid = getTypeID(c);
        if (typeid != -1)
        {
            int ret_objid = registerObject(obj);
            writeReturnDispatch(typeid, ret_objid);
            return;
        }
        // Register the java class as a type info as well as the object
        typeid = registerType(c);
        int ret_objid = registerObject(obj);
        writeReturnDispatchWithTypeInfo(typeid, ret_objid, c);
    }

    protected int getTypeID(Class c)
    {
        // If found then object is transmitted as a reference only
        int n = m_Types.size();
        for (int i=0; i < n; i++)
            if (m_Types.get(i) == c)
                return i;
        return -1;
    }

    protected int registerType(Class c)
    {
        m_Types.add(c);
        return m_Types.size() - 1;
    }

    protected Object getObject(int objid)
    {return m_Objects.get(objid);}

    protected int registerObject(Object obj)
    {
        int n = m_Objects.size();
        for (int i=0; i < n; i++)
            // Find this object and return the id
            if (m_Objects.get(i) == obj)
                return i;
        m_Objects.add(obj);  // Add new object
        return n;
    }

    protected void writeReturnNull()
    {
        writeShort(OProperty.TYPE_NULL);
    }

    protected boolean writeReturnValue(Object val)
    {
        // If writes a single basic-value and return true, otherwise
        // returns false.
        if (val instanceof Boolean)
        {
            writeShort(OProperty.TYPE_BOOL);
            writeBool(((Boolean)val).booleanValue());
            return true;
        } // if
        if (val instanceof Byte)
        {
            writeShort(OProperty.TYPE_UBYTE);
            writeByte(((Byte)val).byteValue());
            return true;
        } // if
        if (val instanceof Short)
        {
            writeShort(OProperty.TYPE_SHORT);
            writeShort(((Short)val).shortValue());
            return true;
        } // if
        if (val instanceof Integer)
        {
            writeShort(OProperty.TYPE_INT);
            writeInt(((Integer)val).intValue());
            return true;
        } // if
        if (val instanceof Float)
        {
            writeShort(OProperty.TYPE_FLOAT);
            writeFloat(((Float)val).floatValue());
            return true;
        } // if
        if (val instanceof Double)
        {
            writeShort(OProperty.TYPE_DOUBLE);
            writeDouble(((Double)val).doubleValue());
            return true;
        } // if
        if (val instanceof OOleDateTime)
        {
            writeShort(OProperty.TYPE_DATE);
            writeDate((OOleDateTime)val);
            return true;
        } // if
        if (val instanceof OOleCurrency)
        {
            writeShort(OProperty.TYPE_CURRENCY);
            writeCurrency((OOleCurrency)val);
            return true;
        } // if
        if (val instanceof String)
        {
            writeShort(OProperty.TYPE_STRING);
            writeString((String)val);
            return true;
        } // if
        // This is an OLE object that is being passed back to scripting environment
        if (val instanceof OOleUnknown)
        {
            writeShort(OProperty.TYPE_UNKNOWN);
            writeInt(((OOleUnknown)val).m_Unknown);
            return true;
        } // if
        return false;
    }

    protected void writeReturnDispatch(int typeid, int objid)
    {
        // No type information
        writeShort(OProperty.TYPE_DISPATCH);
        writeInt(objid);
        writeInt(typeid);
    }

    protected void writeReturnDispatchWithTypeInfo(int typeid, int objid, Class c)
      throws Exception
    {
        writeShort(OProperty.TYPE_DISPATCH_WITH_TYPEINFO);
        writeInt(objid);
        writeInt(typeid);
        Method[] methods = c.getMethods();
        writeShort((short)methods.length);
        for (int i=0; i < methods.length; i++)
        {
            writeMethodInfo(methods[i]);
        }
    }

    protected void writeMethodInfo(Method method)
      throws Exception
    {
        writeString(method.getName());
        Class[] params = method.getParameterTypes();
        if (params == null)
            writeShort((short)0);
        else
        {
            writeShort((short)params.length);
            for (int i=0; i < params.length; i++)
                writeTypeInfo(params[i]);
        }
        Class rettype = method.getReturnType();
        if (rettype == null || rettype == Void.TYPE)
            writeShort(OProperty.TYPE_EMPTY);
        else
            writeTypeInfo(rettype);
    }

    protected void writeTypeInfo(Class c)
      throws Exception
    {
        // Write the type code of the class
        if (c == Boolean.TYPE)
            // Use primitives instead of the reference types
            writeShort(OProperty.TYPE_BOOL);
        else if (c == Byte.TYPE)
            writeShort(OProperty.TYPE_UBYTE);
        else if (c == Short.TYPE)
            writeShort(OProperty.TYPE_SHORT);
        else if (c == Integer.TYPE)
            writeShort(OProperty.TYPE_INT);
        else if (c == Float.TYPE)
            writeShort(OProperty.TYPE_FLOAT);
        else if (c == Double.TYPE)
            writeShort(OProperty.TYPE_DOUBLE);
        else
        {
            if (OOleDateTime.TYPE == null)
            {
                // Load the classes the first time through
                OOleDateTime.TYPE = Class.forName("com.welrovex.client.OOleDateTime");
                OOleCurrency.TYPE = Class.forName("com.welrovex.client.OOleCurrency");
                OOleDispatch.TYPE = Class.forName("com.welrovex.client.OOleDispatch");
                OOleUnknown.TYPE = Class.forName("com.welrovex.client.OOleUnknown");
            }
            if (c == OOleDateTime.TYPE)
                writeShort(OProperty.TYPE_DATE);
            else if (c == OOleCurrency.TYPE)
                writeShort(OProperty.TYPE_CURRENCY);
            else if (c == OOleDispatch.TYPE)
                writeShort(OProperty.TYPE_DISPATCH);
            else if (c == OOleUnknown.TYPE)
                writeShort(OProperty.TYPE_UNKNOWN);
            else
                writeShort(OProperty.TYPE_DISPATCH);
        } // if
    }
}
