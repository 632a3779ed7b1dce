/*
 * Tester web-call agent. It overrides service from BrabeLiaTestWebCallAgent to print the request
 * message under the label OMailingListWebcallAgent.service and return null.
 */
package com.welrovex.mailinglisttester;

import com.welrovex.mailtester.BrabeLiaTestWebCallAgent;
import com.welrovex.webcall.OWebCall;

import java.util.List;

public class OMailingListTesterWebCallAgent extends BrabeLiaTestWebCallAgent {

	@Override
	public Object service(OWebCall webcall, Object request) throws Exception {
		System.out.println("OMailingListWebcallAgent.service: " + webcall.getRequestMessage());
		
		return null;
	}
	
	/**
	 * service calls none of these private methods; the three that follow print labels without the
	 * test prefix.
	 */
	private void testCreateList(String name, List<String> recipients) {
		System.out.println("testCreateList: " + name);
	}
	
	private void testDeleteList(String name) {
		System.out.println("deleteList: " + name);
	}
	
	private void testSubscribe(String listname, String email) {
		System.out.println("subscribe: " + listname);
	}
	
	private void testUnsubscribe(String listname, String email) {
		System.out.println("unsubscribe: " + listname);
	}
	
	private void sendMail(String sender, String subject, String content, int hrsToRetry) {
		System.out.println("sendMail: " + sender);
	}
}
