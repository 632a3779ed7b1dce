package com.welrovex.mailinglisttester;

//	mailinglist
//	<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
//	<OMailingListTesterWebCallReply>
//		<Action></Action>
//		<Name></Name>
//		<Status></Status>
//	</OMailingListTesterWebCallReply>

public class OMailingListTesterWebCallReply {

	/**
	 * Fields mirror the Action, Name and Status elements shown above.
	 */
	String m_Action;
	String m_Name;
	String m_Status;
}
