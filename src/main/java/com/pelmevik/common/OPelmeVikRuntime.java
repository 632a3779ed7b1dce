/*
 * Process-wide runtime that fills the factory registries, takes its node identity from saved state
 * or from config, and brings up the network service, live ticker and tape, tape source managers,
 * broker accounts and task manager. The constructor only registers factories. loadState may then
 * parse a saved XML fragment, start wires and initializes the services, stop shuts them down, and
 * saveState writes identity and task state back as XML. Identity fields and the task manager are
 * shared across these calls, so state loaded before start takes precedence over the config, and
 * start restarts a loaded task manager rather than creating a new one.
 */
package com.pelmevik.common;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.ConfigManager;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.adviser.OTradingAdviserFactory;
import com.pelmevik.broker.OBrokerAccountManager;
import com.pelmevik.belbera.OBelberaService;
import com.pelmevik.indicator.OIndicatorFactory;
import com.pelmevik.log.OTradingLogFactory;
import com.pelmevik.parameter.OParameterFactory;
import com.pelmevik.server.OPelmeVikService;
import com.pelmevik.stream.OQuoteStreamFactory;
import com.pelmevik.tape.OHistoricalTapeSourceManager;
import com.pelmevik.tape.OIntradayTapeSourceManager;
import com.pelmevik.tape.OLiveTapeSourceManager;
import com.pelmevik.tape.OMasterLiveTape;
import com.pelmevik.tape.OSolleRenFactory;
import com.pelmevik.ticker.OMasterLiveTicker;
import com.pelmevik.ticker.OQuoteTickerFactory;
import com.pelmevik.tradable.OTradableFactory;
import com.pelmevik.trader.OTraderFactory;

import java.io.StringWriter;

public class OPelmeVikRuntime
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	static OPelmeVikRuntime g_Instance;
	
	public static OPelmeVikRuntime getInstance()
	{
		if (g_Instance==null) g_Instance = new OPelmeVikRuntime();
		return g_Instance;
	}	
	
	/**
	 * Requested port handed to OServiceContext; the service itself is built with the port that the
	 * context reports back.
	 */
	int m_PelmeVikServicePort = 23470;
	OPelmeVikService m_PelmeVikService;

	OMasterLiveTicker m_MasterLiveTicker;
	OMasterLiveTape m_MasterLiveTape;
	OHistoricalTapeSourceManager m_HistoricalTapeSourceManager;
	OIntradayTapeSourceManager m_IntradayTapeSourceManager;
	OLiveTapeSourceManager m_LiveTapeSourceManager;
	OBrokerAccountManager m_BrokerAccountManager;
	OTaskManager m_TaskManager;
		
	/**
	 * Becomes true only at the end of a start in which every step succeeded; stop clears it first.
	 */
	boolean m_Started = false;
			
	String m_DirectoryIP;
	String m_ID;
	String m_PublicKey;
	String m_PrivateKey;
	
	/**
	 * Registers one factory in each registry. OTradableRegistry and OTraderRegistry append without
	 * checking for duplicates, so each further runtime object would add its factories again;
	 * getInstance avoids this by reusing one object.
	 */
	public OPelmeVikRuntime()
	{
		// Register factory implementations
		OParameterRegistry.getInstance().addParameterFactory(new OParameterFactory());
		OTradableRegistry.getInstance().addTradableFactory(new OTradableFactory());
		OQuoteTickerRegistry.getInstance().addQuoteTickerFactory(new OQuoteTickerFactory());
		OSolleRenRegistry.getInstance().addSolleRenFactory(new OSolleRenFactory());
		OQuoteStreamRegistry.getInstance().addQuoteStreamFactory(new OQuoteStreamFactory());
		
		OIndicatorRegistry.getInstance().addIndicatorFactory(new OIndicatorFactory());
		
		OTradingAdviserRegistry.getInstance().addTradingAdviserFactory(new OTradingAdviserFactory());
		OTraderRegistry.getInstance().addTraderFactory(new OTraderFactory());
		OTradingLogRegistry.getInstance().addTradingLogFactory(new OTradingLogFactory());
	}
	
	synchronized public boolean isStarted()
	{
		return m_Started;
	}
	
	/**
	 * Expects a fragment whose root carries DirectoryIP, ID, PublicKey and PrivateKey attributes,
	 * which are the same ones saveState writes. An OTaskManager child element becomes the task
	 * manager. Call this before start so that the loaded ID stops start from reading identity from
	 * config.
	 */
	public void loadState(String state) throws Exception
	{
		ODOM dom = new ODOM();
		dom.createFromFragment(state);
		XMLCursor root = dom.newCursor();
		m_DirectoryIP = root.getAttributeStringValue("DirectoryIP");
		m_ID = root.getAttributeStringValue("ID");
		m_PublicKey = root.getAttributeStringValue("PublicKey");
		m_PrivateKey = root.getAttributeStringValue("PrivateKey");

		// Walks the root's children one sibling at a time until the cursor is null; non-element
		// nodes and elements with other tags are passed over.
		XMLCursor child = root.getChild(0);
		while (child.isNull()==false)
		{
			if (child.isElement())
			{
				String tag = child.getElementNameString();
				if (tag.equals("OTaskManager"))
				{
					m_TaskManager = new OTaskManager();
					m_TaskManager.load(child);
				}
			}
			
			child.gotoNextSibling();
		}
	}
	
	public void start()
	{
		try
		{
			
			XMLCursor configroot = ConfigManager.loadConfig("pelmevik");
			
			// A null ID means no state was loaded, so identity comes from the pelmevik
			// config.
			if (m_ID==null)
			{
				m_DirectoryIP = configroot.getAttributeStringValue("DirectoryIP");
				m_ID = configroot.getAttributeStringValue("ID");
				m_PublicKey = configroot.getAttributeStringValue("PublicKey");
				m_PrivateKey = configroot.getAttributeStringValue("PrivateKey");
			}
			
			// Create the service context
			OServiceContext pelmevik_context = new OServiceContext(OPortalXP.getInstance(),"pelmevik",m_PelmeVikServicePort);
	
			// Initialize machine service
			m_PelmeVikService = new OPelmeVikService(pelmevik_context.getPort(),pelmevik_context);

			// Binds each service name to a provider class given by its fully qualified name.
			m_PelmeVikService.registerServiceListener("belbera","com.pelmevik.belbera.ORemoteBelberaServiceProvider");
			m_PelmeVikService.registerServiceListener("deskbroker","com.pelmevik.deskbroker.ORemoteDeskBrokerServiceProvider");
			m_PelmeVikService.registerServiceListener("solleren","com.pelmevik.solleren.ORemoteSolleRenServiceProvider");
			m_PelmeVikService.registerServiceListener("streamcalc","com.pelmevik.streamcalc.ORemoteStreamCalcServiceProvider");
			
			// The ticker and tape subscribe to the Belbera service before its init call below.
			m_MasterLiveTicker = new OMasterLiveTicker();
			OBelberaService.getInstance().subscribeService(m_MasterLiveTicker);

			m_MasterLiveTape = new OMasterLiveTape();
			OBelberaService.getInstance().subscribeService(m_MasterLiveTape);

			m_HistoricalTapeSourceManager = new OHistoricalTapeSourceManager();
			m_IntradayTapeSourceManager = new OIntradayTapeSourceManager();
			m_LiveTapeSourceManager = new OLiveTapeSourceManager();
			m_BrokerAccountManager = new OBrokerAccountManager();
			
			// Invoke Initialization
			OBelberaService.getInstance().init();
			// The tape source managers are initialized only after the Belbera service; stop shuts
			// them down in the same order.
			m_HistoricalTapeSourceManager.init();			
			m_IntradayTapeSourceManager.init();
			m_LiveTapeSourceManager.init();
			
			// setup task manager
			if (m_TaskManager==null)
			{
				// No task manager came from loadState, so a fresh one is created and started; a
				// loaded one gets restart instead.
				m_TaskManager = new OTaskManager();
				m_TaskManager.start();
			}
			else
			{
				m_TaskManager.restart();
			}
			
			m_Started = true;
		}		
		
		catch (Exception e)
		{
			// Failures are only printed, and the runtime stays not started.
			e.printStackTrace();
		}
	}
	
	public OPelmeVikService getPelmeVikService()
	{
		return m_PelmeVikService;
	}
	
	public OBrokerAccountManager getBrokerAccountManager()
	{
		return m_BrokerAccountManager;
	}
	
	public OMasterLiveTicker getMasterLiveTicker()
	{
		return m_MasterLiveTicker;		
	}
	
	public OMasterLiveTape getMasterLiveTape()
	{
		return m_MasterLiveTape;		
	}

	public OHistoricalTapeSourceManager getHistoricalTapeSourceManager()
	{
		return m_HistoricalTapeSourceManager;
	}

	public OIntradayTapeSourceManager getIntradayTapeSourceManager()
	{
		return m_IntradayTapeSourceManager;
	}

	public OLiveTapeSourceManager getLiveTapeSourceManager()
	{
		return m_LiveTapeSourceManager;
	}
	
	public OTaskManager getTaskManager()
	{
		return m_TaskManager;
	}
	
	/**
	 * Expects a successful start, because every manager field is dereferenced without a null
	 * check. m_Started is cleared before the shutdowns, so isStarted already reports false while
	 * they run.
	 */
	public void stop()
	{
		m_Started = false;
		OBelberaService.getInstance().shutDown();
		m_HistoricalTapeSourceManager.shutDown();
		m_IntradayTapeSourceManager.shutDown();
		m_LiveTapeSourceManager.shutDown();
		m_BrokerAccountManager.shutDown();
		m_TaskManager.stop();
	}
	
	/**
	 * Builds the root element by hand with single-quoted attributes that match what loadState
	 * reads, then lets the task manager write its own content inside. m_TaskManager must exist, so
	 * call this after start or after a loadState that found an OTaskManager child.
	 */
	public String saveState() throws Exception
	{
		StringWriter writer = new StringWriter();
		
		writer.write("<OPelmeVikRuntime");
		writer.write(" DirectoryIP='" + m_DirectoryIP + "'");
		writer.write(" ID='" + m_ID + "'");
		writer.write(" PublicKey='" + m_PublicKey + "'");
		writer.write(" PrivateKey='" + m_PrivateKey + "'");
		writer.write(">");
		
		m_TaskManager.save(writer);
		
		writer.write("</OPelmeVikRuntime>");
		
		writer.flush();
		return writer.toString();
	}
}
