package com.belbera.client;

import com.belbera.common.OBelberaRuntime;
import com.belbera.rawtape.ORawTapeStreamer;
import com.welrovex.client.OTypeCoder;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.catalog.OExchangeList;
import com.pelmevik.catalog.OTradableCatalog;
import com.pelmevik.client.OPelmeVikClient;
import com.pelmevik.client.OPelmeVikClientSession;
import com.pelmevik.common.IXMLEntity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Arrays;

/**
 * OBelberaRuntime passes this class name to the client manager. Logged in to a PelmeVik machine as
 * its "belbera" provider, it answers the exchange list from the local catalog, and once asked for
 * a quote list it streams the local tapes' ticks of those tradables. Other messages, files, status
 * and disconnects are received and ignored.
 */
public class OBelberaClient extends OPelmeVikClient implements IXMLEntity {

    /**
     * The message codes of com.pelmevik.belbera.ORemoteBelberaServiceProvider, and the streamer
     * slot this link takes on each channel's tape writer.
     */
    static final int TYPE_LIST_EXCHANGES = 113, TYPE_UPDATE_QUOTELIST = 33, TYPE_ON_LIST_EXCHANGES = 34, TYPE_ON_QUOTES = 36;
    static final int STREAMER_CLIENT_ID = 7;

    OPelmeVikClientSession m_Session;
    int[] m_Tradables = new int[0];
    boolean m_Streaming;

    /**
     * Takes the streamer's batches of 8-byte ticks and sends those of the quote list on.
     */
    class QuoteOutputStream extends OutputStream {
        public void write(int b) {
        }

        public void write(byte[] ticks, int offset, int len) throws IOException {
            byte[] quotes = new byte[len];
            int n = 0;
            for (int i = offset; i + 8 <= offset + len; i += 8) {
                int tradable = (int) (OTypeCoder.toLong(ticks, i) >> 32) & 0xFFFFFF;
                if (isListed(tradable)) {
                    System.arraycopy(ticks, i, quotes, n, 8);
                    n += 8;
                }
            }
            try {
                synchronized (m_Session) {
                    if (n > 0) m_Session.sendBinaryMessage(TYPE_ON_QUOTES, Arrays.copyOf(quotes, n));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    synchronized boolean isListed(int tradable) {
        for (int i = 0; i < m_Tradables.length; i++)
            if (m_Tradables[i] == tradable) return true;
        return false;
    }

    /**
     * One streamer, from now on, on each channel that records a tape.
     */
    synchronized void startStreaming() {
        if (m_Streaming) return;
        m_Streaming = true;
        for (int channel = 0; channel < OBelberaRuntime.CHANNEL_COUNT; channel++) {
            try {
                ORawTapeStreamer streamer = OBelberaRuntime.getInstance().getRawTapeStreamer(channel, STREAMER_CLIENT_ID,
                    new DataInputStream(new ByteArrayInputStream(new byte[0])), new DataOutputStream(new QuoteOutputStream()), -1, "");
                Thread t = new Thread(streamer);
                t.setDaemon(true);
                t.start();
            } catch (NullPointerException no_tape_on_channel) {
            }
        }
    }

    @Override
    public void onLoginOK(OPelmeVikClientSession session) {
        m_Session = session;
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onBinaryMessage(int msg_tag, byte[] data, int offset, int data_len) {
        if (msg_tag != TYPE_UPDATE_QUOTELIST) return;
        int[] tradables = new int[data_len / 4];
        for (int i = 0; i < tradables.length; i++) tradables[i] = OTypeCoder.toInt(data, offset + i * 4);
        synchronized (this) {
            m_Tradables = tradables;
        }
        startStreaming();
    }

    @Override
    public void onTextMessage(int msg_tag, String msg) {

    }

    @Override
    public void onCustomMessage(int msg_tag, DataInputStream data_in_strm) {
        if (msg_tag != TYPE_LIST_EXCHANGES) return;
        try {
            OExchangeList exchanges = OTradableCatalog.getInstance().getExchangeList();
            String[] symbols = exchanges.listExchanges();
            byte[] ids = new byte[symbols.length * 4];
            for (int i = 0; i < symbols.length; i++) OTypeCoder.toBytes(exchanges.getExchangeID(symbols[i]), ids, i * 4);
            m_Session.sendBinaryMessage(TYPE_ON_LIST_EXCHANGES, ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onXMLMessage(int msg_tag, XMLCursor xml_msg) {

    }

    @Override
    public void onFile(int msg_tag, String file_path) {

    }

    @Override
    public void onStatus(int msg_tag, String msg) {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public String getElementTag() throws Exception {
        // There is no element tag, no child entities are created, and load and save do nothing.
        return null;
    }

    @Override
    public void load(XMLCursor entity) throws Exception {

    }

    @Override
    public void save(Writer writer) throws Exception {

    }

    @Override
    public IXMLEntity createChild(String child_tag) throws Exception {
        return null;
    }

}
