/*
 * Sample reply payload holding the sum computed by the test agent.
 */
package com.welrovex.webcall;

public class TestWebCallReplyMessageContent {

	public int m_Sum;	

	public TestWebCallReplyMessageContent()
	{
		
	}
}
