/*
 * Holds one simulation session's ID, broker trading account and portfolio, and moves them to and
 * from XML. load rebuilds the account and portfolio from child elements, and save writes them back
 * inside an element carrying the ID. OSimulationTask creates and resumes it by setting and using
 * its fields directly.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;

public class OSimulationSession implements ISession{
	
	OSimulationTask m_SimulationTask;
	String m_ID;
	OBrokerTradingAccount m_BrokerTradingAccount;
	OPortfolio m_Portfolio;
	
	public OSimulationSession(OSimulationTask task){
		m_SimulationTask = task;
	}

	@Override
	public OTask getTask(){
		return m_SimulationTask;
	}
	@Override
	public String getID(){
		return m_ID;
	}
	
	@Override
	public OTradingAccount getTradingAccount() {
		return m_BrokerTradingAccount;
	}

	@Override
	public OPortfolio getPortfolio() {
		return m_Portfolio;
	}
	
	
	@Override
	public String getElementTag() throws Exception {
		return "OSimulationSession";
	}
	@Override
	public void load(XMLCursor element) throws Exception {
		m_ID = element.getAttributeStringValue("ID");
		XMLCursor child = element.getChild(0);
		// Children may come in any order; non-element nodes and unknown tags are skipped, and a
		// missing child leaves its field as it was.
		while(!child.isNull()){
			if(child.isElement()){
				String childtag = child.getElementNameString();
				if(childtag.equals("OBrokerTradingAccount")){
					m_BrokerTradingAccount = new OBrokerTradingAccount(this);
					m_BrokerTradingAccount.load(child);
				}else if(childtag.equals("OPortfolio")){
					m_Portfolio = new OPortfolio(this);
					m_Portfolio.load(child);
				}
			}
			child.gotoNextSibling();
		}
	}
	@Override
	public void save(Writer writer) throws Exception {
		writer.write("<"+getElementTag()+" ID=\""+m_ID+"\">");
		// Both account and portfolio must be set before saving, or this throws
		// NullPointerException; the ID is written as given.
		m_BrokerTradingAccount.save(writer);
		m_Portfolio.save(writer);
		writer.write("</"+getElementTag()+">");
	}
	@Override
	public IXMLEntity createChild(String tag) throws Exception {
		return null;
	}

}
