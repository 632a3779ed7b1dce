/*
 * A single process-wide runtime that builds the Belbera service when constructed. start reads the
 * "belbera" configuration, and each configured RawTape source gets its channel's writer and is
 * started on it. Configured subscriptions are registered per channel, then the PelmeVik client
 * manager runs on its own thread. stop shuts all of these down. saveState and loadState carry the
 * client manager's state wrapped in an OBelberaRuntime element. The writer and subscriber arrays
 * are indexed by channel ID, so IDs run from 0 to CHANNEL_COUNT - 1.
 */
package com.belbera.common;

import com.belbera.listener.OBelberaListener;
import com.belbera.rawtape.IRawTapeSource;
import com.belbera.rawtape.ORawTapeStreamer;
import com.belbera.rawtape.ORawTapeSubscriber;
import com.belbera.rawtape.ORawTapeWriter;
import com.belbera.server.OBelberaService;
import com.welrovex.portalxp.OLogger;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.server.OServiceContext;
import com.welrovex.system.ConfigManager;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.client.OPelmeVikClientManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * This is the main runtime for the Belbera Engine.
 */
public class OBelberaRuntime {
    public static final int CHANNEL_COUNT = 8;

    static OBelberaRuntime g_Instance = null;

    /**
     * The runtime is created lazily on the first call. The constructor also builds the Belbera
     * service.
     */
    public static OBelberaRuntime getInstance() {
        // The first call constructs the runtime, and with it the service; later calls return that
        // same instance.
        if (g_Instance == null) g_Instance = new OBelberaRuntime();
        return g_Instance;
    }

    /**
     * This is the requested service port, and it is also the port used for every remote
     * subscription server.
     */
    int m_BelberaServicePort = 23471;
    OPelmeVikClientManager m_PelmeVikClientManager;
    OBelberaService m_BelberaService;
    String m_DirectoryIP;
    String m_ID;
    String m_PublicKey;
    String m_PrivateKey;
    OBelberaListener m_BelberaListener;
    OBelberaMasterTicker m_BelberaMasterTicker;
    boolean m_Started = false;

    ORawTapeWriter[] m_RawTapeWriters = new ORawTapeWriter[CHANNEL_COUNT];
    ORawTapeSubscriber[] m_RawTapeSubscribers = new ORawTapeSubscriber[CHANNEL_COUNT];
    ArrayList<IRawTapeSource> m_RawTapeSourceList = new ArrayList<IRawTapeSource>();

    public OBelberaRuntime() {
        // Set up the Belbera service
        OServiceContext belbera_context = new OServiceContext(OPortalXP.getInstance(), "pelmevik", m_BelberaServicePort);
        // The service binds to the port the context reports, which is not necessarily the field's
        // value.
        m_BelberaService = new OBelberaService(belbera_context.getPort(), belbera_context);
    }

    public synchronized boolean isStarted() {
        return m_Started;
    }

    public OBelberaService getBelberaService() {
        return m_BelberaService;
    }

    public void loadState(String state) throws Exception {
        ODOM dom = new ODOM();
        dom.createFromFragment(state);
        XMLCursor root = dom.newCursor();

        // A new manager is built from the current directory, ID and key fields, replacing any
        // existing one, before the saved state is loaded into it.
        initPelmeVikClientManager();
        m_PelmeVikClientManager.load(root);
    }

    private void initPelmeVikClientManager() {
        m_PelmeVikClientManager = new OPelmeVikClientManager(m_DirectoryIP, m_ID, m_PublicKey, m_PrivateKey, "belbera", "com.belbera.client.OBelberaClient");
    }

    /**
     * Starts the engine: reads the "belbera" configuration, adds the RawTape sources and
     * subscriptions it lists, and runs the client manager on a new thread.
     */
    public void start() {
        try {
            XMLCursor configroot = ConfigManager.loadConfig("belbera");
            // Children are matched by tag name, and anything that is not an element is skipped.
            XMLCursor child = configroot.getChild(0);
            while (!child.isNull()) {
                if (child.isElement()) {
                    String tag = child.getElementNameString();
                    if (tag.equals("Sources")) {
                        XMLCursor source = child.getChild(0);
                        while (!source.isNull()) {
                            if (source.isElement()) {
                                tag = source.getElementNameString();
                                if (tag.equals("Source")) {
                                    String type = source.getAttributeStringValue("Type");
                                    // A missing or non-numeric ChannelID throws here, and the
                                    // outer catch then abandons the rest of start: no manager
                                    // thread is started and m_Started stays false.
                                    int channelid = Integer.parseInt(source.getAttributeStringValue("ChannelID"));
                                    String path = source.getAttributeStringValue("Path");
                                    String classid = source.getAttributeStringValue("Class");
                                    // Only sources of type "IRawTapeSource" are added; any other
                                    // type is ignored.
                                    if (type.equals("IRawTapeSource")) addRawTapeSource(channelid, path, classid);
                                }
                            }
                            source.gotoNextSibling();
                        }
                    }

                    if (tag.equals("Admin")) {
                        String logLevel = child.getAttributeStringValue("LogLevel");
                        OLogger.setLevel(logLevel);
                    }

                    if (tag.equals("Subscriptions")) {
                        XMLCursor source = child.getChild(0);
                        while (!source.isNull()) {
                            if (source.isElement()) {
                                tag = source.getElementNameString();
                                if (tag.equals("Subscription")) {
                                    String serverip = source.getAttributeStringValue("ServerIP");
                                    int clientid = Integer.parseInt(source.getAttributeStringValue("ClientID"));
                                    int channelid = Integer.parseInt(source.getAttributeStringValue("ChannelID"));
                                    String filterclass = source.getAttributeStringValue("FilterClass");
                                    // A missing FilterClass becomes the empty string.
                                    if (filterclass == null) filterclass = "";
                                    String path = source.getAttributeStringValue("Path");
                                    // The remote server is reached on this machine's own service
                                    // port, not on a port taken from the config.
                                    addRawTapeSubscription(serverip, m_BelberaServicePort, channelid, clientid, filterclass, path);
                                }
                            }
                            source.gotoNextSibling();
                        }
                    }
                }
                child.gotoNextSibling();
            }

            // The config's DirectoryIP, ID and keys are read only when no live manager exists: none
            // yet, or the one a stop shut down.
            if (m_PelmeVikClientManager == null || !m_PelmeVikClientManager.isLive()) {
                m_DirectoryIP = configroot.getAttributeStringValue("DirectoryIP");
                m_ID = configroot.getAttributeStringValue("ID");
                m_PublicKey = configroot.getAttributeStringValue("PublicKey");
                m_PrivateKey = configroot.getAttributeStringValue("PrivateKey");
                initPelmeVikClientManager();
            }
            // When a live manager already exists, that same manager is run again on a new thread.
            Thread t1 = new Thread(m_PelmeVikClientManager);
            t1.start();
            // This is set only after every step above succeeded.
            m_Started = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        m_Started = false;
        // Shutdown order is the client manager, the listener, then channel writers, subscribers
        // and sources. Every reference is null-checked.
        if (m_PelmeVikClientManager != null) m_PelmeVikClientManager.shutDown();
        if (m_BelberaListener != null) m_BelberaListener.shutDown();

        // The arrays and list are not cleared, so a later start adds its sources again on top of
        // the old entries.
        for (int i = 0; i < m_RawTapeWriters.length; i++) if (m_RawTapeWriters[i] != null) m_RawTapeWriters[i].shutDown();
        for (int i = 0; i < m_RawTapeSubscribers.length; i++)
            if (m_RawTapeSubscribers[i] != null) m_RawTapeSubscribers[i].shutDown();
        for (int k = 0; k < m_RawTapeSourceList.size(); k++) if (m_RawTapeSourceList.get(k) != null) m_RawTapeSourceList.get(k).shutDown();
    }

    public String saveState() throws Exception {
        StringWriter writer = new StringWriter();
        writer.write("<OBelberaRuntime>");
        // This needs a manager created by start or loadState; without one it throws
        // NullPointerException.
        m_PelmeVikClientManager.save(writer);
        writer.write("</OBelberaRuntime>");
        writer.flush();
        return writer.toString();
    }

    private void addRawTapeSource(int chid, String path, String classid) {
        try {
            ORawTapeWriter writer = ORawTapeWriter.getInstance(path);
            // The class must be loadable by name, have an accessible no-argument constructor, and
            // implement IRawTapeSource. Otherwise the exception is caught and printed, and nothing
            // is recorded for the channel.
            Class c = Class.forName(classid);
            IRawTapeSource source = (IRawTapeSource) c.newInstance();
            // The source starts writing before it is stored in the channel slot and the source
            // list.
            source.start(writer);
            m_RawTapeWriters[chid] = writer;
            m_RawTapeSourceList.add(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for a channel that no source writes.
     */
    public ORawTapeWriter getRawTapeWriter(int channelid) {
        return m_RawTapeWriters[channelid];
    }

    public ORawTapeStreamer getRawTapeStreamer(int channelid, int clientid, DataInputStream input_stream, DataOutputStream output_stream, long readpos, String filter_class) {
        // Unlike getRawTapeWriter, a channel with no writer here throws NullPointerException
        // instead of returning null.
        return m_RawTapeWriters[channelid].getStreamer(clientid, input_stream, output_stream, readpos, filter_class);
    }

    private void addRawTapeSubscription(String serverip, int serverport, int channelid, int clientid, String filterclass, String path) {
        try {
            ORawTapeWriter writer = ORawTapeWriter.getInstance(path);
            ORawTapeSubscriber subscriber = new ORawTapeSubscriber(writer, serverip, serverport, channelid, clientid, filterclass);
            // A later Subscription with the same ChannelID overwrites this slot.
            m_RawTapeSubscribers[channelid] = subscriber;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
