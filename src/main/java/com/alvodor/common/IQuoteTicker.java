/*
 * Live quote source: subscribe tradables with broker settings and a listener, later unsubscribe.
 */
package com.alvodor.common;

import com.welrovex.xml.XMLCursor;

public interface IQuoteTicker
{
	public void subscribeQuotes 
		(
			int [] tradables, 
			XMLCursor broker_config,
			IQuoteTickListener listener
		) throws Exception;
	
	public void unsubscribe () throws Exception;
}
