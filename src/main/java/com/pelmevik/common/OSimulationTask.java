/*
 * Simulation counterpart of the production task: createSession builds an OSimulationSession with a
 * newly instantiated broker account and portfolio, resumeSession reinstantiates both on an
 * existing session, and createChild recognises only the OSimulationSession tag.
 */
package com.pelmevik.common;

public class OSimulationTask extends OTask{

	@Override
	public ISession createSession(String sessionid) throws Exception {
		OSimulationSession session = new OSimulationSession(this);
		session.m_ID = sessionid;
		session.m_BrokerTradingAccount = new OBrokerTradingAccount(session);
		session.m_BrokerTradingAccount.instantiate();
		session.m_Portfolio = new OPortfolio(session);
		session.m_Portfolio.instantiate();
		return session;
	}

	@Override
	public void resumeSession(ISession session) throws Exception{
		// Passing a session of another class throws ClassCastException here.
		OSimulationSession sesssion = (OSimulationSession)session;
		sesssion.m_BrokerTradingAccount.reinstantiate();
		sesssion.m_Portfolio.reinstantiate();
	}

	@Override
	public String getElementTag() throws Exception {
		return "OSimulationTask";
	}

	@Override
	public IXMLEntity createChild(String tag) throws Exception {
		if(tag.equals("OSimulationSession"))
			return new OSimulationSession(this);
		return null;
	}

}
