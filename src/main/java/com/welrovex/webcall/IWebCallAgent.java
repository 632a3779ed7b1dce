/*
 * Server-side handler that maps a web call's request object to a reply object.
 */
package com.welrovex.webcall;

public interface IWebCallAgent {

	public Object service(OWebCall webcall, Object request) throws Exception;
}
