/*
 * Maps exchange symbols to integer ids and back, and holds each symbol's time zone and currency
 * id. Ids come either from getExchangeID, which numbers new symbols by the current count, or from
 * load, which takes the stored ID attributes as they are. save writes one Exchange element per
 * symbol, sorted by id, with the same attributes load reads, so ids are kept across a save and
 * reload. The class has no locking of its own; OTradableCatalog reaches it from synchronized
 * methods.
 */
package com.pelmevik.catalog;

import com.welrovex.system.OException;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.IXMLEntity;
import com.pelmevik.common.OTimeZone;

import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class OExchangeList implements IXMLEntity
{
    HashMap<String,Integer>         m_ExchangeIDs; // Map Exchange and identifier for each exchange which exchange.xml ID
    HashMap<Integer,String>         m_ExchangeSymbols; // Map identifier back to exchange symbol
    HashMap<String,OTimeZone>       m_ExchangeTimeZones;
    HashMap<String,Integer>         m_ExchangeCurrencies;
    
    public OExchangeList()
    {
        m_ExchangeIDs = new HashMap<String,Integer>();
        m_ExchangeSymbols = new HashMap<Integer,String>();
        m_ExchangeTimeZones = new HashMap<String,OTimeZone>();
        m_ExchangeCurrencies = new HashMap<String,Integer>();
    }
    
    
    public String[] listExchanges()
    {
        // The array follows HashMap iteration order, which is not sorted by id or by symbol.
        String[] exchanges = new String[m_ExchangeIDs.size()];
        Iterator iter = m_ExchangeIDs.keySet().iterator();
        
        int i = 0;
        while ( iter.hasNext() )
        {
            String symbol = (String) iter.next();
            exchanges[i++] = symbol;
        } 
        
        return exchanges;
    }
    
    
    /**
     * Returns the stored id, or assigns the current number of exchanges as a new id. For example,
     * on an empty list "NYSE" gets 0 and then "LSE" gets 1, while asking for "NYSE" again returns
     * 0.
     */
    public int getExchangeID( String exchange )
    {
        Integer oid = m_ExchangeIDs.get( exchange );
        
        if ( oid != null ) return oid.intValue();

        int size = m_ExchangeIDs.size();
        m_ExchangeIDs.put( exchange, new Integer( size ) );
        // Both maps are written together so that getExchangeSymbol can reverse this id.
        m_ExchangeSymbols.put( size, exchange );
        
        return size;
    }
    
    public String getExchangeSymbol( int id )
    {
        // An id never assigned gives null.
        String symbol = m_ExchangeSymbols.get( new Integer( id ) );
        return symbol;
    }
    
    public int getExchangeCurrency( String exchange )
    {
        // Unboxing throws NullPointerException when no currency was set for the exchange.
        return m_ExchangeCurrencies.get( exchange ).intValue();
    }
    
    public OTimeZone getExchangeTimeZone( String exchange )
    {
        return m_ExchangeTimeZones.get( exchange );
    }
    
    public void setExchangeTimeZone( String exchange, String timezoneid )
    {
        // The id string is resolved to an OTimeZone at the time of setting, and the instance is
        // what is stored.
        m_ExchangeTimeZones.put( exchange, OTimeZone.getInstance( timezoneid ) );
    }
    
    public void setExchangeCurrency( String exchange, int currencyid )
    {
        m_ExchangeCurrencies.put( exchange, new Integer( currencyid ) );
    }
    
    // IXMLEntity
    public String getElementTag() throws Exception
    {
        return "OExchangeList";
    }
    
    // IXMLEntity
    public void load( XMLCursor element ) throws Exception
    {
       // <Exchange Symbol="NYSE" ID="1" TimeZone="EST" CurrencyID="1"/>
        
        XMLCursor exchange = element.getChild( 0 );
        
        while ( !exchange.isNull() )
        {
            // Only Exchange elements are read; other elements and non-element nodes are skipped.
            if ( exchange.isElement() )
            {
                String tag = exchange.getElementNameString();
                if ( tag.equals( "Exchange" ) )
                {
                    String symbol = exchange.getAttributeStringValue( "Symbol" );
                    // ID and CurrencyID go through Integer.parseInt, so a non-numeric value throws
                    // NumberFormatException and ends the load.
                    int id = Integer.parseInt( exchange.getAttributeStringValue( "ID" ) );
                    String timezone = exchange.getAttributeStringValue( "TimeZone" );
                    int currencyid = Integer.parseInt( exchange.getAttributeStringValue( "CurrencyID" ) );
                 
                    // The stored id is used unchanged, so ids written by save return as they were.
                    m_ExchangeIDs.put( symbol, new Integer( id ) );
                    m_ExchangeSymbols.put( id, symbol );
                    
                    m_ExchangeTimeZones.put( symbol, OTimeZone.getInstance( timezone ) );
                    m_ExchangeCurrencies.put( symbol, new Integer( currencyid ) );
                }
            }
            
            exchange.gotoNextSibling();
        }
    }
    
    // IXMLEntity
    public void save( Writer writer ) throws Exception
    {
        // The TreeMap, keyed by Integer id, sorts output by ascending id; ids {2, 0, 1} are
        // written in the order 0, 1, 2.
        TreeMap sortedIDExchange = new TreeMap();
        
        Iterator exchangeIter = m_ExchangeIDs.keySet().iterator();
        
        while ( exchangeIter.hasNext() )
        {
            String exchange = (String) exchangeIter.next();
            Integer id = m_ExchangeIDs.get( exchange );
            
            sortedIDExchange.put( id, exchange );
        }
      
        writer.write( "<"+getElementTag()+">\n" );

        Iterator idExchangeIter = sortedIDExchange.keySet().iterator();

        while ( idExchangeIter.hasNext() )
        {
            Integer id = (Integer) idExchangeIter.next();
            String exchange = (String) sortedIDExchange.get( id );
            
            writer.write( "<Exchange Symbol=\""+exchange+"\" ID=\""+id+"\"" );
            
            Integer exCurrency = m_ExchangeCurrencies.get( exchange );
            OTimeZone exTimeZone = m_ExchangeTimeZones.get( exchange );
            
            // An exchange without a time zone aborts the save with an OException, after earlier
            // elements have already gone to the writer.
            if ( exTimeZone == null ) throw new OException( -1, "Timezone not found for exchange "+exchange );
            // A missing currency id makes the unboxing throw NullPointerException here.
            writer.write( " CurrencyID=\""+exCurrency.intValue()+"\"" );
            writer.write( " TimeZone=\""+exTimeZone.getTimeZoneID()+"\"/>\n" );
        }
        
        writer.write( "</"+getElementTag()+">\n" );        
    }
    
    // IXMLEntity
    public IXMLEntity createChild( String tag ) throws Exception
    {
        // No child entities are built, because load reads the attributes directly.
        return null;
    }
}
