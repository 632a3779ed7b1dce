/*
 * Holds a single shared catalog made of the exchange list and one tradable list per exchange, each
 * loaded from XML under the catalog path the first time it is needed and then cached. A tradable
 * id packs the exchange id in the bits from 16 upward and the per-exchange tradable id in the low
 * 16 bits, and getExchangeSymbol and getCurrency read the exchange back out of it. The importer
 * calls createNewExchangeList and createNewTradableList to put empty lists in the cache, fills
 * them, then calls saveExchangeList and saveTradableList to write the files. Public methods
 * synchronize on the one instance.
 */
package com.pelmevik.catalog;

import com.welrovex.portalxp.OLogger;
import com.welrovex.system.ConfigManager;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.OTimeZone;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class OTradableCatalog
{
    static OTradableCatalog     g_Instance;
    
    String                      m_CatalogPath;    
    OExchangeList               m_ExchangeList;
        
    
    public static OTradableCatalog getInstance()
    {
        // The first call creates the instance, and every later call returns that same object.
        if ( g_Instance == null )
            g_Instance = new OTradableCatalog();
        
        return g_Instance;
    }
    
    HashMap<String,OTradableList>   m_TradableLists = new HashMap<String,OTradableList>();
    
    
    /**
     * For example, exchange id 2 and tradable id 5 give (2<<16)|5 = 131077. Decoding with >>16
     * recovers the exchange only while the tradable id stays below 65536.
     */
    public synchronized int toTradableID( String exchange, String tradable ) throws Exception
    {
        OExchangeList exchangelist = getExchangeList();
        // An exchange not yet listed gets a new id in memory here, and that id is not saved.
        int exchangeid = exchangelist.getExchangeID( exchange );
        
        OTradableList tradablelist = getTradableList( exchange );
        int tradableid = tradablelist.getTradableID( tradable );
        
        return (exchangeid<<16) | tradableid;
    }
    
    public synchronized Integer toTradableMultiplier( String exchange, String tradable ) throws Exception
    {
        OExchangeList exchangelist = getExchangeList();
        // The returned id is ignored; the call only makes sure the exchange is registered.
        exchangelist.getExchangeID( exchange );
        
        OTradableList tradablelist = getTradableList( exchange );
        Integer multi = tradablelist.getMultiplier( tradable );
        
        return multi;
    }
    
    public synchronized OTimeZone getExchangeTimeZone( String exchange ) throws Exception
    {
        OExchangeList exchangelist = getExchangeList();
        
        return exchangelist.getExchangeTimeZone( exchange );
    }
    
    public synchronized String getExchangeSymbol( int tradableid ) throws Exception
    {
        OExchangeList exchangelist = getExchangeList();
        
        // Shifting right by 16 drops the tradable part, so 131077 >> 16 gives exchange id 2.
        return exchangelist.getExchangeSymbol( tradableid>>16 );        
    }
    
    public synchronized String getTradableSymbol( int tradableid ) throws Exception
    {
        String exchange = getExchangeSymbol( tradableid );
        OTradableList tradablelist = getTradableList( exchange );
        
        // The whole packed id is passed on, not just its low 16 bits.
        return tradablelist.getTradableSymbol( tradableid );
    }
    
    public synchronized int getCurrency( int tradableid ) throws Exception
    {
        String exchange = getExchangeSymbol( tradableid );        
        // Reading the field directly works because getExchangeSymbol has already loaded the
        // exchange list.
        return m_ExchangeList.getExchangeCurrency( exchange );
    }
    
    
    public synchronized OExchangeList getExchangeList() throws Exception
    {
        String method_name = "OTradableCatalog.getExchangeList()";
        
        // The file is read only while no list is cached, so later calls and lists put in place by
        // createNewExchangeList are served from memory.
        if ( m_ExchangeList == null )
        {
            String catalog_path = getCatalogPath();
            
            ODOM dom = new ODOM();
            
            OLogger.log( method_name, "Load exchange list from "+catalog_path+"Exchanges.xml");
            
            dom.load( new FileReader( catalog_path+"Exchanges.xml" ) );
            
            XMLCursor exchanges = dom.newCursor();
                
            OExchangeList exchangelist = new OExchangeList();                
            exchangelist.load( exchanges );                    

            m_ExchangeList = exchangelist;            
        }
        
        return m_ExchangeList;
    }
    
    public synchronized OExchangeList createNewExchangeList()
    {
        // Replaces the cached list with an empty one, without touching Exchanges.xml until
        // saveExchangeList runs.
        m_ExchangeList = new OExchangeList();
        
        return m_ExchangeList;
    }
         
    
    public synchronized OTradableList getTradableList( String exchange ) throws Exception
    {
        String method_name = "OTradableCatalog.getTradableList";
        
        // Lists are cached per exchange symbol, and each one's file is the symbol plus ".xml"
        // directly under the catalog path.
        OTradableList list = m_TradableLists.get( exchange );
        
        if ( list == null )
        {
            String catalog_path = getCatalogPath();
            
            ODOM dom = new ODOM();
            
            OLogger.log( method_name, "Load tradables list from "+catalog_path+exchange+".xml");
            
            dom.load( new FileReader( catalog_path+exchange+".xml" ) );
            
            XMLCursor tradables = dom.newCursor();

            list = new OTradableList();
            list.load( tradables );
            
            m_TradableLists.put( exchange, list );
        }
        
        return list;
    }
    
    public synchronized OTradableList createNewTradableList( String exchange )
    {        
        OTradableList list = new OTradableList();
        
        // Any cached list for this exchange is overwritten, so later lookups see the new empty
        // list instead of the file.
        m_TradableLists.put( exchange, list );
        
        return list;
    }
    
    public synchronized void saveExchangeList() throws Exception
    {
        String catalog_path = getCatalogPath();
        StringWriter writer = new StringWriter();
        
        // The in-memory list is what gets written; if none is cached yet, getExchangeList loads it
        // from the same file first.
        OExchangeList exchangelist = getExchangeList();
        exchangelist.save( writer );
        
        String content = writer.toString();
        // The whole document is built in memory before FileWriter opens the file, so an exception
        // during serialization leaves the existing file untouched.
        FileWriter fwriter = new FileWriter( catalog_path+"Exchanges.xml" );
        fwriter.write( content );
        fwriter.flush();
        fwriter.close();
    }
    
    public synchronized void saveTradableList( String exchange ) throws Exception
    {
        String catalog_path = getCatalogPath();
        OTradableList tradablelist = getTradableList( exchange );
        StringWriter writer = new StringWriter();
        
        tradablelist.save( writer );
        
        String content = writer.toString();
        FileWriter fwriter = new FileWriter( catalog_path+exchange+".xml" );
        fwriter.write( content );
        fwriter.flush();
        fwriter.close();
    }
    
    
    String getCatalogPath() throws Exception
    {
        // The path is cached after the first successful lookup.
        if ( m_CatalogPath != null ) return m_CatalogPath;
        
        // The first child element named catalog supplies the path attribute. With no such element
        // the method returns null without caching it, so the config is read again on the next
        // call.
        XMLCursor config = ConfigManager.loadConfig( "pelmevik" );
        
        XMLCursor child = config.getChild( 0 );
        while ( !child.isNull() )
        {            
            if ( child.isElement() )
            {
                String tag = child.getElementNameString();
                if ( tag.equals( "catalog" ) )
                {
                    m_CatalogPath = child.getAttributeStringValue( "path" );
                    return m_CatalogPath;
                }
            }
            
            child.gotoNextSibling();
        }
        
        return null;
    }
}
