/*
 * Test result connecting one OTestStatus to the OTestError entries that refer back to it.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OTestResult extends XMLEntity
{
    public int m_TestResultID;
    public ORef<OTestStatus> m_TestStatus;
    public ArrayList<ORef<OTestError>> m_TestErrors;

}
