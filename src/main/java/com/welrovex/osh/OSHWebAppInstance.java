/*
 * Wraps one object of class OSH, loaded through its version's class loader. It calls the object's
 * brun, bsnapshot and binvoke methods by reflection, each of which takes and returns a byte array.
 */
package com.welrovex.osh;

import java.lang.reflect.Method;

public class OSHWebAppInstance
{

	OSHWebAppVersion m_WebAppVersion;
	Class m_OSHClass;
	Object m_OSHInstance;
	Method m_RunMethod;
	Method m_SnapshotMethod;
	Method m_InvokeMethod;
	long m_InstanceID;
	byte[] m_RunReply;
	
	public OSHWebAppInstance(OSHWebAppVersion webappversion) throws Exception
	{
				
		m_WebAppVersion = webappversion;
		Class c = m_WebAppVersion.m_OSHClassLoader.loadClass("OSH");
		m_OSHInstance = c.newInstance();
				
		// getMethods lists public methods, inherited ones included. For an overloaded name the
		// last one listed is kept, and a name that is absent leaves its field null.
		Method[] methods = c.getMethods();
		for (int i=0;i<methods.length;i++)
		{
					
			if (methods[i].getName().equals("brun"))
			m_RunMethod = methods[i];
			else if (methods[i].getName().equals("bsnapshot"))
			m_SnapshotMethod = methods[i];
			else if (methods[i].getName().equals("binvoke"))
			m_InvokeMethod = methods[i];		
					
		}
				
	}
	
	public void run(String[] args) throws Exception
	{
		
		Object[] oargs = new Object[1];
		oargs[0] = new byte[100];
		// The byte array returned by brun is kept in m_RunReply.
		m_RunReply = (byte[]) m_RunMethod.invoke(m_OSHInstance,oargs);
		
	}
	
	public byte[] snapshot(byte[] bcontent) throws Exception
	{
		
		Object[] oargs = new Object[1];
		oargs[0] = bcontent;
		return (byte[]) m_SnapshotMethod.invoke(m_OSHInstance,oargs);
		
	}
	
	public byte[] invoke(byte[] bcontent) throws Exception
	{
		
		Object[] oargs = new Object[1];
		oargs[0] = bcontent;
		return (byte[]) m_InvokeMethod.invoke(m_OSHInstance,oargs);
		
	}	
		
}
