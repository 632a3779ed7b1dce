package com.belbera.client;

import com.belbera.common.OBelberaRuntime;
import com.belbera.rawtape.ORawTapeStreamer;
import com.belbera.rawtape.ORawTapeWriter;
import com.welrovex.client.OTypeCoder;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.belbera.ORemoteBelberaServiceProvider;
import com.pelmevik.client.OPelmeVikClient;
import com.pelmevik.client.OPelmeVikClientSession;
import com.pelmevik.common.IXMLEntity;
import com.pelmevik.common.OQuoteTick;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * OBelberaRuntime passes this class name to the client manager. The PelmeVik machine asks it for
 * the exchanges of this machine's catalog and for the quotes of a list of tradables; the quotes
 * come from this machine's raw tapes as they are written.
 */
public class OBelberaClient extends OPelmeVikClient implements IXMLEntity {

    /** The raw tape writers' streamer slot that this connection takes on each channel. */
    public static final int CLIENT_SLOT = 7;

    OPelmeVikClientSession m_Session;
    int[] m_QuoteList = new int[0];
    boolean m_Streaming;

    @Override
    public void onLoginOK(OPelmeVikClientSession session) {
        m_Session = session;
    }

    synchronized void send(int type, byte[] body) throws Exception {
        if (m_Session == null) throw new IOException("Not connected.");
        m_Session.sendBinaryMessage(type, body);
    }

    synchronized boolean isQuoted(int tradableid) {
        for (int i = 0; i < m_QuoteList.length; i++)
            if (m_QuoteList[i] == tradableid) return true;
        return false;
    }

    /**
     * Streams every channel of this machine from its current write position on.
     */
    private void startStreaming() {
        for (int ch = 0; ch < OBelberaRuntime.CHANNEL_COUNT; ch++) {
            ORawTapeWriter writer = OBelberaRuntime.getInstance().getRawTapeWriter(ch);
            if (writer == null) continue;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[0]));
            ORawTapeStreamer streamer = writer.getStreamer(CLIENT_SLOT, in, new DataOutputStream(new QuoteOutput()), -1, "");
            new Thread(streamer).start();
        }
    }

    /**
     * Receives the raw ticks of a channel and sends on the time ticks and the ticks of the quoted
     * tradables.
     */
    class QuoteOutput extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            throw new IOException("Ticks are written in whole blocks.");
        }

        @Override
        public void write(byte[] data, int offset, int len) throws IOException {
            byte[] body = new byte[len];
            int n = 0;
            for (int i = offset; i + 8 <= offset + len; i += 8) {
                long tick = OTypeCoder.toLong(data, i);
                if (OQuoteTick.getType(tick) == OQuoteTick.QT_TIMESTAMP || isQuoted(OQuoteTick.getTradableID(tick))) {
                    System.arraycopy(data, i, body, n, 8);
                    n += 8;
                }
            }
            if (n == 0) return;
            byte[] quotes = new byte[n];
            System.arraycopy(body, 0, quotes, 0, n);
            try {
                send(ORemoteBelberaServiceProvider.TYPE_ON_QUOTES, quotes);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onBinaryMessage(int msg_tag, byte[] data, int offset, int data_len) {
        if (msg_tag != ORemoteBelberaServiceProvider.TYPE_UPDATE_QUOTELIST) return;
        int[] tradables = new int[data_len / 4];
        for (int i = 0; i < tradables.length; i++) tradables[i] = OTypeCoder.toInt(data, offset + i * 4);
        boolean start;
        synchronized (this) {
            m_QuoteList = tradables;
            start = !m_Streaming;
            m_Streaming = true;
        }
        if (start) startStreaming();
    }

    @Override
    public void onTextMessage(int msg_tag, String msg) {

    }

    @Override
    public void onCustomMessage(int msg_tag, DataInputStream data_in_strm) {
        if (msg_tag != ORemoteBelberaServiceProvider.TYPE_LIST_EXCHANGES) return;
        try {
            send(ORemoteBelberaServiceProvider.TYPE_ON_LIST_EXCHANGES, listCatalogExchangeIDs());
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
    public synchronized void onDisconnect() {
        // The streamers stop at their next write.
        m_Session = null;
    }

    @Override
    public String getElementTag() throws Exception {
        // No child entities are created, and load and save do nothing.
        return "OBelberaClient";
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
