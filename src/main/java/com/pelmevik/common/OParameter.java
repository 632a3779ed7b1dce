/*
 * Holds a parameter's expression, the program state and expression context it belongs to, and a
 * typed value stored in one of three fields. The value type decides which field is meaningful. XML
 * loading and saving carry the expression, the type and the matching value; the state and context
 * are not written out.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.Writer;

/**
 * The expression and the evaluation context are set by `initInstance`, which leaves the value
 * fields untouched.
 */
public class OParameter implements IXMLEntity
{
	String m_Expression;
	ITradingProgramState m_ProgramState;
	IExpressionContext m_ExpressionContext;
	/**
	 * Compared against `OType.INT`, `REAL` and `STRING` to pick which of the three value fields is
	 * live.
	 */
	int m_ValueType;
	int m_ValueAsInt;
	double m_ValueAsReal;
	String m_ValueAsString;

	public void initInstance( String parameter_expression, ITradingProgramState program_state, IExpressionContext expression_context )
	{
		m_Expression = parameter_expression;
		m_ProgramState = program_state;
		m_ExpressionContext = expression_context;
	}
	
	public String getExpression()
	{
		return m_Expression;
	}

	public int getValueType()
	{
		return m_ValueType;
	}

	public int getValueAsInt()
	{
		return m_ValueAsInt;
	}

	public double getValueAsReal()
	{
		return m_ValueAsReal;
	}

	public String getValueAsString()
	{
		return m_ValueAsString;
	}

	public String getElementTag()
		throws Exception
	{
		return "OParameter";
	}

	/**
	 * Type must come before Value in document order, because Value is parsed using whatever
	 * `m_ValueType` holds when it is reached. On a fresh object that is 0. `save` writes Type
	 * first to keep this order.
	 */
	public void load( XMLCursor element )
		throws Exception
	{
		XMLCursor prop = element.getChild( 0 );
		while( prop.isNull() == false )
		{
			if( prop.isElement() )
			{
				String proptag = prop.getElementNameString();
				if( proptag.equals( "Expression" ) )
				{
					m_Expression = prop.getElementStringValue();
				}
				else if( proptag.equals( "Type" ) )
				{
					m_ValueType = Integer.parseInt( prop.getElementStringValue() );
				}
				else if( proptag.equals( "Value" ) )
				{
					// A type that matches none of the three cases drops the Value silently.
					switch( m_ValueType )
					{
					case OType.INT:
						m_ValueAsInt = Integer.parseInt( prop.getElementStringValue() );
						break;
					case OType.REAL:
						m_ValueAsReal = Double.parseDouble( prop.getElementStringValue() );
						break;
					case OType.STRING:
						m_ValueAsString = prop.getElementStringValue();
						break;
					}
				}
			}
			prop.gotoNextSibling();
		}
	}

	public void save( Writer w )
		throws Exception
	{
		// Strings are escaped with `convertStringToXMLText`, while numbers are written as Java
		// prints them. A type outside the three cases writes no Value element.
		w.write( "<Parameter" + ">" );
		w.write( "<Expression>" + XMLWriter.convertStringToXMLText( m_Expression ) + "</Expression>" );
		w.write( "<Type>" + Integer.toString( m_ValueType ) + "</Type>" );
		switch( m_ValueType )
		{
		case OType.INT:
			w.write( "<Value>" + m_ValueAsInt + "</Value>" );
			break;
		case OType.REAL:
			w.write( "<Value>" + m_ValueAsReal + "</Value>" );
			break;
		case OType.STRING:
			w.write( "<Value>" + XMLWriter.convertStringToXMLText( m_ValueAsString ) + "</Value>" );
			break;
		}
		w.write( "</Parameter>" );
	}

	public IXMLEntity createChild( String xmlelement_tag )
		throws Exception
	{
		return null;
	}

}
