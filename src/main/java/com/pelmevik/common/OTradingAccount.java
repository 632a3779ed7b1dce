/*
 * Keeps a session's account state (holdings, pending orders and a lazily fetched account
 * specification) and stores holdings and pending orders as XML. The synchronized methods guard the
 * order and holding lists with the instance lock. updateAccount first notifies trading programs
 * and then replaces both lists, while sendOrder and cancelOrder only edit the local pending list.
 * load rebuilds the lists through OXMLCollection, which calls back into createChild for each child
 * tag.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;

public abstract class OTradingAccount implements IXMLEntity,ITradingAccount
{   
	OTradingAccountSpecification m_TradingAccountSpecification;	
	ISession m_Session;		
	ArrayList m_Holdings;
	ArrayList m_PendingOrders;
	ArrayList m_CompletedOrders;

	public OTradingAccount(ISession session)
	{
		m_Session=session;				
		m_Holdings=new ArrayList();
		m_PendingOrders=new ArrayList();
	}	
	
	public abstract void instantiate() throws Exception;
	
	public abstract void reinstantiate() throws Exception;
	
	public OTradingAccountSpecification loadTradingAccountSpecification() throws Exception
	{
		// Fetched from the session's task specification by session ID and then cached; if that
		// returns null, the next call fetches again.
		if(m_TradingAccountSpecification==null)
		{
			OTask task=m_Session.getTask();
			OTaskSpecification taskspec=task.loadTaskSpecification();
			m_TradingAccountSpecification=taskspec.getSessionTradingAccountSpecification(m_Session.getID());
		}
		
		return m_TradingAccountSpecification;
	}

	public synchronized OHolding[] listHoldings()
	{
		// The array is new and sized to the list, so a caller changing it does not change the held
		// list.
		OHolding[] array=new OHolding[m_Holdings.size()];
		m_Holdings.toArray(array);
		return array;
	}
	
	public synchronized void sendOrder(OOrder order) throws Exception
	{
		m_PendingOrders.add(order);
	}
	
	public synchronized void cancelOrder(OOrder order) throws Exception
	{		
		if(m_PendingOrders.contains(order))
			m_PendingOrders.remove(order);
	}	
	
	public synchronized OOrder[] listPendingOrders()
	{
		OOrder[] orders=new OOrder[m_PendingOrders.size()];
		m_PendingOrders.toArray(orders);
		return orders;
	}	
	
	public void load(XMLCursor element) throws Exception
	{								
		XMLCursor collection=element.getChild(0);
		
		while(!collection.isNull())
		{	
			if(collection.isElement())
			{				
				String tag=collection.getElementNameString();
				
				// Children with other tags are ignored, and a missing collection element leaves
				// the list from the constructor in place.
				if(tag.equals("ArrayListHoldings"))
					m_Holdings=OXMLCollection.createArrayList(this,collection);
				else
					if(tag.equals("ArrayListPendingOrders"))
						m_PendingOrders=OXMLCollection.createArrayList(this,collection);
			}			
			
			collection.gotoNextSibling();
		}	
	}
	
	public void save(Writer writer) throws Exception
	{			
		writer.write("<"+getElementTag()+">");
	
		// These tags must match the ones load looks for, or reloading would not restore the lists.
		OXMLCollection.writeArrayList(m_Holdings,"ArrayListHoldings",writer);
		OXMLCollection.writeArrayList(m_PendingOrders,"ArrayListPendingOrders",writer);
		
		writer.write("</"+getElementTag()+">");
	}
	
	public IXMLEntity createChild(String tag) throws Exception
	{		
		// OXMLCollection.createArrayList uses this as its factory; returning null makes it skip
		// that child element.
		if(tag.equals("OHolding"))
			return new OHolding();
		else
			if(tag.equals("OOrder"))
				return new OOrder();
			else			
				return null;		
	}
	
	@Override
	public String getElementTag() throws Exception
	{		
		return "OTradingAccount";
	}	

	/**
	 * Each completed or cancelled order goes to the trading program named by its
	 * m_TradingProgramID before either list changes; then the pending and holdings lists are
	 * replaced with the given arrays' contents, in order.
	 */
	public synchronized void updateAccount(OOrder[] recently_completed_orders,OOrder[] recently_cancelled_orders,OOrder[] pending_orders,OHolding[] holdings)
	{
		//notify the trading programs of recently completed and cancelled orders		
		for (int i=0;i<recently_completed_orders.length;i++)
			m_Session.getPortfolio().getTradingProgram(recently_completed_orders[i].m_TradingProgramID).onOrderCompleted(recently_completed_orders[i]);
		
		for (int i=0;i<recently_cancelled_orders.length;i++)
			m_Session.getPortfolio().getTradingProgram(recently_cancelled_orders[i].m_TradingProgramID).onOrderCancelled(recently_cancelled_orders[i]);
		
		m_PendingOrders.clear();
		for (int i=0;i<pending_orders.length;i++)		
			m_PendingOrders.add(pending_orders[i]);
		
		m_Holdings.clear();
		for (int i=0;i<holdings.length;i++)		
			m_Holdings.add(holdings[i]);
	}
}
