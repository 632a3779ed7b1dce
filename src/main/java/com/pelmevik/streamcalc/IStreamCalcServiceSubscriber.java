package com.pelmevik.streamcalc;

/**
 * This interface must be implemented by a client in order to
 * send and receive data to/from a streamcalc provider.
 * 
 */
public interface IStreamCalcServiceSubscriber {
    
    /**
     * Callback that the streamcalc provider will invoke when a the processing of 
     * a streamcalc request is complete.
     * 
     * @param requestxml        the xml request string the user submitted to processRequest().
     * @param resultxml         the xml result string.
     */
    void onProcessedRequest(String requestxml, String resultxml);
}
