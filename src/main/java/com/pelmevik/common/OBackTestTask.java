/*
 * Back-test task that creates sessions with a fresh account and portfolio and resumes existing
 * sessions by reinstantiating both parts.
 */
package com.pelmevik.common;

import java.util.ArrayList;

public class OBackTestTask extends OTask
{
	public OBackTestTask()
	{
		m_Sessions = new ArrayList<ISession>() ;
	}

	/**
	 * Fills the session's fields directly, calling instantiate on the account and then on the
	 * portfolio.
	 */
	public ISession createSession( String sessionid ) throws Exception
	{
		OBackTestSession session = new OBackTestSession( this ) ;
		session.m_ID = sessionid ;

		// Create OTestTradingAccount
		session.m_TestTradingAccount = new OTestTradingAccount( session ) ;
		session.m_TestTradingAccount.instantiate() ;

		// Create OPortfolio
		session.m_Portfolio = new OPortfolio( session ) ;
		session.m_Portfolio.instantiate() ;

		return session ;
	}

	public void resumeSession( ISession session ) throws Exception
	{
		// Only OBackTestSession is accepted; any other session type throws ClassCastException
		// here.
		OBackTestSession sesssion = (OBackTestSession)session ;
		sesssion.m_TestTradingAccount.reinstantiate() ;
		sesssion.m_Portfolio.reinstantiate() ;
	}

	public String getElementTag() throws Exception
	{
		return "OBackTestTask" ;
	}

	public IXMLEntity createChild( String tag ) throws Exception
	{
		// Only the OBackTestSession tag yields a child; any other tag returns null.
		if ( tag.equals( "OBackTestSession" ) )
		{
			return new OBackTestSession( this ) ;
		}

		return null ;
	}
}
