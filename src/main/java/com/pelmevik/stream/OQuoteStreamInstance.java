/*
 * Base quote stream that stores the expression, program state and context passed to initInstance.
 * It fills its four required-name lists from the context when resolveExpressionReferences is
 * called. Its value, element tag and XML load and save methods return fixed defaults or do
 * nothing, for subclasses created at runtime to replace.
 */
package com.pelmevik.stream;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.IQuoteStream;
import com.pelmevik.common.ITradingProgramState;
import com.pelmevik.common.IXMLEntity;

import java.io.Writer;

/**
*	null-implementation for OQuoteStreamInstance. This is extended by "derivative classes" at runtime, when new quotestream objects (new expressions) are created.
*

*/

public class OQuoteStreamInstance implements IQuoteStream
{
	String m_Expression;
	ITradingProgramState m_ProgramState;
	IExpressionContext m_ExpressionContext;
	/**
	 * These four list fields stay null until resolveExpressionReferences runs, so the list getters
	 * return null before that.
	 */
	String[] m_RequiredParameters;
	String[] m_RequiredTradables;
	String[] m_RequiredQuoteTickers;
	String[] m_RequiredQuoteTapes;
		
	/**
	 * The factory creates instances through Class.newInstance, so every subclass needs an
	 * accessible no-argument constructor.
	 */
	public OQuoteStreamInstance()
	{
		//Must provide a default. constructor.
	
	}
		
	public void initInstance(String quotestream_expression,ITradingProgramState program_state,IExpressionContext expression_context)
	{
		m_Expression=quotestream_expression;
		m_ProgramState=program_state;
		m_ExpressionContext=expression_context;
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
	
	public String[] listRequiredQuoteTapes()
	{
		return m_RequiredQuoteTapes;
	}
	
	public String[] listRequiredQuoteTickers()
	{
		return m_RequiredQuoteTickers;
	}
	
	/**
	 * Requires initInstance first; otherwise the context field is null and this throws
	 * NullPointerException.
	 */
	public void resolveExpressionReferences()
	{
		m_RequiredParameters=m_ExpressionContext.listRequiredParameters(m_Expression);
		m_RequiredTradables=m_ExpressionContext.listRequiredTradables(m_Expression);
		m_RequiredQuoteTickers=m_ExpressionContext.listRequiredQuoteTickers(m_Expression);
		m_RequiredQuoteTapes=m_ExpressionContext.listRequiredQuoteTapes(m_Expression);
	}
	
	public int getValueType()
	{
		return 0;
	}
	
	public int getValueAsInt(long lasttick)
	{
		return 0;
	}
	
	public double getValueAsReal(long lasttick)
	{
		return 0d;
	}
	
	public String getElementTag() throws Exception
	{
		return "OQuoteStreamInstance";
	}
	
	public void load(XMLCursor element) throws Exception
	{
	
	}
	
	public void save(Writer writer) throws Exception
	{
	
	}
		
	public IXMLEntity createChild(String _elementtag) throws Exception
	{
		return null;
	}	
}
