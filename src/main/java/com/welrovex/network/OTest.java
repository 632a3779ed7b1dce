/*
 * Test definition with name, description and URL, tied to one OApplication and to the OTestStatus
 * entries that reference it through m_Test.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OTest extends XMLEntity
{
    public int m_TestID;
    public String m_Name;
    public String m_Description;
    public String m_TestURL;
    public ORef<OApplication> m_Application;
    public ArrayList<ORef<OTestStatus>> m_TestStatuses;

}
