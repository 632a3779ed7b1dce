package com.pelmevik.solleren;

/**
 * Every operation here returns without action and sends nothing back to OSolleRenService.
 */
public class 
OLocalSolleRenServiceProvider 
extends OSolleRenServiceProvider
{
	@Override public void listExchanges() throws Exception{}
	@Override public void loadSolleRen(int exchange_tradableid) throws Exception{}
	@Override public void loadComputedTape(int exchange_tradableid, String calculation) throws Exception{}
	@Override public void saveComputedTape(int exchange_tradableid, String calculation,String path) throws Exception{}
}
