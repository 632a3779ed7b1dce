package com.belbera.client;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.client.OPelmeVikClient;
import com.pelmevik.client.OPelmeVikClientSession;
import com.pelmevik.common.IXMLEntity;

import java.io.DataInputStream;
import java.io.Writer;

/**
 * OBelberaRuntime passes this class name to the client manager. Every callback here is empty, so
 * login results, messages, files, status and disconnects are received and ignored.
 */
public class OBelberaClient extends OPelmeVikClient implements IXMLEntity {

    @Override
    public void onLoginOK(OPelmeVikClientSession session) {

    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onBinaryMessage(int msg_tag, byte[] data, int offset, int data_len) {

    }

    @Override
    public void onTextMessage(int msg_tag, String msg) {

    }

    @Override
    public void onCustomMessage(int msg_tag, DataInputStream data_in_strm) {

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
