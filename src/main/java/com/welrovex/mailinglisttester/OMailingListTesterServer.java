/*
 * Keeps a single shared tester object behind getInstance, created on the first call. Its test
 * operations are synchronized on that object so they run one at a time, and each only prints its
 * name and first argument.
 */
package com.welrovex.mailinglisttester;

import java.util.List;

public class OMailingListTesterServer {

	public static final String ROOT = "root";
	public static final String MAILINGLIST_DIRECTORY = "/data/com/welrovex/mailinglist/OMailingListServer/mailinglists/";
	
	static OMailingListTesterServer g_Instance;
	/**
	 * Every call after the first returns the object made by that first call, so all callers share
	 * it.
	 */
	public static OMailingListTesterServer getInstance() {
		if (g_Instance == null) {
			g_Instance = new OMailingListTesterServer();
		}
		return g_Instance;
	}
	private OMailingListTesterServer() {
		
	}
	
	public synchronized void testCreateList(String name, List<String> recipients) {
		System.out.println("testCreateList: " + name);
	}
	
	public synchronized void testDeleteList(String name) {
		System.out.println("testDeleteList: " + name);
	}
	
	public synchronized void testSubscribe(String listname, String email) {
		System.out.println("testSubscribe: " + listname);
	}
	
	public synchronized void testUnsubscribe(String listname, String email) {
		System.out.println("testUnsubscribe: " + listname);
	}
	
	public synchronized void testSendMail(String sender, String subject, String content, int hrsToRetry) {
		System.out.println("testSendMail: " + sender);
	}
	
}
