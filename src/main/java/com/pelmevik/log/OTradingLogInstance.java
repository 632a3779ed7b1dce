/*
 * Holds a trading log's expression with the program state and expression context it belongs to.
 * After initInstance, resolveExpressionReferences asks the context for the parameters, tradables,
 * quote sources, indicators and trading advisers the expression names, and the list methods return
 * those arrays. The value methods return zero, and the XML load, save and child creation do
 * nothing or return null.
 */
package com.pelmevik.log;

import com.pelmevik.common.IExpressionContext;
import com.pelmevik.common.ITradingLog;
import com.pelmevik.common.ITradingProgramState;
import com.pelmevik.common.IXMLEntity;

public class 
 	OTradingLogInstance
 implements ITradingLog
{
		String	m_Expression;
	
		ITradingProgramState		m_ProgramState;
		IExpressionContext		m_ExpressionContext;
		
		/**
		 * All seven arrays are null until resolveExpressionReferences runs.
		 */
		String[] m_RequiredParameters;
		String[] m_RequiredTradables;
		String[] m_RequiredQuoteTickers;
		String[] m_RequiredQuoteTapes;
		String[] m_RequiredQuoteStreams;
		String[] m_RequiredIndicators;
		String[] m_RequiredTradingAdvisers;

		public 	OTradingLogInstance(){}
		
		public void 
		initInstance(String tradinglog_expression,ITradingProgramState program_state,IExpressionContext expression_context)
		{
			m_Expression=tradinglog_expression;
			m_ProgramState=program_state;
			m_ExpressionContext=expression_context;
		}
		
		public String
		getExpression(){return m_Expression;}
		
		public String[]
		listRequiredParameters(){return m_RequiredParameters;}
		public  String[] 
		listRequiredTradables(){return m_RequiredTradables;}
		public String[]
		listRequiredQuoteTickers(){return m_RequiredQuoteTickers;}
		public String[]
		listRequiredQuoteTapes(){return m_RequiredQuoteTapes;}	
		public String[]
		listRequiredQuoteStreams(){return m_RequiredQuoteStreams;}
		public String[]
		listRequiredIndicators(){return m_RequiredIndicators;}
		public String[]
		listRequiredTradingAdvisers(){return m_RequiredTradingAdvisers;}
		
		/**
		 * Depends on initInstance having set the context and expression, or it throws
		 * NullPointerException; each call overwrites all seven arrays with fresh answers from the
		 * context.
		 */
		public void
		resolveExpressionReferences()
		{
			m_RequiredParameters=m_ExpressionContext.listRequiredParameters(m_Expression);
			m_RequiredTradables=m_ExpressionContext.listRequiredTradables(m_Expression);
			m_RequiredQuoteTickers=m_ExpressionContext.listRequiredQuoteTickers(m_Expression);
			m_RequiredQuoteTapes=m_ExpressionContext.listRequiredQuoteTapes(m_Expression);
			m_RequiredQuoteStreams=m_ExpressionContext.listRequiredQuoteStreams(m_Expression);
			// Beyond what OIndicatorInstance resolves, a trading log also asks for the indicators
			// and trading advisers its expression names.
			m_RequiredIndicators=m_ExpressionContext.listRequiredIndicators(m_Expression);
			m_RequiredTradingAdvisers=m_ExpressionContext.listRequiredTradingAdvisers(m_Expression);
		}

		public int 
		getValueType(){return 0;}
		
		public int 
		getValueAsInt(long lasttick){return 0;}
		
		public double 
		getValueAsReal(long lasttick){return 0.0;}

		
		/**
		 * Fixed tag string, which subclasses also report unless they override it.
		 */
		public String
		getElementTag()throws Exception{return "OTradingLogInstance";}
		
		public void
		load(com.welrovex.xml.XMLCursor element)throws Exception{}
		
		public void 
		save(java.io.Writer writer)throws Exception{}
		
		public IXMLEntity 
		createChild(String tag)  throws Exception {return null;}
}
