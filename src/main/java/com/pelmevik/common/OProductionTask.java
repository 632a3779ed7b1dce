/*
 * Builds and restores production sessions for the task: createSession gives each new session a
 * freshly instantiated broker trading account and portfolio, resumeSession reinstantiates both on
 * an existing session, and createChild returns an empty session only for the OProductionSession
 * tag.
 */
package com.pelmevik.common;

public class OProductionTask extends OTask{

	@Override
	public ISession createSession(String sessionid) throws Exception {
		OProductionSession session = new OProductionSession(this);
		session.m_ID = sessionid;
		session.m_BrokerTradingAccount = new OBrokerTradingAccount(session);
		session.m_BrokerTradingAccount.instantiate();
		session.m_Portfolio = new OPortfolio(session);
		session.m_Portfolio.instantiate();
		return session;
	}

	@Override
	public void resumeSession(ISession session) throws Exception {
		// A session of any other class makes this cast throw ClassCastException, which doResume in
		// OTask catches and prints.
		OProductionSession production_sesssion = (OProductionSession)session;
		production_sesssion.m_BrokerTradingAccount.reinstantiate();
		production_sesssion.m_Portfolio.reinstantiate();
	}

	@Override
	public String getElementTag() throws Exception {
		return "OProductionTask";
	}

	@Override
	public IXMLEntity createChild(String tag) throws Exception {
		if (tag.equals("OProductionSession"))
			return new OProductionSession(this);
		return null;
	}

}
