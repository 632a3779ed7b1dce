/*
 * Alert web-call agent whose service returns null for every call without reading its arguments.
 */
package com.welrovex.message;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class OMessageNotReceivedAlertWebCallAgent implements IWebCallAgent {

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception {
		// XXX disable for now.
		return null;
	}
}
