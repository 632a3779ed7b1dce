/*
 * Drives a browser host (ORequestBroker.HOSTID_WEB) with one request per operation. Arguments are
 * written before the operation code is submitted, and results are read after it. The form-field
 * setters share one layout, form, field, then value, and only the op code tells them apart.
 * waitForNavigationCompletion polls getReadyState until the host reports READYSTATE_COMPLETE.
 */
package com.welrovex.client;

public class OWebClient extends OClient {
	public static final int OP_GO_HOME = 1;
	public static final int OP_NAVIGATE = 2;
	public static final int OP_GET_READYSTATE = 3;
	public static final int OP_GET_HTML = 4;
	public static final int OP_GET_FILE = 5;
	public static final int OP_SET_INPUT_VALUE = 6;
	public static final int OP_SUBMIT = 7;
	public static final int OP_SHOW = 8;
	public static final int OP_HIDE = 9;
	public static final int OP_SET_CHECKBOX_VALUE = 10;
	public static final int OP_SET_SELECT_VALUE = 11;
	public static final int OP_SET_TEXTAREA_VALUE = 12;
	public static final int OP_CLICK_INPUT_BUTTON = 13;

	public static final int READYSTATE_UNINITIALIZED = 0;
	public static final int READYSTATE_LOADING = 1;
	public static final int READYSTATE_LOADED = 2;
	public static final int READYSTATE_INTERACTIVE = 3;
	public static final int READYSTATE_COMPLETE = 4;

	public void goHome()
		throws Exception
	{
		submitRequest(ORequestBroker.HOSTID_WEB,OP_GO_HOME);
	}

	public void navigate(String url)
		throws Exception
	{
		writeString(url);
		submitRequest(ORequestBroker.HOSTID_WEB,OP_NAVIGATE);
	}

	public int getReadyState()
		throws Exception
	{
		submitRequest(ORequestBroker.HOSTID_WEB,OP_GET_READYSTATE);
		return readInt();
	}

	public void waitForNavigationCompletion()
		throws Exception
	{
		// Sleeps one second before each poll, so the call always takes at least a second even if
		// loading has already finished. An interrupted sleep is swallowed and polling goes on.
		// There is no timeout.
		do{ try{ Thread.sleep(1000); } catch(Exception e){} } while(getReadyState()!=READYSTATE_COMPLETE);
	}

	public String getHTML()
		throws Exception
	{
		submitRequest(ORequestBroker.HOSTID_WEB,OP_GET_HTML);
		return readString();
	}

	public byte[] getFile(String urltext)
		throws Exception
	{
		writeString(urltext);
		submitRequest(ORequestBroker.HOSTID_WEB,OP_GET_FILE);
		// The reply is an int length followed by that many bytes. A length of 0 gives an empty
		// array, and a negative length makes the allocation throw.
		int size = readInt();
		byte[] buf = new byte[size];
		readBytes(buf,0,size);

		return buf;
	}

	public void setInputValue(String form, String field, String value)
		throws Exception
	{
		writeString(form);
		writeString(field);
		writeString(value);
		submitRequest(ORequestBroker.HOSTID_WEB,OP_SET_INPUT_VALUE);
	}

	public void setSelectValue(String form, String field, String value)
		throws Exception
	{
		writeString(form);
		writeString(field);
		writeString(value);
		submitRequest(ORequestBroker.HOSTID_WEB,OP_SET_SELECT_VALUE);
	}

	public void setTextAreaValue(String form, String field, String value)
		throws Exception
	{
		writeString(form);
		writeString(field);
		writeString(value);
		submitRequest(ORequestBroker.HOSTID_WEB,OP_SET_TEXTAREA_VALUE);
	}

	public void setCheckBoxValue(String form, String field, boolean value)
		throws Exception
	{
		writeString(form);
		writeString(field);
		// Writes the value as a bool rather than a string, which is the only layout difference
		// from the other setters.
		writeBool(value);
		submitRequest(ORequestBroker.HOSTID_WEB,OP_SET_CHECKBOX_VALUE);
	}

	public void clickInputButton(String form, String field)
		throws Exception
	{
		writeString(form);
		writeString(field);
		// Sends only the form and field names; no value follows.
		submitRequest(ORequestBroker.HOSTID_WEB,OP_CLICK_INPUT_BUTTON);
	}

	public void submit(String form)
		throws Exception
	{
		writeString(form);
		submitRequest(ORequestBroker.HOSTID_WEB,OP_SUBMIT);
	}

	public void show()
		throws Exception
	{
		submitRequest(ORequestBroker.HOSTID_WEB,OP_SHOW);
	}

	public void hide()
		throws Exception
	{
		submitRequest(ORequestBroker.HOSTID_WEB,OP_HIDE);
	}
}
