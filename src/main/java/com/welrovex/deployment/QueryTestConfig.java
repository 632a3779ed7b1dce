/*
 * Web call agent whose service method ignores the call and request and always returns null.
 */
package com.welrovex.deployment;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class QueryTestConfig implements IWebCallAgent 
{

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception 
	{
		return null;
	}

}
