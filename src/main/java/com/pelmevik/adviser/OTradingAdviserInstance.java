/*
 * Adviser that keeps its expression, program state and expression context, and caches the names of
 * parameters, tradables, quote sources and indicators the expression needs, as the context reports
 * them. initInstance must come first, then resolveExpressionReferences fills the lists; before
 * that every list getter returns null. Its value methods return zero and its XML methods read and
 * write nothing.
 */
package com.pelmevik.adviser;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.ITradingAdviser;
import com.pelmevik.common.ITradingProgramState;
import com.pelmevik.common.IXMLEntity;

import java.io.Writer;

public class OTradingAdviserInstance implements ITradingAdviser {

	String m_Expression;
	
	ITradingProgramState m_ProgramState;
	
	IExpressionContext m_ExpressionContext;
	
	String[] m_RequiredParameters;
	String[] m_RequiredTradables;
	String[] m_RequiredQuoteTickers;
	String[] m_RequiredQuoteTapes;
	String[] m_RequiredQuoteStreams;
	String[] m_RequiredIndicators;

	/**
	 * The factory creates instances with Class.newInstance, which needs this no-argument
	 * constructor, before calling initInstance.
	 */
	public OTradingAdviserInstance()
	{
	}

	public void initInstance( String tradinglog_expression, ITradingProgramState program_state, IExpressionContext expression_context )
	{
		m_Expression = tradinglog_expression;
		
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
	
	public String[] listRequiredQuoteTapes()
	{
		return m_RequiredQuoteTapes;
	}
	
	public String[] listRequiredQuoteStreams()
	{
		return m_RequiredQuoteStreams;
	}
	
	public String[] listRequiredIndicators()
	{
		return m_RequiredIndicators;
	}
	
	/**
	 * Each list comes from one context query on the stored expression, so m_ExpressionContext must
	 * already be set by initInstance or this throws.
	 */
	public void resolveExpressionReferences()
	{
		m_RequiredParameters = m_ExpressionContext.listRequiredParameters(m_Expression);

		m_RequiredTradables = m_ExpressionContext.listRequiredTradables(m_Expression);

		m_RequiredQuoteTickers = m_ExpressionContext.listRequiredQuoteTickers(m_Expression);

		m_RequiredQuoteTapes = m_ExpressionContext.listRequiredQuoteTapes(m_Expression);

		m_RequiredQuoteStreams = m_ExpressionContext.listRequiredQuoteStreams(m_Expression);

		m_RequiredIndicators = m_ExpressionContext.listRequiredIndicators(m_Expression);
	}
	
	public int getValueType()
	{
		return 0;
	}
	
	public int getValueAsInt( long lasttick )
	{
		return 0;
	}
	
	public double getValueAsReal( long lasttick )
	{
		return 0.0;
	}

	/**
	 * Tag returned for XML handling; createChild returns null for every tag, so no child elements
	 * are built.
	 */
	public String getElementTag() throws Exception {
		return "OTradingAdviserInstance";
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
