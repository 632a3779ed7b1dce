/*
 * Session view giving its task, id, trading account and portfolio.
 */
package com.pelmevik.common;

public interface ISession extends IXMLEntity
{
	public OTask getTask() ;
	public String getID() ;
	public ITradingAccount getTradingAccount() ;
	public OPortfolio getPortfolio() ;
}
