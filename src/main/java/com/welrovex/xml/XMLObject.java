/*
 * Base contract: every XML object reports nullness and equality to another.
 */
package com.welrovex.xml;

public abstract class XMLObject {
	public abstract boolean isNull() throws Exception;
	public abstract boolean isEqualTo(XMLObject objcmp) throws Exception;
}
