package com.pelmevik.streamcalc;

/**
 * TODO: implement this class.
 */
public class OLocalStreamCalcServiceProvider extends OStreamCalcServiceProvider {    
    /**
     * Returns without calling any subscriber, so a request sent to this provider yields no result.
     */
    @Override
    public void processRequest(String requestxml, String kernelcode, String inputfilepath, String outputfilepath) {
        // not implemented yet
    }
}
