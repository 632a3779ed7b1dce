/*
 * Implements the web call agent interface; its service method throws UnsupportedOperationException
 * for every request.
 */
package com.ixlalix.webcall;

import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;

public class OAddUserWebCallAgent implements IWebCallAgent
{
    public Object service(OWebCall webcall, Object request) throws Exception
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
