/*
 * Input for the alert web call; TestMessageNotReceivedAlertClient fills sender, channel and
 * subject and leaves both recipient fields null.
 */
package com.welrovex.message;

//	<Recipient></Recipient>
//	<RecipientMailboxPassword></RecipientMailboxPassword>
//	<Sender></Sender>
//	<Subject></Subject>
//	<Channel></Channel>
public class OMessageNotReceivedAlertWebCallRequest {

	String m_Recipient;
	String m_RecipientMailboxPassword;
	String m_Sender;
	String m_Subject;
	String m_Channel;
}
