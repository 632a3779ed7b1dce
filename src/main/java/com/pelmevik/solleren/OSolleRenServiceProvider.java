package com.pelmevik.solleren;

/**
 * A provider serves one or more exchanges. It reports completion later through OSolleRenService
 * callbacks, not through return values.
 */
public abstract class 
OSolleRenServiceProvider 
{
	abstract public void 	listExchanges() throws Exception;
	abstract public void 	loadSolleRen(int exchange_tradableid) throws Exception;
	abstract public void 	loadComputedTape(int exchange_tradableid, String calculation) throws Exception;
	abstract public void	saveComputedTape(int exchange_tradableid, String calculation,String computedtape_path) throws Exception;
}
