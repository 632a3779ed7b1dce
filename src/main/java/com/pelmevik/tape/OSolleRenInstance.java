/*
 * Holds one expression together with its program state and context. initInstance must run first;
 * resolveExpressionReferences then asks the context for the required parameter, tradable and
 * ticker names, and those lists stay null until it runs. OMasterLiveTape.registerSolleRenInstance
 * sets the live source array and m_Source; this class reads the historical and intraday arrays but
 * never assigns them. readValues writes reads from historical, intraday and live sources into one
 * output array, in that order. The remaining subscriber and XML methods return fixed values or do
 * nothing.
 */
package com.pelmevik.tape;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.belbera.IBelberaServiceSubscriber;
import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.ISolleRen;
import com.pelmevik.common.ITradingProgramState;
import com.pelmevik.common.IXMLEntity;

import java.io.Writer;

public class OSolleRenInstance implements ISolleRen, IBelberaServiceSubscriber
{
	OLiveTapeSource m_Source;
	String m_Expression;
	ITradingProgramState m_ProgramState;
	IExpressionContext m_ExpressionContext;
	String[] m_RequiredParameters;
	String[] m_RequiredTradables;
	String[] m_RequiredQuoteTickers;
	OHistoricalTapeSource[] m_HistoricalTapeSources;
	OIntradayTapeSource[] m_IntradayTapeSources;
	OLiveTapeSource[] m_LiveTapeSources;
	
	public void initInstance(String solleren_expression, ITradingProgramState program_state, IExpressionContext expression_context)
	{
		m_Expression = solleren_expression;
		m_ProgramState = program_state;
		m_ExpressionContext = expression_context;
	}
	
	public String getExpression()
	{
		return m_Expression;
	}
	
	public String[] listRequiredParameters()
	{
		return m_RequiredParameters;
	}
	
	public String[] listRequiredTradables()
	{
		return m_RequiredTradables;
	}
	
	public String[] listRequiredQuoteTickers()
	{
		return m_RequiredQuoteTickers;
	}
	
	public void resolveExpressionReferences()
	{
		m_RequiredParameters = m_ExpressionContext.listRequiredParameters(m_Expression);
		m_RequiredTradables = m_ExpressionContext.listRequiredTradables(m_Expression);
		m_RequiredQuoteTickers = m_ExpressionContext.listRequiredQuoteTickers(m_Expression);
	}
	
	public void onQuoteTick(long quotetick)
	{
	
	}
	
	public int readValues(int typemask, int begin_epoch_time, int end_epoch_time, long[] data, int databegin)
	{
		// An absolute bound on the array: begin is compared to data.length itself, not to the room
		// after databegin.
		int max = data.length;
		// begin is the next write position; each source writes where the previous one stopped, and
		// the result is the count written since databegin.
		int begin = databegin;
		
		// read historical data first
		for(int i=0; i<m_HistoricalTapeSources.length; i++)
		{
			int read = m_HistoricalTapeSources[i].readValues(begin_epoch_time, end_epoch_time, data, begin);
			int size = filterByTypeMask(typemask, begin_epoch_time, end_epoch_time, data, begin, read);
			
			begin += size;
			// Returns early only when the writes exactly reach the end of data; later sources are
			// then not read.
			if(begin == max)
				return (begin-databegin);
		}
		
		// read intraday second
		for(int i=0; i<m_IntradayTapeSources.length; i++)
		{
			int read = m_IntradayTapeSources[i].readValues(begin_epoch_time, end_epoch_time, data, begin);
			int size = filterByTypeMask(typemask, begin_epoch_time, end_epoch_time, data, begin, read);
			
			begin += size;
			if(begin == max)
				return (begin-databegin);
		}
		
		// read live data last
		for(int i=0; i<m_LiveTapeSources.length; i++)
		{
			int read = m_LiveTapeSources[i].readValues(begin_epoch_time, end_epoch_time, data, begin);
			int size = filterByTypeMask(typemask, begin_epoch_time, end_epoch_time, data, begin, read);
			
			begin += size;
			if(begin == max)
				return (begin-databegin);
		}
		
		return (begin-databegin);
	}
	
	private int filterByTypeMask(int typemask, int begin_epoch_time, int end_epoch_time, long[] data, int begin, int size)
	{
		//TO DO: return filtered/compacted result
		
		return -1;
	}

	public int[] listSubscribedTradables()
	{
		//TO DO: return tradable list
		
		return null;
	}
	
	/**
	 * Returns false, whereas OMasterLiveTape returns true.
	 */
	public boolean wantsQuotes()
	{
		return false;
	}
	
	public void onQuotes(int quotecount, long[] quotes)
	{
		
	}

	/**
	 * The same fixed tag for every instance.
	 */
	public String getElementTag() throws Exception
	{
		return "OSolleRenInstance";
	}

	public void load(XMLCursor element) throws Exception
	{
		
	}

	public void save(Writer writer) throws Exception
	{
		
	}

	public IXMLEntity createChild(String tag) throws Exception
	{
		return null;
	}
}
