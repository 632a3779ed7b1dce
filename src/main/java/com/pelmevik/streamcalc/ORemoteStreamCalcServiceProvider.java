/*
 * Links a server session to the stream calc registry. onConnect keeps the session, onLogin keeps
 * the credential and then registers this provider with the OStreamCalcService singleton, and
 * onDisconnect unregisters it. A provider therefore appears in the registry only after login, not
 * on connect alone. The message, file, status and custom callbacks leave all incoming data unused.
 */
package com.pelmevik.streamcalc;

import com.welrovex.xml.XMLCursor;
import com.pelmevik.server.IPelmeVikServiceListener;
import com.pelmevik.server.OPelmeVikServiceSession;

import java.io.DataInputStream;

public class ORemoteStreamCalcServiceProvider extends OStreamCalcServiceProvider implements IPelmeVikServiceListener {    
    /**
     * Set by onConnect and null until a session has connected.
     */
    OPelmeVikServiceSession m_PelmeVikServiceSession;
    /**
     * Credential passed to onLogin, stored before registration happens.
     */
    String m_ClientCredential;

    @Override
    public void processRequest(String requestxml, String kernelcode, String inputfilepath, String outputfilepath) {
        // not implemented yet
    }
    
    //-----------------------------------------------------------------------------------
    // IPelmeVikServiceListener implementation 
    //-----------------------------------------------------------------------------------
    @Override
    public void onConnect(OPelmeVikServiceSession tmcserver_sess) {
        m_PelmeVikServiceSession = tmcserver_sess;
    }
    
    @Override
    public void onLogin(String client_credential) {
        m_ClientCredential = client_credential;
        
        // connect to pelmevik server successfull
        // we can now register as stream calc service provider
        OStreamCalcService.getInstance().registerServiceProvider(this);
    }
    
    @Override
    public void onBinaryMessage(int messagetype, byte[] binmsg, int off, int msglen) {
    }

    @Override
    public void onTextMessage(int messagetype, String txt) {
    }
    
    @Override
    public void onXMLMessage(int messagetype, XMLCursor xmlmsg) {
    }
    
    @Override
    public void onFile(int msgtype, String filepath) {
    }
    
    @Override
    public void onStatus(int messagetype, String txt) {
    }
    
    @Override
    public void onCustomMessage(int msgtype, DataInputStream dis) {
    }
    
    /**
     * Removal drops only the first matching entry, so if repeated logins registered this provider
     * twice, one entry remains listed.
     */
    @Override
    public void onDisconnect() {
        // disconnect from pelmevik server 
        // unregister as stream calc service provider
        OStreamCalcService.getInstance().unregisterServiceProvider(this);
    }

}
