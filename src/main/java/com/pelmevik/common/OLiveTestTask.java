/*
 * Creates and resumes live-test sessions. Each new session gets a freshly instantiated test
 * trading account and then a portfolio, and resuming a session re-instantiates both in the same
 * order.
 */
package com.pelmevik.common;

public class OLiveTestTask extends OTask
{

	public ISession createSession( String sessionid )
		throws Exception
	{
		OLiveTestSession session = new OLiveTestSession( this );
		session.m_ID = sessionid;
		
		// The account must exist before the portfolio is constructed, because `OPortfolio`
		// captures the session's trading account in its constructor.
		session.m_TestTradingAccount = new OTestTradingAccount( session );
		session.m_TestTradingAccount.instantiate();
		
		session.m_Portfolio = new OPortfolio( session );
		session.m_Portfolio.instantiate();
		
		return session;
	}

	public void resumeSession( ISession session )
		throws Exception
	{
		// The cast throws `ClassCastException` if the session is of any other type.
		OLiveTestSession sesssion = (OLiveTestSession)session;
		sesssion.m_TestTradingAccount.reinstantiate();
		sesssion.m_Portfolio.reinstantiate();
	}

	public String getElementTag()
		throws Exception
	{
		return "OLiveTestTask";
	}

	public IXMLEntity createChild( String xmlelement_tag )
		throws Exception
	{
		if( xmlelement_tag.equals( "OLiveTestSession" ) )
		{
			return new OLiveTestSession( this );
		}
		return null;
	}

}
