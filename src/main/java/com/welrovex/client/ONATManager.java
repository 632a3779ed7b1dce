/*
 * Sends requests to the host at ORequestBroker.HOSTID_NATMANAGER: method1 sends a fixed string and
 * reads nothing, and method2 sends an int and reads back an int.
 */
package com.welrovex.client;

public class ONATManager extends OClient
{
	public final static int OP_METHOD1 = 1;
	public final static int OP_METHOD2 = 2;

	public void method1() throws Exception
	{
		writeString("Hello World");
		submitRequest(ORequestBroker.HOSTID_NATMANAGER, OP_METHOD1);
	}

	int method2(int i) throws Exception
	{
		writeInt(i);
		submitRequest(ORequestBroker.HOSTID_NATMANAGER, OP_METHOD2);
		int result = readInt();
		return result;
	}
}
