package com.welrovex.mailinglist;

import java.util.List;

//	mailinglist
//	<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
//	<OMailingListWebCallRequest>
//		<Action>CreateList|DeleteList|Subscribe|Unsubscribe|SendMail</Action>
//		<Name>MyList</Name>
//		<Recipients>[<Recipient></Recipient]</Recipients>
//		<Recipient></Recipient>
//		<Sender></Sender>
//		<Subject></Subject>
//		<Content></Content>
//		<HrsToRetry></HrsToRetry>
//	</OMailingListWebCallRequest>

public class OMailingListWebCallRequest {

	/**
	 * Fields follow the request elements above. HrsToRetry is kept here as a String, while
	 * sendMail takes an int.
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
