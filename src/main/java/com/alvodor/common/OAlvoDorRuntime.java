/*
 * Loads broker accounts from an XML config under a root directory and drives them in a polling
 * loop until shutdown. init reads AlvoDorConfig.xml, and each Broker element becomes an
 * OBrokerAccount created by reflection and seeded from its own saved state file if one exists. run
 * then asks every account to deliver ticks, saves modified accounts after any pass that delivered
 * some, and otherwise waits up to 50 ms or until onTick wakes it. closeOut and shutDown only set
 * flags that run reads under the same lock. Closing first tells each account to close out, ends
 * the loop once all report closed, and then saves and logs out every account.
 */
package com.alvodor.common;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class OAlvoDorRuntime {

	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	static OAlvoDorRuntime g_Instance = null;
	public static OAlvoDorRuntime getInstance() {
		if (g_Instance == null) {
			g_Instance = new OAlvoDorRuntime();
		}
		return g_Instance;
	}
	
	/**
	 * Prefix joined directly to file names, so it must end with a path separator, e.g. root
	 * "data/" gives "data/AlvoDorConfig.xml".
	 */
	String m_AlvoDorRoot;
	ArrayList<OBrokerAccount> m_BrokerAccounts = new ArrayList<OBrokerAccount>();
	boolean m_Live = true;
	boolean m_Closing = false;
	
	/**
	 * If the config file is missing, only the root is stored and no accounts exist; otherwise the
	 * cursor's first child and its following siblings are walked, and only elements tagged Broker
	 * are used.
	 */
	public void init(String root) throws Exception {
		m_AlvoDorRoot = root;
		String filename = m_AlvoDorRoot + "AlvoDorConfig.xml";
		File f = new File(filename);
		if (f.exists()) {
			ODOM dom = new ODOM();
			dom.load(new FileReader(filename));
			XMLCursor alvodor = dom.newCursor();
			XMLCursor broker_config = alvodor.getChild(0);
			while (!broker_config.isNull()) {
				if (broker_config.isElement()) {
					String tag = broker_config.getElementNameString();
					if (tag.equals("Broker")) {
						addBrokerAccount(broker_config);
					}
				}
				
				broker_config.gotoNextSibling();
			}
		}
	}
	
	/**
	 * The state file name joins the Class and InstanceID attributes, e.g. Class a.B and InstanceID
	 * 1 read root + "a.B.1.xml". Without that file the account is initialised with null state and
	 * only its config element. The class needs a no-argument constructor and must be an
	 * OBrokerAccount, or forName, newInstance or the cast throws and init fails.
	 */
	private void addBrokerAccount(XMLCursor broker_config) throws Exception {
		String broker_class = broker_config.getAttributeStringValue("Class");
		String broker_instanceid = broker_config.getAttributeStringValue("InstanceID");
		
		Class c = Class.forName(broker_class);
		OBrokerAccount broker_account = (OBrokerAccount)c.newInstance();
		String filename = m_AlvoDorRoot + broker_class + "." + broker_instanceid + ".xml";
		File f = new File(filename);
		if (f.exists()) {
			ODOM dom = new ODOM();
			dom.load(new FileReader(filename));
			broker_account.init(dom.newCursor(), broker_config);
			m_BrokerAccounts.add(broker_account);
		} else {
			broker_account.init(null, broker_config);
			m_BrokerAccounts.add(broker_account);
		}
	}

	/**
	 * Builds the same name pattern addBrokerAccount reads, from getClassID and getInstanceID, so a
	 * later init finds the file only if these match the config's Class and InstanceID.
	 */
	private void saveBrokerAccount(OBrokerAccount account) throws Exception {
		String filename = m_AlvoDorRoot + account.getClassID() + "." + account.getInstanceID() + ".xml";
		FileWriter f = new FileWriter(filename);
		account.saveState(f);
		f.close();
	}

	
	/**
	 * These synchronized accessors share the monitor used by idle and onTick, so flag changes made
	 * on other threads are seen by run.
	 */
	public synchronized boolean isClosing() {
		return m_Closing;
	}

	public synchronized boolean isLive() {
		return m_Live;
	}

	/**
	 * Only sets the flag; run sends the close-out to accounts on its next pass.
	 */
	public synchronized void closeOut() {
		m_Closing = true;
	}	

	/**
	 * Ends the run loop after its current pass without waiting for accounts to close out; the
	 * final save and logout still run.
	 */
	public synchronized void shutDown() throws Exception {
		m_Live = false;
	}

	/**
	 * Wakes a run thread waiting in idle so new ticks are handled before the 50 ms timeout; the
	 * tick value is not used.
	 */
	public synchronized void onTick(long tick) {
		notifyAll();
	}

	private void idle() {
		try {
			synchronized(this) {
				// wait needs the monitor, which the synchronized block holds; it is released while
				// waiting so onTick can enter.
				this.wait(50);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the calling thread until m_Live is false.
	 */
	public void run() {
		boolean sent_closing = false;
		while (isLive()) {
			int n = m_BrokerAccounts.size();
			boolean delivered_ticks = false;
			for (int i = 0; i < n; i++) {
				OBrokerAccount broker_account = m_BrokerAccounts.get(i);
				if (broker_account.deliverTicks()) {
					delivered_ticks = true;
				}
			}
			// Saving only after a pass that delivered ticks limits writes to passes where state
			// may have changed; saveAllBrokerAccounts also skips unmodified accounts.
			if (!delivered_ticks) {
				idle();
			} else {
				saveAllBrokerAccounts();
			}
			if (isClosing()) {
				// The first closing pass sends closeOut to each account; later passes clear m_Live
				// only once every account reports hasAllClosedOut, so ticks keep flowing while
				// positions unwind.
				if (!sent_closing) {
					for (int i = 0; i < n; i++) {
						OBrokerAccount broker_account = m_BrokerAccounts.get(i);
						broker_account.closeOut();
					}
					sent_closing = true;
				} else {
					boolean all_closed_out = true;
					for (int i = 0; i < n; i++) {
						OBrokerAccount broker_account = m_BrokerAccounts.get(i);
						if (!broker_account.hasAllClosedOut()) {
							all_closed_out = false;
							break;
						}
					}
					if (all_closed_out) {
						synchronized(this) {
							m_Live = false;
						}
					}
				}
			}
		}
		// close out process
		try {
			// After the loop, pending changes are saved before any logout; an exception from one
			// logout skips the logouts after it.
			saveAllBrokerAccounts();
			int n = m_BrokerAccounts.size();
			for (int i = 0; i < n; i++) {
				OBrokerAccount broker_account = m_BrokerAccounts.get(i);
				broker_account.logout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed save is printed and the remaining accounts are still tried.
	 */
	private void saveAllBrokerAccounts() {
		int n = m_BrokerAccounts.size();
		for (int i = 0; i < n; i++) {
			OBrokerAccount broker_account = m_BrokerAccounts.get(i);
			if (broker_account.hasModified()) {
				try {
					saveBrokerAccount(broker_account);
					System.out.println("Saved " + broker_account.getInstanceID());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Both factories load a class by name and need a no-argument constructor; a class not
	 * implementing the interface fails at the cast.
	 */
	public IQuoteTicker newQuoteTicker(String ticker_class) throws Exception {
		Class c = Class.forName(ticker_class);
		return (IQuoteTicker)c.newInstance();
	}
	
	public ISolleRen newSolleRen(String tape_class) throws Exception {
		Class c = Class.forName(tape_class);
		return (ISolleRen)c.newInstance();
	}
	
}
