/*
 * Loads one trading program's specification from XML: ID and Weight attributes, a single Trader
 * element, and category collections whose child text values become per-category string arrays.
 * Named entries go both into the category's name array and into a map shared by all categories.
 * save uses that map to find each entry's name again when writing the XML back. As an expression
 * context it turns a name into a Class by reflection and reports no required entities.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Describes one trading program as lists of expressions per category, each entry optionally named.
 * Every name maps to its expression in m_NamedExpressions. It is the program's expression context:
 * an expression, or the expression a name stands for, is the name of the class that implements
 * it. No file defines how an expression refers to other entities, so an expression requires none;
 * each component comes from the specification's own lists.
 */
public class OTradingProgramSpecification implements IXMLEntity, IExpressionContext
{
	/**
	 * ID and Weight are kept as the attribute text and written back unchanged.
	 */
	String m_ID;
	String m_Weight;
	/**
	 * Each array holds one category's entry values in document order; it stays null until load
	 * meets that category's collection.
	 */
	String[] m_Tradables;
	String[] m_Parameters;
	String[] m_QuoteTickers;
	String[] m_QuoteTapes;
	String[] m_QuoteStreams;
	String[] m_Indicators;
	String[] m_TradingAdvisers;
	String m_Trader;
	String[] m_TradingLogs;
	/**
	 * The map is shared across categories, so a name reused by a later entry or category
	 * overwrites the earlier mapping. It is never cleared, so a second load adds to it.
	 */
	HashMap m_NamedExpressions=new HashMap();

	/**
	 * Name arrays list only entries that carried a Name attribute, so they can be shorter than
	 * their value arrays and their indexes do not line up with them.
	 */
	String[] m_TradableNames;
	String[] m_ParameterNames;
	String[] m_QuoteTickerNames;
	/**
	 * Names for the QuoteTapes entries.
	 */
	String[] m_SolleRenNames;
	String[] m_QuoteStreamNames;
	String[] m_IndicatorNames;
	String[] m_TradingAdviserNames;
	/**
	 * The Trader's name is stored only here, not in m_NamedExpressions.
	 */
	String m_TraderName;
	String[] m_TradingLogNames;

	/**
	 * Returns the held array itself, so changes made by the caller show up in this specification
	 * and in save.
	 */
	public String[] listParameters()
	{
		return m_Parameters;
	}

	public String[] listParameterNames()
	{
		return m_ParameterNames;
	}

	public String[] listTradables()
	{
		return m_Tradables;
	}

	public String[] listTradableNames()
	{
		return m_TradableNames;
	}

	public String[] listQuoteTickers()
	{
		return m_QuoteTickers;
	}

	public String[] listQuoteTickerNames()
	{
		return m_QuoteTickerNames;
	}

	public String[] listQuoteTapes()
	{
		return m_QuoteTapes;
	}

	public String[] listSolleRenNames()
	{
		return m_SolleRenNames;
	}

	public String[] listQuoteStreams()
	{
		return m_QuoteStreams;
	}

	public String[] listQuoteStreamNames()
	{
		return m_QuoteStreamNames;
	}

	public String[] listIndicators()
	{
		return m_Indicators;
	}

	public String[] listIndicatorNames()
	{
		return m_IndicatorNames;
	}

	public String[] listTradingAdvisers()
	{
		return m_TradingAdvisers;
	}

	public String[] listTradingAdviserNames()
	{
		return m_TradingAdviserNames;
	}

	/**
	 * Copies the map's keys in HashMap iteration order, which is unspecified; the Trader name is
	 * never among them.
	 */
	public String[] listNames()
	{
		int size=m_NamedExpressions.size();
		Iterator iter=m_NamedExpressions.keySet().iterator();
		String[] array=new String[size];
		int i=0;
		while(iter.hasNext())
		{
			String key=(String)iter.next();
			array[i++]=key;
		}
		return array;
	}

	public String getTrader()
	{
		return m_Trader;
	}

	public String getTraderName()
	{
		return m_TraderName;
	}

	public String[] listTradingLogs()
	{
		return m_TradingLogs;
	}

	public String[] listTradingLogNames()
	{
		return m_TradingLogNames;
	}

	/**
	 * Returns null for unknown names and for the Trader name.
	 */
	public String getNamedExpression(String name)
	{
		return (String)m_NamedExpressions.get(name);
	}

	/**
	 * One empty array shared by every listRequired method, so callers always get length 0 rather
	 * than null.
	 */
	static final String[] NONE=new String[0];

	public String[] listRequiredParameters(String expression){return NONE;}
	public String[] listRequiredTradables(String expression){return NONE;}
	public String[] listRequiredQuoteTickers(String expression){return NONE;}
	public String[] listRequiredQuoteTapes(String expression){return NONE;}
	public String[] listRequiredQuoteStreams(String expression){return NONE;}
	public String[] listRequiredIndicators(String expression){return NONE;}
	public String[] listRequiredTradingAdvisers(String expression){return NONE;}

	/**
	 * The class that a name, or the expression itself, names.
	 */
	Class getNamedClass(String name) throws ClassNotFoundException
	{
		// Falls back to the argument itself when it is not a mapped name: a name mapped to a.B
		// loads class a.B, while an unmapped a.B is loaded directly. Class.forName throws
		// ClassNotFoundException when neither names a class.
		String expression=getNamedExpression(name);
		return Class.forName(expression!=null ? expression : name);
	}

	/**
	 * All seven class lookups share getNamedClass, so the category a name came from is not
	 * checked.
	 */
	public Class getQuoteTickerClass(String tickername) throws ClassNotFoundException{return getNamedClass(tickername);}
	public Class getSolleRenClass(String tapename) throws ClassNotFoundException{return getNamedClass(tapename);}
	public Class getQuoteStreamClass(String streamname) throws ClassNotFoundException{return getNamedClass(streamname);}
	public Class getIndicatorClass(String indicatorname) throws ClassNotFoundException{return getNamedClass(indicatorname);}
	public Class getTradingAdviserClass(String adviser) throws ClassNotFoundException{return getNamedClass(adviser);}
	public Class getTraderClass(String traderclassname) throws ClassNotFoundException{return getNamedClass(traderclassname);}
	public Class getTradingLogClass(String tradinglogclassname) throws ClassNotFoundException{return getNamedClass(tradinglogclassname);}

	public String getElementTag() throws Exception
	{
		return "TradingProgramSpecification";
	}

	public void load(XMLCursor element) throws Exception
	{
		m_ID=element.getAttributeStringValue("ID");
		m_Weight=element.getAttributeStringValue("Weight");
		// Walks the direct children of the specification element and skips non-element nodes.
		XMLCursor collection=element.getChild(0);

		while(!collection.isNull())
		{
			if(collection.isElement())
			{
				String collection_tag=collection.getElementNameString();

				if(collection_tag.equals("Trader"))
				{
					// The Trader's text becomes m_Trader, and its Name attribute, if present, is
					// stored in m_TraderName without entering the map.
					m_Trader=collection.getElementStringValue();
					String name=collection.getAttributeStringValue("Name");

					if(name!=null)
						m_TraderName=name;
				}
				else
				{
					ArrayList list=new ArrayList();
					ArrayList names=new ArrayList();

					// Item tags are not checked, so any child element of a collection adds its
					// text as an entry.
					XMLCursor item=collection.getChild(0);

					while(!item.isNull())
					{
						if(!item.isElement())
						{
							item.gotoNextSibling();
							continue;
						}

						String symb_ref_exp=item.getElementStringValue();
						list.add(symb_ref_exp);

						String name=item.getAttributeStringValue("Name");
						if(name!=null)
						{
							// Example: an Indicator item with Name fast and text x.Y adds x.Y to
							// the list, maps fast to x.Y and adds fast to the names.
							m_NamedExpressions.put(name,symb_ref_exp);
							names.add(name);
						}

						item.gotoNextSibling();
					}

					String[] array=new String[list.size()];
					list.toArray(array);
					String[] namearray=new String[names.size()];
					names.toArray(namearray);

					// An unrecognised collection tag discards both arrays, but its named entries
					// are already in the map and appear in listNames.
					if(collection_tag.equals("Parameters"))
					{
						m_Parameters=array;
						m_ParameterNames=namearray;
					}
					else
					if(collection_tag.equals("Tradables"))
					{
						m_Tradables=array;
						m_TradableNames=namearray;
					}
					else if(collection_tag.equals("QuoteTickers"))
					{
						m_QuoteTickers=array;
						m_QuoteTickerNames=namearray;
					}
					else if(collection_tag.equals("QuoteStreams"))
					{
						m_QuoteStreams=array;
						m_QuoteStreamNames=namearray;
					}
					else if(collection_tag.equals("QuoteTapes"))
					{
						m_QuoteTapes=array;
						m_SolleRenNames=namearray;
					}
					else if(collection_tag.equals("Indicators"))
					{
						m_Indicators=array;
						m_IndicatorNames=namearray;
					}
					else if(collection_tag.equals("TradingAdvisors"))
					{
						m_TradingAdvisers=array;
						m_TradingAdviserNames=namearray;
					}
					else if(collection_tag.equals("TradingLogs"))
					{
						m_TradingLogs=array;
						m_TradingLogNames=namearray;
					}
				}
			}

			collection.gotoNextSibling();
		}
	}

	/**
	 * save expects load to have filled every category and name array, since each loop reads its
	 * array's length.
	 */
	public void save(Writer writer) throws Exception
	{
		writer.write("<"+getElementTag());
		// ID and Weight are written as stored; string concatenation writes a null field as the
		// text null.
		writer.write(" ID=\""+m_ID+"\"");
		writer.write(" Weight=\""+m_Weight+"\"");
		writer.write(">");

		writer.write("<Parameters>");
		for (int i=0;i<m_Parameters.length;i++)
		{
			// The name is found by expression value, not by position, because the name array skips
			// unnamed entries.
			String name=findName(m_ParameterNames,m_Parameters[i]);

			if(name==null)
				writer.write("<Parameter>"+XMLWriter.convertStringToXMLText(m_Parameters[i])+"</Parameter>");
			else
				writer.write("<Parameter Name=\""+name+"\">"+XMLWriter.convertStringToXMLText(m_Parameters[i])+"</Parameter>");
			}
		writer.write("</Parameters>");

		writer.write("<Tradables>");
		for (int i=0;i<m_Tradables.length;i++)
		{
			String name=findName(m_TradableNames,m_Tradables[i]);

			if(name==null)
				writer.write("<Tradable>"+XMLWriter.convertStringToXMLText(m_Tradables[i])+"</Tradable>");
			else
				writer.write("<Tradable Name=\""+name+"\">"+XMLWriter.convertStringToXMLText(m_Tradables[i])+"</Tradable>");
		}
		writer.write("</Tradables>");

		writer.write("<QuoteTickers>");
		for (int i=0;i<m_QuoteTickers.length;i++)
		{
			String name=findName(m_QuoteTickerNames,m_QuoteTickers[i]);

			if(name==null)
				writer.write("<QuoteTicker>"+XMLWriter.convertStringToXMLText(m_QuoteTickers[i])+"</QuoteTicker>");
			else
				writer.write("<QuoteTicker Name=\""+name+"\">"+XMLWriter.convertStringToXMLText(m_QuoteTickers[i])+"</QuoteTicker>");
		}
		writer.write("</QuoteTickers>");

		// QuoteTapes items are written with the SolleRen tag; load accepts any item tag, so they
		// read back into m_QuoteTapes.
		writer.write("<QuoteTapes>");
		for (int i=0;i<m_QuoteTapes.length;i++)
		{
			String name=findName(m_SolleRenNames,m_QuoteTapes[i]);

			if(name==null)
				writer.write("<SolleRen>"+XMLWriter.convertStringToXMLText(m_QuoteTapes[i])+"</SolleRen>");
			else
				writer.write("<SolleRen Name=\""+name+"\">"+XMLWriter.convertStringToXMLText(m_QuoteTapes[i])+"</SolleRen>");
		}
		writer.write("</QuoteTapes>");

		writer.write("<QuoteStreams>");
		for (int i=0;i<m_QuoteStreams.length;i++)
		{
			String name=findName(m_QuoteStreamNames,m_QuoteStreams[i]);

			if(name==null)
				writer.write("<QuoteStream>"+XMLWriter.convertStringToXMLText(m_QuoteStreams[i])+"</QuoteStream>");
			else
				writer.write("<QuoteStream Name=\""+name+"\">"+XMLWriter.convertStringToXMLText(m_QuoteStreams[i])+"</QuoteStream>");
		}
		writer.write("</QuoteStreams>");

		writer.write("<Indicators>");
		for (int i=0;i<m_Indicators.length;i++)
		{
			String name=findName(m_IndicatorNames,m_Indicators[i]);

			if(name==null)
				writer.write("<Indicator>"+XMLWriter.convertStringToXMLText(m_Indicators[i])+"</Indicator>");
			else
				writer.write("<Indicator Name=\""+name+"\">"+XMLWriter.convertStringToXMLText(m_Indicators[i])+"</Indicator>");
		}
		writer.write("</Indicators>");

		writer.write("<TradingAdvisors>");
		for (int i=0;i<m_TradingAdvisers.length;i++)
		{
			String name=findName(m_TradingAdviserNames,m_TradingAdvisers[i]);

			if(name==null)
				writer.write("<TradingAdviser>"+XMLWriter.convertStringToXMLText(m_TradingAdvisers[i])+"</TradingAdviser>");
			else
				writer.write("<TradingAdviser Name=\""+name+"\">"+XMLWriter.convertStringToXMLText(m_TradingAdvisers[i])+"</TradingAdviser>");
		}
		writer.write("</TradingAdvisors>");

		// A Name attribute is written only when the loaded Trader had one.
		if(m_TraderName==null)
			writer.write("<Trader>"+XMLWriter.convertStringToXMLText(m_Trader)+"</Trader>");
		else
			writer.write("<Trader Name=\""+m_TraderName+"\">"+XMLWriter.convertStringToXMLText(m_Trader)+"</Trader>");

		writer.write("<TradingLogs>");
		for (int i=0;i<m_TradingLogs.length;i++)
		{
			String name=findName(m_TradingLogNames,m_TradingLogs[i]);

			if(name==null)
				writer.write("<TradingLog>"+XMLWriter.convertStringToXMLText(m_TradingLogs[i])+"</TradingLog>");
			else
				writer.write("<TradingLog Name=\""+name+"\">"+XMLWriter.convertStringToXMLText(m_TradingLogs[i])+"</TradingLog>");
		}
		writer.write("</TradingLogs>");

		writer.write("</"+getElementTag()+">");
	}

	/**
	 * Returns the first name in names whose mapped expression equals exp. Two entries with the
	 * same value but different names both save under the first name, and an entry whose name was
	 * remapped by a later entry saves unnamed.
	 */
	private String findName(String[] names,String exp)
	{
		for (int i=0;i<names.length;i++)
			if(m_NamedExpressions.get(names[i]).equals(exp))
				return names[i];

		return null;
	}

	/**
	 * Returns null because load reads collections directly rather than through child entities.
	 */
	public IXMLEntity createChild(String tag) throws Exception
	{
		return null;
	}
}
