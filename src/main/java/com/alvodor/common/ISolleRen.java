/*
 * Recorded-tick source: subscribeQuotes and openFile come first, then nextTick reads ticks in
 * turn; rewind restarts, closeFile ends.
 */
package com.alvodor.common;

import com.welrovex.xml.XMLCursor;

public interface ISolleRen 
{
	public void subscribeQuotes 
		(
			int [] tradables, 
			String query,
			XMLCursor broker_config	
		) throws Exception;
	
	public String getCachePath ();
	
	public void openFile () throws Exception;
	
	public int availableTickCount ();
	
	public long nextTick ();

	public void rewind ();
	
	public void closeFile () throws Exception;
}
