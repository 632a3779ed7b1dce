package com.pelmevik.streamcalc;

/**
 * This is the base class for all streamcalc service providers.
 * 
 */
public abstract class OStreamCalcServiceProvider {
    
    /**
     * Holds no state. Subclasses supply processRequest and register themselves with
     * OStreamCalcService when they are ready.
     */
    public OStreamCalcServiceProvider() {
    }
    
	/**
     * Process a streaming request. 
     * 
     * @param  requestxml        the xml formatted streamcalc request.
     * @param  kernelcode        the java kernel code.
     * @param  inputfilepath     the input file path.
     * @param  outputfilepath    the output file path.
     */
    public abstract void  processRequest(String requestxml, String kernelcode, String inputfilepath, String outputfilepath);
    
}
