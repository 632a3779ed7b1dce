/*
 * Send request read by OSendMessageWebCallAgent. m_Recipients is one comma-separated string, and
 * m_NumHoursToKeepSending is 72 unless set.
 */
package com.welrovex.message;

//	<Sender></Sender>
//	<Recipients></Recipients>
//	<Channel></Channel>
//	<Subject></Subject>
//	<MessageBody></MessageBody>
//	<NumHoursToKeepSending>72</NumHoursToKeepSending>
public class OSendMessageWebCallRequest {

	String m_Sender;
	String m_Recipients;
	String m_Channel;
	String m_Subject;
	String m_MessageBody;
	int m_NumHoursToKeepSending = 72;
}
