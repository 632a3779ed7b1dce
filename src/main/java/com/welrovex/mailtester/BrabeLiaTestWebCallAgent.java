/*
 * Base web-call agent: service logs the request message under its class label and returns null,
 * and the tester agents override it.
 */
package com.welrovex.mailtester;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class BrabeLiaTestWebCallAgent implements IWebCallAgent {

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception {
		System.out.println("BrabeLiaTestWebCallAgent.service: " + webcall.getRequestMessage());
		return null;
	}
}
