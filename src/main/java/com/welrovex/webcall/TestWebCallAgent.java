/*
 * Sample agent that sums a list of Integers: for example, values 1, 2, 3 and 4 give a reply sum of
 * 10.
 */
package com.welrovex.webcall;

public class TestWebCallAgent implements IWebCallAgent {

	public Object service(OWebCall webcall, Object request) throws Exception
	{
		TestWebCallRequestMessageContent input = (TestWebCallRequestMessageContent)request;
		
		TestWebCallReplyMessageContent output = new TestWebCallReplyMessageContent();
		
		int sum = 0;
		
		for (int i=0; i<input.m_Values.size(); i++)
		{
			// Each element must be an Integer, or the cast throws.
			sum += ((Integer)input.m_Values.get(i)).intValue();
		}

		output.m_Sum = sum;
		
		return output;
	}
}
