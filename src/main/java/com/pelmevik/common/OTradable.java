/*
 * Holds a tradable expression and asks an expression context which parameters that expression
 * needs; it also loads and saves the expression as XML. initInstance must supply the context
 * before resolveExpressionReferences is called, and listRequiredParameters returns null until that
 * call has run.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.Writer;

public class OTradable implements IXMLEntity
{
	String m_Expression;
	ITradingProgramState m_ProgramState;
	IExpressionContext m_ExpressionContext;
	String[] m_RequiredParameters;
	
	ITradingProgramState m_TradingProgramState;
	
	int[] m_ParameterIDs;
	
	/**
	 * Tradable IDs pack the exchange in bits 16 to 23 and the symbol in the low 16 bits; for
	 * 0x00030005 the exchange is 3 and the symbol is 5.
	 */
	public static int getExchangeIDFromTradableID(int tradableid) { return (tradableid >> 16) & 0xff; }
	public static int getSymbolIDFromTradableID(int tradableid) { return tradableid & 0xffff; }
	
	public OTradable()
	{
	}
	
	public void initInstance(String tradable_expression, ITradingProgramState program_state, IExpressionContext expression_context)
	{
		m_Expression = tradable_expression;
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
	
	public void resolveExpressionReferences()
	{
		m_RequiredParameters = m_ExpressionContext.listRequiredParameters(m_Expression);
	}
	
	// -- IXMLEntity Interface --
	public String getElementTag() throws Exception
	{
		return "OTradable";
	}
	
	/**
	 * Only an Expression child is read; other child elements are skipped, and the other fields
	 * keep their values.
	 */
	public void load(XMLCursor element) throws Exception
	{
		XMLCursor prop = element.getChild(0);
		while (prop.isNull()==false)
		{
			if (prop.isElement())
			{
				String proptag = prop.getElementNameString();
				if (proptag.equals("Expression")) m_Expression = prop.getElementStringValue();
			}
			
			prop.gotoNextSibling();
		}
	}
	
	/**
	 * The expression text is escaped through XMLWriter before it is written.
	 */
	public void save(Writer writer) throws Exception
	{
		writer.write("<Parameter>");
		writer.write("<Expression>" + XMLWriter.convertStringToXMLText(m_Expression) + "</Expression>");
		writer.write("</Parameter>");
	}
	
	public IXMLEntity createChild(String tag) throws Exception
	{
		return null;
	}	
}
