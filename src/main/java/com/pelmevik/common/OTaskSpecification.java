/*
 * Reads a Task element into a list of session IDs, a portfolio and a trading account specification
 * per session, and a list of test specifications, then hands them out through the getters. load
 * walks two levels of collections: Sessions holds Session elements with Portfolio and
 * TradingAccount children, and Tests holds Test elements. Each of these children is loaded by its
 * own specification class. save writes the Task element back with its sessions, putting the
 * trading account before the portfolio for each session.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

public class OTaskSpecification implements IXMLEntity
{
    /**
     * Null until load meets a Tests collection, then holds one entry per Test element in document
     * order.
     */
    OTestSpecification[] m_TestSpecifications;
    /**
     * Session IDs in document order, null until a Sessions collection is loaded.
     */
    String[] m_Sessions;
    /**
     * Keyed by session ID. A session with no TradingAccount child has no entry here, so the getter
     * returns null for it; the portfolio map below behaves the same way.
     */
    HashMap<String,OTradingAccountSpecification> m_SessionTradingAccountSpecifications = new HashMap<String,OTradingAccountSpecification>();
    HashMap<String,OPortfolioSpecification> m_SessionPortfolioSpecifications = new HashMap<String,OPortfolioSpecification>();
    
    
    /**
     * Returns the array itself, not a copy, so changes by a caller show up here.
     */
    public String[] listSessions()
    {
        return m_Sessions;
    }
    
    public OPortfolioSpecification getSessionPortfolioSpecification(String sessionid)
    {
        return m_SessionPortfolioSpecifications.get(sessionid);
    }
    
    public OTradingAccountSpecification getSessionTradingAccountSpecification(String sessionid)
    {
        return m_SessionTradingAccountSpecifications.get(sessionid);
    }
    
    public OTestSpecification[] listTestSpecifications()
    {
        return m_TestSpecifications;
    }
    
    //===================
    // IXMLEntity
    //===================
    @Override
    public String getElementTag() throws Exception
    {
        return "Task";
    }
    
    @Override
    public void load(XMLCursor element) throws Exception
    {
        // For each collection, iterate over, create the items and store them.
        XMLCursor collection = element.getChild(0);
        while(!collection.isNull())
        {
            if (collection.isElement())
            {
                String collection_tag = collection.getElementNameString();
                // Only the Sessions and Tests collections are read, and any other child element of
                // the Task is skipped. Non-element nodes are passed over by the isElement check.
                if (collection_tag.equals("Sessions"))
                {
                    // Collect the session IDs.
                    ArrayList sessionids = new ArrayList();
                    
                    XMLCursor session = collection.getChild(0);
                    while(!session.isNull())
                    {
                        if (session.isElement())
                        {
                            String session_tag = session.getElementNameString();
                            if (session_tag.equals("Session"))
                            {
                                // get the session ID...
                                String session_id = session.getAttributeStringValue("ID");
                                // The ID is recorded before its properties are read, so a Session
                                // with no Portfolio or TradingAccount child still appears in
                                // listSessions.
                                sessionids.add(session_id);
                                
                                // Load the portfolio and trading account specifications.
                                XMLCursor prop = session.getChild(0);
                                while(!prop.isNull())
                                {
                                    if (prop.isElement())
                                    {
                                        String prop_tag = prop.getElementNameString();
                                        
                                        if (prop_tag.equals("Portfolio"))
                                        {
                                            OPortfolioSpecification portfolio_spec = new OPortfolioSpecification();
                                            portfolio_spec.load(prop);
                                            // A second Portfolio inside the same Session replaces
                                            // the first in the map. The same holds for
                                            // TradingAccount below.
                                            m_SessionPortfolioSpecifications.put(session_id, portfolio_spec);
                                        }
                                        else if (prop_tag.equals("TradingAccount"))
                                        {
                                            OTradingAccountSpecification trading_account_spec = new OTradingAccountSpecification();
                                            trading_account_spec.load(prop);
                                            m_SessionTradingAccountSpecifications.put(session_id, trading_account_spec);
                                        }
                                    }

                                    prop.gotoNextSibling();
                                }
                            }
                        }
                        
                        session.gotoNextSibling();
                    }
                    
                    // Process the stores...
                    m_Sessions = new String[sessionids.size()];
                    sessionids.toArray(m_Sessions);
                }
                else if (collection_tag.equals("Tests"))
                {
                    ArrayList tests = new ArrayList();
                    
                    XMLCursor test = collection.getChild(0);
                    while(!test.isNull())
                    {
                        if (test.isElement())
                        {
                            String test_tag = test.getElementNameString();
                            
                            if (test_tag.equals("Test"))
                            {
                                OTestSpecification testspec = new  OTestSpecification();
                                testspec.load(test);
                                tests.add(testspec);
                            }
                        }
                        
                        test.gotoNextSibling();
                    }
                    
                    // The array is sized to the list exactly, so toArray fills it in place rather
                    // than allocating another.
                    m_TestSpecifications = new OTestSpecification[tests.size()];
                    tests.toArray(m_TestSpecifications);
                }
            }
            
            collection.gotoNextSibling();
        }
    }
    
    
    @Override
    public void save(Writer writer) throws Exception
    {
        writer.write("<"+getElementTag()+">");
        
        writer.write("<Sessions>");
        // Expects every listed session to have both a trading account and a portfolio
        // specification, as load leaves them when each Session holds both children.
        for(int i=0; i<m_Sessions.length; i++)
        {
            String sessionid = m_Sessions[i];
            
            writer.write("<Session ID=\"" + sessionid + "\">");
            
            OTradingAccountSpecification tradingaccountspec = m_SessionTradingAccountSpecifications.get(sessionid);
            tradingaccountspec.save(writer);
            
            OPortfolioSpecification portfoliospec = m_SessionPortfolioSpecifications.get(sessionid);
            portfoliospec.save(writer);
            
            writer.write("</Session>");
        }
        writer.write("</Sessions>");
        
        writer.write("</"+getElementTag()+">");
    }
    
    
    @Override
    public IXMLEntity createChild(String tag) throws Exception
    {
        return null;
    }
}
