package com.welrovex.mailtester;

//	BRABELIA
//	<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
//	<OMailTesterWebCallRequest>
//		<TestCommand>
//		<Recipient></Recipient>
//			<TestCommand></TestCommand>
//			<Subject></Subject>
//			<MessageBody></MessageBody>
//		</Recipient>
//	</OMailTesterWebCallRequest>
//		

public class OMailTesterWebCallRequest {

}
