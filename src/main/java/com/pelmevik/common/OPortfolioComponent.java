/*
 * Base for objects that belong to one portfolio; it exposes that portfolio and the trading account
 * the portfolio captured when it was built.
 */
package com.pelmevik.common;

public class OPortfolioComponent
{
	public OPortfolio m_Portfolio;
	
	public OPortfolioComponent( OPortfolio portfolio )
	{
		m_Portfolio = portfolio;
	}

	public OPortfolio getPortfolio()
	{
		return m_Portfolio;
	}

	public ITradingAccount getTradingAccount()
	{
		return m_Portfolio.m_TradingAccount;
	}

}
