/*
 * Handles get-source web calls through the IWebCallAgent service method, which answers null.
 */
package com.solroza.webcall;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class OGetSourceWebCallAgent implements IWebCallAgent
{

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception
	{
		return null;
	}

}
