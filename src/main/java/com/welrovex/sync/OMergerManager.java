/*
 * Abstract base for mergers that are set up from an XML profile and then merge two input streams
 * into bytes.
 */
package com.welrovex.sync;

import com.welrovex.xml.XMLCursor;

import java.io.InputStream;

public abstract class OMergerManager {

	public abstract void readProfile(XMLCursor profile) throws Exception;
	
	public abstract byte[] merge(InputStream in1, InputStream in2) throws Exception;
}
