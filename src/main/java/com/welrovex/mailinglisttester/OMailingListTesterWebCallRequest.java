package com.welrovex.mailinglisttester;

import java.util.List;

//	mailinglist
//	<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
//	<OMailingListTesterWebCallRequest>
//		<Action>testCreateList|testDeleteList|testSubscribe|testUnsubscribe|testSendMail</Action>
//		<Name>MyList</Name>
//		<Recipients>[<Recipient></Recipient]</Recipients>
//		<Recipient></Recipient>
//		<Sender></Sender>
//		<Subject></Subject>
//		<Content></Content>
//		<HrsToRetry></HrsToRetry>
//	</OMailingListTesterWebCallRequest>

public class OMailingListTesterWebCallRequest {

	/**
	 * Fields follow the request elements above. HrsToRetry stays a String here, while testSendMail
	 * takes an int.
	 */
	String m_Action;
	String m_Name;
	List<String> m_Recipients;
	String m_Recipient;
	String m_Sender;
	String m_Subject;
	String m_Content;
	String m_HrsToRetry;
}
