/*
 * Offers test versions of the mailing-list operations; each method only prints its name, with the
 * test prefix, and its first argument.
 */
package com.welrovex.mailinglisttester;

import java.util.List;

public class OMailingListTesterClient {

	public void testCreateList(String name, List<String> recipients) {
		System.out.println("testCreateList: " + name);
	}
	
	public void testDeleteList(String name) {
		System.out.println("testDeleteList: " + name);
	}
	
	public void testSubscribe(String listname, String email) {
		System.out.println("testSubscribe: " + listname);
	}
	
	public void testUnsubscribe(String listname, String email) {
		System.out.println("testUnsubscribe: " + listname);
	}
	
	public void testSendMail(String sender, String subject, String content, int hrsToRetry) {
		System.out.println("testSendMail: " + sender);
	}
}
