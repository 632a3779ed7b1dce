/*
 * Sample request payload: a raw list of Integer values to be summed.
 */
package com.welrovex.webcall;

import java.util.ArrayList;

public class TestWebCallRequestMessageContent {

	public ArrayList m_Values = new ArrayList();
	
	public TestWebCallRequestMessageContent()
	{
		
	}
}
