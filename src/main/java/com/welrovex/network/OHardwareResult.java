/*
 * Hardware result extending OStatus, linking its status record and errors.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OHardwareResult extends OStatus
{    
    public ORef<OHardwareStatus> m_HardwareStatus;
    public ArrayList<ORef<OHardwareError>> m_HardwareErrors;
}
