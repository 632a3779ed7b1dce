/*
 * Rebuilds the tradable catalog from EODData XML files. It first reads ExchangeList.xml, fills a
 * fresh exchange list with an id, time zone and currency per exchange code, and saves it. It then
 * reads each listed exchange's SymbolList.xml into a fresh tradable list and saves that. The
 * exchange pass must run first, because its result decides which symbol files are read, and any
 * exception stops the whole run after printing.
 */
package com.pelmevik.catalog;

import com.pelmevik.common.OCurrency;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;

public class OEODDataListImporter implements Runnable
{
    public void run()
    {
        try
        {
            String catalogpath = OTradableCatalog.getInstance().getCatalogPath();
           
            // The catalog path is joined to the relative file name without a separator, so the
            // configured path has to end with one.
            String filepath = catalogpath+"EODData/ExchangeList.xml";
            
            ODOM dom = new ODOM();
            FileReader reader = new FileReader( filepath );
            dom.load( reader );

            XMLCursor cursor = dom.newCursor();
            
            importExchangeListXML( cursor );
            
            // This is the list createNewExchangeList just put in place, so exactly the imported
            // codes are walked, in HashMap order and not the file's order.
            OExchangeList exchangelist = OTradableCatalog.getInstance().getExchangeList();
            String[] exchanges = exchangelist.listExchanges();
            
            for ( int i=0; i<exchanges.length; i++ )
            {
                filepath = catalogpath+"EODData/"+exchanges[i]+"/SymbolList.xml";

                dom = new ODOM();
                reader = new FileReader( filepath );
                dom.load( reader );

                cursor = dom.newCursor();

                importTradableListXML( exchanges[i], cursor );                
            }
           
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    void importExchangeListXML( XMLCursor arrayOfExchanges ) throws Exception
    {
        System.out.println( "Processing exchange list.");
        
        OExchangeList exchangelist = OTradableCatalog.getInstance().createNewExchangeList();
        
        // Walks the root's children from the first one; text nodes such as whitespace between
        // elements are skipped by the isElement test.
        XMLCursor exchange = arrayOfExchanges.getChild(0);
        
        while ( !exchange.isNull() )
        {
            if ( exchange.isElement() )
            {                
                String code = exchange.getAttributeStringValue( "Code" );
                String timezone = exchange.getAttributeStringValue( "TimeZone" );
                String currency = exchange.getAttributeStringValue( "Currency" );
                
                // Called only to give each new code the next sequential id; a repeated code keeps
                // its first id, but its time zone and currency are overwritten by the later entry.
                exchangelist.getExchangeID( code );
                exchangelist.setExchangeTimeZone( code, translateTimeZone( timezone ) );
                exchangelist.setExchangeCurrency( code, translateCurrency( currency ) );
            }
            
            exchange.gotoNextSibling();
        }
        
        // The save happens only after every entry is processed, so an exception partway through
        // leaves Exchanges.xml as it was.
        OTradableCatalog.getInstance().saveExchangeList();
    }
    
    void importTradableListXML( String exchange, XMLCursor arrayOfSymbols ) throws Exception
    {
        System.out.println( "Processing Tradable list for exchange "+exchange);
    
        OTradableList tradablelist = OTradableCatalog.getInstance().createNewTradableList( exchange );
        
        XMLCursor symbol = arrayOfSymbols.getChild(0);
        
        while ( !symbol.isNull() )
        {
            if ( symbol.isElement() )
            {
                String code = symbol.getAttributeStringValue( "Code" );
                String name = symbol.getAttributeStringValue( "Name" );
                
                // The return value is not used; the call registers the code and name in the new
                // list.
                tradablelist.getNewTradableID( code, name );
            }
            
            symbol.gotoNextSibling();
        }
        
        OTradableCatalog.getInstance().saveTradableList( exchange );
    }
    
    /**
     * Turns an EODData time zone name into the id string given to OTimeZone.getInstance. Any name
     * not listed throws, which aborts run before the exchange list is saved.
     */
    String translateTimeZone( String eodtz ) throws Exception
    {
        if      ( eodtz.equals( "Eastern Standard Time" ) ) return "EST";
        else if ( eodtz.equals( "GMT Standard Time" ) ) return "GMT";
        else if ( eodtz.equals( "AUS Eastern Standard Time" ) ) return "SYDNEY";
        else if ( eodtz.equals( "India Standard Time" ) ) return "INDIA";
        else if ( eodtz.equals( "Central Standard Time" ) ) return "CST";
        else if ( eodtz.equals( "Singapore Standard Time" ) ) return "SINGAPORE";
        else if ( eodtz.equals( "W. Central Africa Standard Time" ) ) return "LONDON";
        else if ( eodtz.equals( "New Zealand Standard Time" ) ) return "NEWZEALAND";
        else if ( eodtz.equals( "Mountain Standard Time" ) ) return "TORONTO";
        else if ( eodtz.equals( "Central European Standard Time" ) ) return "CET";
        else
            throw new Exception( "OEODDataListImporter.translateTimeZone(String) get unknown input = " + eodtz );
    }
    
    /**
     * Unlisted codes fall back to USD instead of failing, so for example "CHF" is stored as
     * OCurrency.USD.
     */
    int translateCurrency( String currency )
    {
        if ( currency.equals( "USD" ) ) return OCurrency.USD;
        else if ( currency.equals( "EUR" ) ) return OCurrency.EUR;
        else if ( currency.equals( "AUD" ) ) return OCurrency.AUD;
        else if ( currency.equals( "INR" ) ) return OCurrency.INR;
        else if ( currency.equals( "HKD" ) ) return OCurrency.HKD;
        else if ( currency.equals( "GBP" ) ) return OCurrency.GBP;
        else if ( currency.equals( "NZD" ) ) return OCurrency.NZD;
        else if ( currency.equals( "SGD" ) ) return OCurrency.SGD;
        else if ( currency.equals( "CAD" ) ) return OCurrency.CAD;
        else if ( currency.equals( "JPY" ) ) return OCurrency.JPY;
        else if ( currency.equals( "KRW" ) ) return OCurrency.KRW;
        else if ( currency.equals( "CNY" ) ) return OCurrency.CNY;
        else return OCurrency.USD;
    }
    
    
    /**
     * Constructs OPortalXP with a fixed parameter array before importing, then calls run on the
     * current thread rather than starting a new one.
     */
    public static void main( String[] args )
    {
        try
        {
            String[] params;            
            params = new String[] { "-welrovex", "c:\\openspotxp\\", "-lanvitec", "C:\\deployspot\\"};            
            new OPortalXP( params );
                                    
            OEODDataListImporter importer = new OEODDataListImporter();
            importer.run();
        }
        catch ( Exception e ) { e.printStackTrace(); }        
    }
}
