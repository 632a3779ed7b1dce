/*
 * Overrides service to log the request message under its own label and return null, without
 * reading the request.
 */
package com.welrovex.mailtester;

import com.welrovex.webcall.OWebCall;

public class OMailTesterWebCallAgent extends BrabeLiaTestWebCallAgent {

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception {
		System.out.println("OMailTesterWebCallAgent.service: " + webcall.getRequestMessage());
		return null;
	}
}
