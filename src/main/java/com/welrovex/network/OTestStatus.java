/*
 * Test status, an OStatus subtype, linking one OTest to its OTestResult references.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OTestStatus extends OStatus
{
    public int m_TestStatusID;
    public int m_StatusID;
    public ORef<OTest> m_Test;
    public ArrayList<ORef<OTestResult>> m_TestResults;

}
